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
		super(context, "Weather.db", null, 4);
	}

	private ArrayList readCityInfo(SQLiteDatabase sqliteDatabase) {
		Cursor cursor;
		ArrayList arraylist;
		cursor = null;
		arraylist = new ArrayList();
		try {
			Log.d("WeatherProvider", "readCityInfoFromDatabase");
			cursor = sqliteDatabase.query("city", null, null, null, null,
					null, null);
			if (cursor == null || cursor.moveToFirst() != true) {
				return arraylist;
			} else {
				City city;
				Log.d("WeatherProvider",
						(new StringBuilder()).append(" ")
								.append(cursor.getCount()).toString());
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
					arraylist.add(city);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return arraylist;
	}

	private void insertCityInfo(ArrayList arraylist, SQLiteDatabase sqlitedatabase) {
		ContentValues contentvalues;
		contentvalues = new ContentValues();
		Log.d("WeatherProvider", "insertCityInfoToDatabase");
		City city;
		for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); Log
				.d("WeatherProvider",
						(new StringBuilder())
								.append(city.mName)
								.append(",")
								.append(city.mID)
								.append(",")
								.append(city.mLongitude)
								.append(",")
								.append(city.mLatitude)
								.append(",")
								.append(city.mPosition)
								.append(",")
								.append(city.mTimezone).toString())) {
			city = (City) iterator.next();
			contentvalues.put("city_name", city.mName);
			contentvalues.put("city_id", Integer.valueOf(city.mID));
			contentvalues.put("longitude", city.mLongitude);
			contentvalues.put("latitude", city.mLatitude);
			contentvalues.put("position", Integer.valueOf(city.mPosition));
			contentvalues.put("timezone", city.mTimezone);
			sqlitedatabase.insert("city", null, contentvalues);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase sqlitedatabase) {
		sqlitedatabase
				.execSQL("CREATE TABLE forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_name TEXT,city_id INTEGER,day_of_week INTEGER,condition_type INTEGER,condition_drawable_id INTEGER,condition_description_id INTEGER,temp_high REAL,temp_low REAL,temp_type INTEGER,last_updated INTEGER);");
		sqlitedatabase
				.execSQL("CREATE TABLE current (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_name TEXT,city_id INTEGER,day_of_week INTEGER,condition_type INTEGER,condition_drawable_id INTEGER,condition_description_id INTEGER,temp_current REAL,temp_high REAL,temp_low REAL,temp_type INTEGER,furtherinfo_url TEXT,last_updated INTEGER);");
		sqlitedatabase
				.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_name TEXT,city_id INTEGER,longitude REAL,latitude REAL,position INTEGER ,timezone TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqlitedatabase, int oldVersion, int newVersion) {
		// Keep the saved cities across the table rebuild
		ArrayList arraylist = readCityInfo(sqlitedatabase);
		Log.w("WeatherProvider", (new StringBuilder()).append("oldVersion=")
				.append(oldVersion).toString());
		Log.w("WeatherProvider", "Destroying old data during upgrade.");
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS forecasts");
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS current");
		sqlitedatabase.execSQL("DROP TABLE IF EXISTS city");
		onCreate(sqlitedatabase);
		if (arraylist.size() > 0)
			insertCityInfo(arraylist, sqlitedatabase);
	}
}
