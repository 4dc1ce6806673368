package com.dalteza.localbond.map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "results" array of a Places nearby search into Place objects.
 */
public class PlaceJSONParser {

	/**
	 * Returns an empty list when the response has no "results".
	 */
	public List<Place> parse(JSONObject jObject) {

		JSONArray jPlaces = null;
		try {
			// A missing "results" leaves jPlaces null, which getPlaces turns into an empty list.
			jPlaces = jObject.getJSONArray("results");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getPlaces(jPlaces);
	}

	/**
	 * A place that cannot be read is left out; the others are kept in their order.
	 */
	private List<Place> getPlaces(JSONArray jPlaces) {
		List<Place> placesList = new ArrayList<Place>();

		if (jPlaces == null) {
			return placesList;
		}

		for (int i = 0; i < jPlaces.length(); i++) {
			try {
				// An item that is not an object throws ClassCastException, which this catch does
				// not handle.
				placesList.add(getPlace((JSONObject) jPlaces.get(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return placesList;
	}

	private Place getPlace(JSONObject jPlace) throws JSONException {

		Place place = new Place();

		// All five values are required. If any is missing, the whole place is dropped.
		place.mPlaceName = jPlace.getString("name");
		place.mVicinity = jPlace.getString("vicinity");

		JSONObject location = jPlace.getJSONObject("geometry").getJSONObject(
				"location");
		place.mLat = location.getString("lat");
		place.mLng = location.getString("lng");
		place.place_id = jPlace.getString("place_id");

		return place;
	}
}
