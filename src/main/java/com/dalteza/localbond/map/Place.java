package com.dalteza.localbond.map;

/**
 * One result of a Places nearby search; the coordinates are kept as text.
 */
public class Place {

	public String mPlaceName;
	public String mVicinity;
	/**
	 * Parse mLat and mLng before any arithmetic, since they hold the text of the JSON numbers.
	 */
	public String mLat;
	public String mLng;
	public String place_id;
}
