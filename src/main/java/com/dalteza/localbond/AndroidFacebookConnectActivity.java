package com.dalteza.localbond;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * What is left of the Facebook sign-in screen: the stored session preferences and the sign-out
 * that SettingFragment calls. No Facebook session is ever opened, so mPrefs stays null until
 * something assigns it.
 */
public class AndroidFacebookConnectActivity extends Activity {

	/**
	 * Static and public, so every instance and every other class share one value.
	 */
	public static SharedPreferences mPrefs;

	/**
	 * Ends the Facebook session; with none opened there is nothing to end.
	 */
	public void logoutFromFacebook() {
	}
}
