package com.dalteza.localbond.map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the "events" array of an Eventbrite search into Place2 objects, filling missing values the
 * way the events screen does: no title gives null, no url "null value", no start "" and no local
 * time "null value", no logo "" and a logo without url "null value".
 */
public class PlaceJSONParser2 {

	/**
	 * Returns an empty list when the response has no "events".
	 */
	public List<Place2> parse(JSONObject jObject) {

		JSONArray jEvents = null;
		try {
			jEvents = jObject.getJSONArray("events");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getEvents(jEvents);
	}

	private List<Place2> getEvents(JSONArray jEvents) {
		List<Place2> eventList = new ArrayList<Place2>();

		if (jEvents == null) {
			return eventList;
		}

		for (int i = 0; i < jEvents.length(); i++) {
			try {
				// getJSONObject throws for a non-object item, so that item is skipped like any
				// unreadable event.
				eventList.add(getEvent(jEvents.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return eventList;
	}

	private Place2 getEvent(JSONObject jEvent) throws JSONException {

		Place2 event = new Place2();

		// name itself is required. Without it getJSONObject throws and the event is left out.
		JSONObject name = jEvent.getJSONObject("name");
		if (name.isNull("text")) {
			event.mtitle = null;
		} else {
			event.mtitle = name.getString("text");
		}

		// isNull is true both for a missing key and for JSON null, so both get the same fill
		// value.
		if (jEvent.isNull("url")) {
			event.murl = "null value";
		} else {
			event.murl = jEvent.getString("url");
		}

		if (jEvent.isNull("start")) {
			event.mdate = "";
		} else {
			// A start that is present but not an object throws and drops the event.
			JSONObject start = jEvent.getJSONObject("start");
			if (start.isNull("local")) {
				event.mdate = "null value";
			} else {
				event.mdate = start.getString("local");
			}
		}

		if (jEvent.isNull("logo")) {
			event.mimage = "";
		} else {
			JSONObject logo = jEvent.getJSONObject("logo");
			if (logo.isNull("url")) {
				event.mimage = "null value";
			} else {
				event.mimage = logo.getString("url");
			}
		}

		return event;
	}
}
