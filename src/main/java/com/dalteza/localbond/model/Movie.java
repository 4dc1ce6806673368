/*
 * A plain holder filled through setters. Only id, title, thumbnail url and year can be read back,
 * while rating, genre, amount and area have setters but no getters.
 */
package com.dalteza.localbond.model;

/**
 * One offer row: id, description (title), image url, date (year) and fixed display values.
 */
public class Movie {

	/**
	 * Every field starts as null, so a getter returns null until its setter has been called.
	 */
	private String id;
	private String title;
	private String thumbnailUrl;
	private String rating;
	private String year;
	private String genre;
	private String amount;
	private String area;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
