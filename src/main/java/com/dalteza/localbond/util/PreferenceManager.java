package com.dalteza.localbond.util;

import android.content.SharedPreferences;

import com.dalteza.localbond.app.AppController;

/**
 * Reads and writes the app's default shared preferences.
 */
public class PreferenceManager {

	private static PreferenceManager instance;

	private PreferenceManager() {

	}

	/**
	 * Synchronized so concurrent first calls share one instance.
	 */
	public static synchronized PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	/**
	 * Looked up on each call through the current application instance.
	 */
	private SharedPreferences getPreferences() {
		// Not cached, so each call uses whatever application AppController.getInstance returns at
		// that moment.
		return android.preference.PreferenceManager
				.getDefaultSharedPreferences(AppController.getInstance());
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	/**
	 * @return the stored value, or false when none is stored
	 */
	public boolean getBoolean(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void setPreference(String key, String value) {
		// commit writes synchronously: the value is stored before this returns, and the calling
		// thread blocks until then.
		getPreferences().edit().putString(key, value).commit();
	}

	public void setPreference(String key, boolean value) {
		getPreferences().edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every key in the default preferences, not only keys this class wrote.
	 */
	public void clearPreferences() {
		getPreferences().edit().clear().commit();
	}
}
