/*
 * Creates the single recent_places table the first time the database opens. When DATABASE_VERSION
 * rises it drops the table and creates it again. Other classes build their queries from the public
 * table and column names defined here.
 */
package com.dalteza.localbond.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database, which holds the recently viewed places.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "localbond.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_RECENT = "recent_places";

	public static final String KEY_ID = "_id";
	public static final String KEY_PLACE_ID = "place_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_VICINITY = "vicinity";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_VERIFIED = "verified";

	/**
	 * _id is AUTOINCREMENT, so row ids rise with each insert and are never reused; the
	 * newest-first ordering depends on this.
	 */
	private static final String CREATE_TABLE_RECENT = "CREATE TABLE "
			+ TABLE_RECENT + " (" + KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_PLACE_ID
			+ " TEXT, " + KEY_NAME + " TEXT, " + KEY_VICINITY + " TEXT, "
			+ KEY_LATITUDE + " REAL, " + KEY_LONGITUDE + " REAL, "
			+ KEY_VERIFIED + " INTEGER)";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_RECENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade discards every stored recent place instead of migrating the rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
		onCreate(db);
	}
}
