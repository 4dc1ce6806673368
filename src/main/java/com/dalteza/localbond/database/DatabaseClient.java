/*
 * Keeps one client per application instance, and that client holds the helper that opens the
 * database. Inserts run a delete-then-insert transaction, so each place id has at most one row and
 * its latest visit has the largest row id. Reads sort by that id in descending order, which lists
 * the newest first. Clearing and removing rows act directly, without a transaction.
 */
package com.dalteza.localbond.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.dalteza.localbond.app.AppController;
import com.dalteza.localbond.categories.model.PlaceDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the recently viewed places, newest first, one row per place id.
 */
public class DatabaseClient {

	private static DatabaseClient instance;

	private Context context;
	private DatabaseHelper dbHelper;

	private DatabaseClient(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Made again when the application instance changes, so the helper never outlives its context.
	 */
	public static synchronized DatabaseClient getInstance() {
		Context appContext = AppController.getInstance();
		// Compares by identity, so a new AppController instance replaces both the client and its
		// helper.
		if (instance == null || instance.context != appContext) {
			instance = new DatabaseClient(appContext);
		}
		return instance;
	}

	/**
	 * Drops any earlier row of the same place before inserting, so the place moves to the top.
	 */
	public void insertRecentPlace(PlaceDetails place) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// The place must carry a location; its latitude and longitude go into separate REAL
		// columns.
		Location location = place.getLocation();

		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.KEY_PLACE_ID, place.getPlaceId());
		values.put(DatabaseHelper.KEY_NAME, place.getName());
		values.put(DatabaseHelper.KEY_VICINITY, place.getVicinity());
		values.put(DatabaseHelper.KEY_LATITUDE, location.getLatitude());
		values.put(DatabaseHelper.KEY_LONGITUDE, location.getLongitude());
		values.put(DatabaseHelper.KEY_VERIFIED, place.isVerified() ? 1 : 0);

		// The delete and the insert commit together only when setTransactionSuccessful is reached;
		// an exception between them rolls both back.
		db.beginTransaction();
		try {
			db.delete(DatabaseHelper.TABLE_RECENT, DatabaseHelper.KEY_PLACE_ID
					+ " = ?", new String[] { place.getPlaceId() });
			// Example: rows A(_id 1) and B(_id 2); viewing A again deletes _id 1 and inserts _id
			// 3, so the list reads A, B.
			db.insert(DatabaseHelper.TABLE_RECENT, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<PlaceDetails> getRecentPlaces() {
		List<PlaceDetails> places = new ArrayList<PlaceDetails>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query(DatabaseHelper.TABLE_RECENT, null, null, null,
				null, null, DatabaseHelper.KEY_ID + " DESC");
		try {
			while (cursor.moveToNext()) {
				Location location = new Location("");
				location.setLatitude(cursor.getDouble(cursor
						.getColumnIndex(DatabaseHelper.KEY_LATITUDE)));
				location.setLongitude(cursor.getDouble(cursor
						.getColumnIndex(DatabaseHelper.KEY_LONGITUDE)));

				// The row's _id goes to the constructor first; the place id comes fourth.
				PlaceDetails place = new PlaceDetails(cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.KEY_ID)),
						cursor.getString(cursor
								.getColumnIndex(DatabaseHelper.KEY_NAME)),
						cursor.getString(cursor
								.getColumnIndex(DatabaseHelper.KEY_VICINITY)),
						cursor.getString(cursor
								.getColumnIndex(DatabaseHelper.KEY_PLACE_ID)),
						location);
				// Stored as 1 or 0; any other value reads as not verified.
				place.setVerified(cursor.getInt(cursor
						.getColumnIndex(DatabaseHelper.KEY_VERIFIED)) == 1);
				places.add(place);
			}
		} finally {
			// Closed in finally, so the cursor is released even if a column lookup throws.
			cursor.close();
		}
		return places;
	}

	public void clearRecentPlaces() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DatabaseHelper.TABLE_RECENT, null, null);
	}

	public void removeRecentPlace(String placeId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(DatabaseHelper.TABLE_RECENT, DatabaseHelper.KEY_PLACE_ID
				+ " = ?", new String[] { placeId });
	}
}
