package com.dalteza.localbond.categories.model;

/**
 * A favorite place: the place id, its name and its address.
 */
public class Favorite {

	/**
	 * All three are set once in the constructor and never changed.
	 */
	private String id;
	private String name;
	private String address;

	public Favorite(String id, String name, String address) {
		this.id = id;
		this.name = name;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
