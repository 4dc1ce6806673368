package com.dalteza.localbond.categories.model;

/**
 * A favorite place: the place id, its name and (in logo) its address.
 */
public class Favorite {

	private String id;
	private String name;
	private String logo;

	public Favorite(String id, String name, String logo) {
		this.id = id;
		this.name = name;
		this.logo = logo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}
}
