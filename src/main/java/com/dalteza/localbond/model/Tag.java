/*
 * Holds a tag's name and its from and to strings, which are only read, through three getters.
 */
package com.dalteza.localbond.model;

/**
 * A named from/to pair.
 */
public class Tag {

	private String tagName;
	private String tagFrom;
	private String tagTo;

	public String getTagName() {
		return tagName;
	}

	public String getTagFrom() {
		return tagFrom;
	}

	public String getTagTo() {
		return tagTo;
	}
}
