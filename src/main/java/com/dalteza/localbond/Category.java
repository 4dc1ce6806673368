package com.dalteza.localbond;

/**
 * One entry of a category (or city) spinner: an id, the name shown and the search keyword.
 */
public class Category {

	/**
	 * Only the name is read back; id and keyword are kept as given.
	 */
	private String id;
	private String name;
	private String keyword;

	public Category(String id, String name, String keyword) {
		this.id = id;
		this.name = name;
		this.keyword = keyword;
	}

	public String getName() {
		return name;
	}
}
