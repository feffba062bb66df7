/*
 * Keeps the SQLite schema for the weather data at version 4, creating the forecasts, current and
 * city tables. On an upgrade it rebuilds all three tables but keeps the city rows. onUpgrade first
 * reads every city row into memory through readCityInfo, then drops and recreates the tables
 * through onCreate, then writes the saved rows back with insertCityInfo. Forecast and current rows
 * are lost in the rebuild.
 */
package com.mediatek.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

class WeatherProvider$DatabaseHelper extends SQLiteOpenHelper {
	public WeatherProvider$DatabaseHelper(Context context) {
		// Raising this version past 4 makes onUpgrade run on devices that hold an older
		// Weather.db.
		super(context, "Weather.db", null, 4);
	}

	private ArrayList readCityInfo(SQLiteDatabase db) {
		Cursor cursor = null;
		ArrayList cities = new ArrayList();
		try {
			Log.d("WeatherProvider", "readCityInfoFromDatabase");
			cursor = db.query("city", null, null, null, null,
					null, null);
			// A null cursor or an empty table gives an empty list, and onUpgrade then skips the
			// reinsert.
			if (cursor == null || !cursor.moveToFirst()) {
				return cities;
			} else {
				City city;
				Log.d("WeatherProvider", " " + cursor.getCount());
				// Each index is looked up once for all rows. The old city table needs all six
				// columns for these reads.
				int nameIndex = cursor.getColumnIndex("city_name");
				int idIndex = cursor.getColumnIndex("city_id");
				int longitudeIndex = cursor.getColumnIndex("longitude");
				int latitudeIndex = cursor.getColumnIndex("latitude");
				int positionIndex = cursor.getColumnIndex("position");
				int timezoneIndex = cursor.getColumnIndex("timezone");
				do {
					city = new City();
					city.mName = cursor.getString(nameIndex);
					city.mID = cursor.getInt(idIndex);
					city.mLongitude = cursor.getString(longitudeIndex);
					city.mLatitude = cursor.getString(latitudeIndex);
					city.mPosition = cursor.getInt(positionIndex);
					city.mTimezone = cursor.getString(timezoneIndex);
					cities.add(city);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return cities;
	}

	private void insertCityInfo(ArrayList cities, SQLiteDatabase db) {
		// One ContentValues is shared by every row. Each pass overwrites all six keys, so no value
		// carries over from the previous city.
		ContentValues values = new ContentValues();
		Log.d("WeatherProvider", "insertCityInfoToDatabase");
		City city;
		// The loop's update clause runs after each insert, so every city is logged once its row is
		// written.
		for (Iterator iterator = cities.iterator(); iterator.hasNext(); Log
				.d("WeatherProvider", city.mName + "," + city.mID + "," + city.mLongitude + ","
						+ city.mLatitude + "," + city.mPosition + "," + city.mTimezone)) {
			city = (City) iterator.next();
			values.put("city_name", city.mName);
			values.put("city_id", Integer.valueOf(city.mID));
			values.put("longitude", city.mLongitude);
			values.put("latitude", city.mLatitude);
			values.put("position", Integer.valueOf(city.mPosition));
			values.put("timezone", city.mTimezone);
			db.insert("city", null, values);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_name TEXT,city_id INTEGER,day_of_week INTEGER,condition_type INTEGER,condition_drawable_id INTEGER,condition_description_id INTEGER,temp_high REAL,temp_low REAL,temp_type INTEGER,last_updated INTEGER);");
		db.execSQL("CREATE TABLE current (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_name TEXT,city_id INTEGER,day_of_week INTEGER,condition_type INTEGER,condition_drawable_id INTEGER,condition_description_id INTEGER,temp_current REAL,temp_high REAL,temp_low REAL,temp_type INTEGER,furtherinfo_url TEXT,last_updated INTEGER);");
		// These column names must match the ones read in readCityInfo and written in
		// insertCityInfo.
		db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_name TEXT,city_id INTEGER,longitude REAL,latitude REAL,position INTEGER ,timezone TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Keep the saved cities across the table rebuild
		ArrayList cities = readCityInfo(db);
		Log.w("WeatherProvider", "oldVersion=" + oldVersion);
		Log.w("WeatherProvider", "Destroying old data during upgrade.");
		// The cities must already be in memory at this point, because dropping the city table
		// deletes them.
		db.execSQL("DROP TABLE IF EXISTS forecasts");
		db.execSQL("DROP TABLE IF EXISTS current");
		db.execSQL("DROP TABLE IF EXISTS city");
		// Recreates the empty tables that insertCityInfo then fills.
		onCreate(db);
		if (cities.size() > 0)
			insertCityInfo(cities, db);
	}
}
