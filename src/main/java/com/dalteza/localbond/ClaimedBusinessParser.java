package com.dalteza.localbond;

import com.dalteza.localbond.categories.model.PlaceDetails;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>Filling claimed business</p>
 */
public class ClaimedBusinessParser {

	List<PlaceDetails> categories;
	private JSONArray jsonArray;

	/**
	 * @param jsonArray  Claimed places returned by the server.
	 * @param categories Latest location based places.
	 */
	public ClaimedBusinessParser(JSONArray jsonArray, List<PlaceDetails> categories) {
		this.categories = categories;
		this.jsonArray = jsonArray;
	}


	/**
	 * <p> Compare the current location business list and the database business list to find any claimed
	 * business.</p>
	 *
	 * @return List of placedetails which are claimed and not claimed.
	 * @throws JSONException
	 */
	public List<PlaceDetails> getUpdatedList() throws JSONException {

		// Marks every place whose placeId appears in the server array as verified. It never clears
		// a flag, and duplicate ids are harmless.
		for (int i = 0; i < jsonArray.length(); i++) {
			String placeId = jsonArray.getJSONObject(i).getString("placeid");
			for (PlaceDetails placeDetails : categories) {
				if (placeId.equals(placeDetails.getPlaceId())) {
					placeDetails.setVerified(true);
				}
			}
		}
		// This is the same list that was passed in, changed in place.
		return categories;
	}
}
