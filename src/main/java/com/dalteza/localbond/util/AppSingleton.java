package com.dalteza.localbond.util;

import com.dalteza.localbond.categories.model.SearchType;

import java.util.List;

/**
 * Holds the business categories loaded from the server; null until they are loaded.
 */
public class AppSingleton {

	private static AppSingleton instance;

	private List<SearchType> types;

	private AppSingleton() {

	}

	/**
	 * Synchronized so two threads calling it first at the same moment cannot create two instances.
	 */
	public static synchronized AppSingleton getInstance() {
		if (instance == null) {
			instance = new AppSingleton();
		}
		return instance;
	}

	/**
	 * Null until setTypes runs. getSearchURL with a null type reads this list, so categories must
	 * be loaded before such a search.
	 */
	public List<SearchType> getTypes() {
		return types;
	}

	public void setTypes(List<SearchType> types) {
		this.types = types;
	}
}
