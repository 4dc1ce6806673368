package com.dalteza.localbond.map;

/**
 * One event of an Eventbrite search: title, logo url, event url and local start time.
 */
public class Place2 {

	public String mtitle;
	public String mimage;
	public String murl;
	/**
	 * Holds the local start text as received, or "" or "null value" when it is missing.
	 */
	public String mdate;
}
