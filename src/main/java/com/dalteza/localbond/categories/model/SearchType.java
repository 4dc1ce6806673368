package com.dalteza.localbond.categories.model;

/**
 * A business category: the keyword used in place searches and the text shown for it.
 */
public class SearchType {

	/**
	 * type goes to PropertiesMap as the "search" extra and displayTxt as the title; both stay null
	 * until set.
	 */
	private String type;
	private String displayTxt;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDisplayTxt() {
		return displayTxt;
	}

	public void setDisplayTxt(String displayTxt) {
		this.displayTxt = displayTxt;
	}
}
