/*
 * Serves weather forecasts, current conditions and saved cities from an SQLite database through
 * content URIs that a static matcher maps to codes 1 to 9 (forecast 1–3, current 4–6, city 7–9).
 * Queries on the two weather tables run through helpers: when the configured temperature type is
 * not 1 and no projection is given, they copy the rows into a MatrixCursor whose temperatures have
 * been converted. Inserts, updates and deletes write through the same helper, then notify
 * observers on the affected URI. applyBatch runs a list of operations in one transaction. The
 * nested DatabaseHelper builds the schema, seeds default cities from an XML asset, and on upgrade
 * from version 4 or lower rebuilds the tables while keeping the stored cities.
 */
package com.mediatek.weather.datareposity;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.mediatek.weather.City;
import com.mediatek.weather.Configuration;
import com.mediatek.weather.LogHelper;
import com.mediatek.weather.Utils;
import com.mediatek.weather.datasource.Data;
import com.mediatek.weather.datasource.XmlData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WeatherProvider extends ContentProvider {
    /**
     * Each table has three patterns: the bare path for the whole table, "/#" for rows of one
     * city_id, and "/raw/#" for a single _id.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Created in onCreate; every query, insert, update, delete and batch opens its database
     * through this helper.
     */
    private DatabaseHelper dbHelper;
    /**
     * Set to true while applyBatch is running and back to false once it ends; no method of this
     * class reads it.
     */
    private final ThreadLocal inBatch = new ThreadLocal();
    /**
     * These bases get a row id appended in insert, so the returned URI has the "/raw/#" shape that
     * codes 3, 6 and 9 match.
     */
    private static final Uri cityRawUri;
    private static final Uri currentRawUri;
    private static final Uri forecastRawUri;

    /**
     * A null or empty cursor is returned as it is. When the temperature type is 1, or when the
     * caller gives a projection, the original cursor comes back too. Otherwise the rows are copied
     * with converted temperatures and the original is closed. The copy needs a null projection
     * because the fill method reads fixed indexes 0 to 18, and these match the current table only
     * when every column is selected.
     */
    private Cursor queryCurrentWeather(SQLiteDatabase db, SQLiteQueryBuilder q, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = q.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        Cursor ret = null;
        if(cursor != null && cursor.getCount() != 0) {
            if(!cursor.moveToFirst()) {
                // In this branch ret stays null, so the caller receives null and not the cursor.
                LogHelper.infoObject(this, "WeatherProvider query current weather cursor is null when move to first");
            } else {
                int tempType = Configuration.getInstance().getTempType();
                if(tempType == 1) {
                    ret = cursor;
                } else if(projection == null) {
                    // Type 0 is written into the temp_type column (index 7) of every copied row.
                    MatrixCursor matCursor = this.buildCurrentMatrixCursor(cursor, 0);
                    cursor.close();
                    // The copy is moved to its first row only so the debug line can read columns 7
                    // and 5. The caller receives it already on that row.
                    matCursor.moveToFirst();
                    LogHelper.debugObject(this, "build cursor, type is: " + matCursor.getInt(7) + ", high is " + matCursor.getDouble(5));
                    ret = matCursor;
                } else {
                    ret = cursor;
                }
            }
        } else {
            ret = cursor;
        }

        return ret;
    }

    /**
     * The indexes follow the CREATE TABLE order of current: 0 _id, 1 city_id, 2 day_of_week, 3
     * condition_type_id, 4 to 6 temp_current/temp_high/temp_low, 7 temp_type, up to 18
     * lastUpdated. That is 19 values, which fits the array only when all columns were queried.
     */
    private void fillCurrentWeatherValues(Object[] values, Cursor cursor, int type) {
        LogHelper.infoObject(this, "putCurrentWeatherValues");
        values[0] = Integer.valueOf(cursor.getInt(0));
        values[1] = Integer.valueOf(cursor.getInt(1));
        values[2] = Integer.valueOf(cursor.getInt(2));
        values[3] = Integer.valueOf(cursor.getInt(3));

        // Only the three temperature columns go through Utils.convertTemperature with arguments 1
        // and 0. All other columns are copied unchanged, apart from temp_type, which is replaced.
        values[4] = Utils.convertTemperature(cursor.getDouble(4), 1, 0);
        values[5] = Utils.convertTemperature(cursor.getDouble(5), 1, 0);
        values[6] = Utils.convertTemperature(cursor.getDouble(6), 1, 0);
        values[7] = Integer.valueOf(type);

        values[8] = cursor.getString(8);
        values[9] = Double.valueOf(cursor.getDouble(9));
        values[10] = Integer.valueOf(cursor.getInt(10));
        values[11] = cursor.getString(11);
        values[12] = cursor.getString(12);
        values[13] = Integer.valueOf(cursor.getInt(13));
        values[14] = cursor.getString(14);
        values[15] = Integer.valueOf(cursor.getInt(15));
        values[16] = Integer.valueOf(cursor.getInt(16));
        values[17] = cursor.getString(17);
        values[18] = Long.valueOf(cursor.getLong(18));
        for(int i = 0; i < 19; ++i) {
            LogHelper.debugObject(this, "WeatherValue : " + values[i]);
        }

    }

    /**
     * Follows the same branching as queryCurrentWeather, except that the configured temperature
     * type is passed on as the type stamped into each row.
     */
    private Cursor queryForecastWeather(SQLiteDatabase db, SQLiteQueryBuilder q, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = q.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        Cursor ret = null;
        if(cursor != null && cursor.getCount() != 0) {
            if(!cursor.moveToFirst()) {
                LogHelper.infoObject(this, "WeatherProvider query forecast weather cursor is null when move to first");
            } else {
                int tempType = Configuration.getInstance().getTempType();
                if(tempType == 1) {
                    ret = cursor;
                } else if(projection == null) {
                    MatrixCursor matCursor = this.buildForecastMatrixCursor(cursor, tempType);
                    cursor.close();
                    ret = matCursor;
                } else {
                    ret = cursor;
                }
            }
        } else {
            ret = cursor;
        }

        return ret;
    }

    /**
     * The indexes follow the forecasts schema: 0 _id, 1 city_id, 2 day_of_week, 3
     * condition_type_id, 4 temp_high, 5 temp_low, 6 temp_type. That is seven values in all, with
     * both temperatures converted.
     */
    private void fillForecastWeatherValues(Object[] values, Cursor cursor, int type) {
        values[0] = Integer.valueOf(cursor.getInt(0));
        values[1] = Integer.valueOf(cursor.getInt(1));
        values[2] = Integer.valueOf(cursor.getInt(2));
        values[3] = Integer.valueOf(cursor.getInt(3));

        values[4] = Utils.convertTemperature(cursor.getDouble(4), 1, 0);
        values[5] = Utils.convertTemperature(cursor.getDouble(5), 1, 0);

        values[6] = Integer.valueOf(type);
    }

    public WeatherProvider() {
    }

    /**
     * The caller has already moved the cursor to its first row. Rewinding to -1 lets the
     * moveToNext loop visit every row, first included, so a 3-row cursor yields a 3-row
     * MatrixCursor with the same column names.
     */
    public MatrixCursor buildCurrentMatrixCursor(Cursor cursor, int type) {
        LogHelper.infoObject(this, "buildMatrixCursorForCurrentWeather");
        String[] columns = cursor.getColumnNames();
        MatrixCursor cr = new MatrixCursor(columns);
        int columnCount = cursor.getColumnCount();
        cursor.moveToPosition(-1);

        while(cursor.moveToNext()) {
            Object[] values = new Object[columnCount];
            this.fillCurrentWeatherValues(values, cursor, type);
            cr.addRow(values);
        }

        return cr;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList operations) throws OperationApplicationException {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results;

        try {
            this.inBatch.set(Boolean.valueOf(true));
            int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            int operationNum = 0;
            // number of yield points passed so far
            int yieldCount = 0;

            for(int backRefIndex = 0; backRefIndex < numOperations; ++backRefIndex) {
                // The counter is incremented and checked before a yield point resets it. In a run
                // with no yield points, indexes 0 to 498 pass and the 500th operation (index 499)
                // throws. The exception carries the number of yields that actually happened.
                if(++operationNum >= 500) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. The maximum number of operations per yield point is 500",
                            yieldCount);
                }

                ContentProviderOperation operation = (ContentProviderOperation)operations.get(backRefIndex);
                // the operation count restarts at every allowed yield point, whether or not the database yielded
                if(backRefIndex > 0 && operation.isYieldAllowed()) {
                    // Lets other threads waiting on the database run; 4000 is the delay in
                    // milliseconds after a yield. yieldCount only goes up when a yield really took
                    // place.
                    if(db.yieldIfContendedSafely(4000L)) {
                        ++yieldCount;
                    }
                    operationNum = 0;
                }

                // The results filled in so far are passed so the operation can read values from
                // earlier steps.
                results[backRefIndex] = operation.apply(this, results, backRefIndex);
            }

            db.setTransactionSuccessful();
        } finally {
            // This runs on success and on failure alike, so the flag is cleared and the
            // transaction always ends.
            this.inBatch.set(Boolean.valueOf(false));
            db.endTransaction();
        }

        return results;
    }

    /**
     * Rewinds for the same reason as buildCurrentMatrixCursor, so that every row, the first
     * included, is copied.
     */
    public MatrixCursor buildForecastMatrixCursor(Cursor cursor, int type) {
        String[] columns = cursor.getColumnNames();
        MatrixCursor cr = new MatrixCursor(columns);
        int columnCount = cursor.getColumnCount();
        cursor.moveToPosition(-1);

        while(cursor.moveToNext()) {
            Object[] values = new Object[columnCount];
            this.fillForecastWeatherValues(values, cursor, type);
            cr.addRow(values);
        }

        return cr;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int ret = 0;
        List pathSegments;
        String whereClause;
        String cityId;
        switch(match) {
        case 1:
            ret = db.delete("forecasts", selection, selectionArgs);
            break;
        case 2:
            pathSegments = uri.getPathSegments();
            whereClause = "";
            if(selection != null) {
                whereClause = "(" + selection + ") AND ";
            }

            cityId = (String)pathSegments.get(1);
            ret = db.delete("forecasts", whereClause + "city_id=\"" + cityId + "\"", selectionArgs);
            break;
        case 4:
            ret = db.delete("current", selection, selectionArgs);
            break;
        case 5:
            pathSegments = uri.getPathSegments();
            whereClause = "";
            if(selection != null) {
                whereClause = "(" + selection + ") AND ";
            }

            cityId = (String)pathSegments.get(1);
            ret = db.delete("current", whereClause + "city_id=\"" + cityId + "\"", selectionArgs);
            break;
        case 7:
            ret = db.delete("city", selection, selectionArgs);
            break;
        case 8:
            pathSegments = uri.getPathSegments();
            whereClause = "";
            if(selection != null) {
                whereClause = "(" + selection + ") AND ";
            }

            cityId = (String)pathSegments.get(1);
            ret = db.delete("city", whereClause + "city_id=\"" + cityId + "\"", selectionArgs);
            break;
        default:
            throw new UnsupportedOperationException();
        }

        // Observers are notified on the requested URI even when no row was deleted.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        switch(uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/forecast";
        case 2:
            return "vnd.android.cursor.item/forecast";
        case 4:
            return "vnd.android.cursor.dir/current";
        case 5:
            return "vnd.android.cursor.item/current";
        case 7:
            return "vnd.android.cursor.dir/city";
        case 8:
            return "vnd.android.cursor.item/city";
        case 3:
        case 6:
        default:
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Uri rowUri;
        long rowId;
        switch(match) {
        case 1:
            rowId = db.insert("forecasts", null, initialValues);
            if(rowId != -1L) {
                rowUri = ContentUris.withAppendedId(forecastRawUri, rowId);
            } else {
                rowUri = null;
            }
            break;
        case 4:
            // current weather may only be stored for a city that is already in the city table
            String citySelection = "city_id=?";
            // When city_id is missing, getAsString gives null and String.valueOf turns it into the
            // text "null" as the argument.
            String[] citySelectionArgs = new String[]{String.valueOf(initialValues.getAsString("city_id"))};
            // The check goes through the content resolver on WeatherTable.CityTable.CONTENT_URI,
            // not through the database handle that is already open.
            Cursor cityCursor = this.getContext().getContentResolver().query(WeatherTable.CityTable.CONTENT_URI, new String[]{"_id"}, citySelection, citySelectionArgs, null);
            try {
                if(cityCursor == null || cityCursor.getCount() <= 0) {
                    LogHelper.warnObject(this, "The city not exist in db, can not insert the weather info!");
                    // Here a non-null URI ending in -1 is returned and notified, which differs
                    // from the null returned for a failed insert.
                    rowUri = ContentUris.withAppendedId(currentRawUri, -1L);
                    // The break still runs the finally block, which closes the cursor, and it
                    // skips the insert into current.
                    break;
                }
            } finally {
                if(cityCursor != null) {
                    cityCursor.close();
                }
            }

            rowId = db.insert("current", null, initialValues);
            if(rowId != -1L) {
                rowUri = ContentUris.withAppendedId(currentRawUri, rowId);
            } else {
                rowUri = null;
            }
            break;
        case 7:
            rowId = db.insert("city", null, initialValues);
            if(rowId != -1L) {
                rowUri = ContentUris.withAppendedId(cityRawUri, rowId);
            } else {
                rowUri = null;
            }
            break;
        default:
            throw new UnsupportedOperationException();
        }

        if(rowUri != null) {
            this.getContext().getContentResolver().notifyChange(rowUri, null);
        }
        return rowUri;
    }

    @Override
    public boolean onCreate() {
        // query reads the temperature setting, which must work before the service has started
        Configuration.getInstance().init(this.getContext());
        this.dbHelper = new DatabaseHelper(this.getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Turns on write-ahead logging for the connection on every query, so reads can go on while
        // another connection writes.
        db.enableWriteAheadLogging();
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        List pathSegments;
        String orderSet;
        switch(match) {
        case 1:
            qBuilder.setTables("forecasts");
            return this.queryForecastWeather(db, qBuilder, uri, projection, selection, selectionArgs, sortOrder);
        case 2:
            qBuilder.setTables("forecasts");
            pathSegments = uri.getPathSegments();
            // For "forecast/12", segment 1 is "12". The "#" pattern only matches digits, which is
            // why the value can be appended without quotes.
            qBuilder.appendWhere("city_id=" + pathSegments.get(1));
            return this.queryForecastWeather(db, qBuilder, uri, projection, selection, selectionArgs, sortOrder);
        case 3:
            qBuilder.setTables("forecasts");
            pathSegments = uri.getPathSegments();
            // For "forecast/raw/7", segment 0 is "forecast", segment 1 is "raw" and segment 2 is
            // "7", which is matched against _id.
            qBuilder.appendWhere("_id=" + pathSegments.get(2));
            return this.queryForecastWeather(db, qBuilder, uri, projection, selection, selectionArgs, sortOrder);
        case 4:
            qBuilder.setTables("current");
            return this.queryCurrentWeather(db, qBuilder, uri, projection, selection, selectionArgs, sortOrder);
        case 5:
            qBuilder.setTables("current");
            pathSegments = uri.getPathSegments();
            qBuilder.appendWhere("city_id=" + pathSegments.get(1));
            return this.queryCurrentWeather(db, qBuilder, uri, projection, selection, selectionArgs, sortOrder);
        case 6:
            qBuilder.setTables("current");
            LogHelper.debugObject(this, "buildCursorForForecastWeatherData uri is " + uri + ", uri.set2 is " + uri.getPathSegments().get(2));
            pathSegments = uri.getPathSegments();
            qBuilder.appendWhere("_id=" + pathSegments.get(2));
            return this.queryCurrentWeather(db, qBuilder, uri, projection, selection, selectionArgs, sortOrder);
        case 7:
            qBuilder.setTables("city");
            // An empty or null sortOrder makes city rows come back in saved position order: 0, 1,
            // 2 and so on.
            orderSet = TextUtils.isEmpty(sortOrder)?"position ASC":sortOrder;
            break;
        case 8:
            qBuilder.setTables("city");
            orderSet = TextUtils.isEmpty(sortOrder)?"position ASC":sortOrder;
            pathSegments = uri.getPathSegments();
            qBuilder.appendWhere("city_id=" + pathSegments.get(1));
            break;
        case 9:
            qBuilder.setTables("city");
            orderSet = TextUtils.isEmpty(sortOrder)?"position ASC":sortOrder;
            pathSegments = uri.getPathSegments();
            qBuilder.appendWhere("_id=" + pathSegments.get(2));
            break;
        default:
            throw new UnsupportedOperationException();
        }

        // The builder joins the appended where clause with the caller's selection using AND.
        Cursor cursor = qBuilder.query(db, projection, selection, selectionArgs, null, null, orderSet);
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int count = 0;

        StringBuilder whereClause;
        List pathSegments;
        String cityId;
        String rowId;
        switch(match) {
        case 2:
            pathSegments = uri.getPathSegments();
            cityId = (String)pathSegments.get(1);
            whereClause = new StringBuilder();
            whereClause.append("city_id=" + cityId);
            if(selection != null) {
                whereClause.append(" AND " + selection);
            }

            count = db.update("forecasts", values, whereClause.toString(), selectionArgs);
            break;
        case 3:
            pathSegments = uri.getPathSegments();
            rowId = (String)pathSegments.get(2);
            whereClause = new StringBuilder();
            whereClause.append("_id=" + rowId);
            if(selection != null) {
                whereClause.append(" AND " + selection);
            }

            count = db.update("forecasts", values, whereClause.toString(), selectionArgs);
            break;
        case 4:
        case 6:
        case 7:
        default:
            throw new UnsupportedOperationException();
        case 5:
            pathSegments = uri.getPathSegments();
            cityId = (String)pathSegments.get(1);
            count = db.update("current", values, "city_id=" + cityId
                    + (selection != null ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        case 8:
            pathSegments = uri.getPathSegments();
            cityId = (String)pathSegments.get(1);
            // This is the last case, so control leaves the switch without a break.
            count = db.update("city", values, "city_id=" + cityId
                    + (selection != null ? " AND (" + selection + ")" : ""), selectionArgs);
        }

        // Notifies on every supported URI, even when count is 0.
        this.getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    static {
        // Runs once when the class loads, before any instance exists, so the matcher and the base
        // URIs are ready for every call.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "forecast", 1);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "forecast/#", 2);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "forecast/raw/#", 3);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "current", 4);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "current/#", 5);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "current/raw/#", 6);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "city", 7);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "city/#", 8);
        uriMatcher.addURI(WeatherTable.AUTHORITY, "city/raw/#", 9);
        cityRawUri = Uri.parse("content://" + WeatherTable.AUTHORITY + "/city/raw");
        currentRawUri = Uri.parse("content://" + WeatherTable.AUTHORITY + "/current/raw");
        forecastRawUri = Uri.parse("content://" + WeatherTable.AUTHORITY + "/forecast/raw");
    }

    /**
     * Owns Weather.db at schema version 5. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is lower.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private final Context mContext;
        /**
         * Maps City field names to city table columns and is used when reading cities back.
         * Country, state and last_updated have no entry here, so queryCities does not map them.
         */
        private List columnPairs;

        public DatabaseHelper(Context context) {
            super(context, "Weather.db", null, 5);
            this.columnPairs = new ArrayList();
            this.columnPairs.add(new ProviderReposity.Pair("CityName", "city_name"));
            this.columnPairs.add(new ProviderReposity.Pair("CityId", "city_id"));
            this.columnPairs.add(new ProviderReposity.Pair("Timezone", "timezone"));
            this.columnPairs.add(new ProviderReposity.Pair("Longitude", "longitude"));
            this.columnPairs.add(new ProviderReposity.Pair("Latitude", "latitude"));
            this.columnPairs.add(new ProviderReposity.Pair("Position", "position"));

            this.mContext = context;
        }

        /**
         * Returns null when ProviderReposity.isEmptyCursor reports the cursor empty, and otherwise
         * a list of City objects. The loop reads from the cursor's current position until it
         * passes the last row, and it never calls moveToFirst itself.
         */
        private List queryCities(SQLiteDatabase db) {
            Cursor cursor = null;
            ArrayList cities = new ArrayList();

            try {
                LogHelper.debugObject(this, "readCityInfoFromDatabase");
                cursor = db.query("city", null, null, null, null, null, null);
                if(ProviderReposity.isEmptyCursor(cursor)) {
                    return null;
                }

                LogHelper.debugObject(this, "queryCity cursorCount = " + cursor.getCount());
                while(!cursor.isAfterLast()) {
                    City city = new City();
                    ProviderReposity.readFromCursor(this.columnPairs, cursor, city);
                    cities.add(city);
                    cursor.moveToNext();
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            return cities;
        }

        /**
         * Positions are assigned 0, 1, 2 in list order, and the position each City carries is not
         * used. With three cities, the rows get 0, 1 and 2 while the log prints 1, 2 and 3, since
         * it runs after the increment. A null or empty list inserts nothing.
         */
        private void insertDefaultCities(SQLiteDatabase db, List cityList) {
            LogHelper.infoObject(this, "WeatherProvider : insertDefaultCities");
            int position = 0;
            if(cityList != null && !cityList.isEmpty()) {
                Iterator iterator = cityList.iterator();

                while(iterator.hasNext()) {
                    City city = (City)iterator.next();
                    db.execSQL("INSERT INTO city (city_name, city_id, longitude, latitude, timezone, country, state, position, last_updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
                            new Object[]{city.getCityName(), city.getCityId(), city.getLongitude(), city.getLatitude(), city.getTimezone(),
                                    city.getCountry(), city.getState(), position, city.getLastUpdated()});
                    ++position;
                    LogHelper.infoObject(this, "WeatherProvider : add Default City, position = " + position);
                }

            }
        }

        /**
         * Uses ProviderReposity.cityPairs rather than columnPairs to build each row. The row id
         * returned by each insert is ignored.
         */
        private void insertCities(List cities, SQLiteDatabase db) {
            LogHelper.debugObject(this, "insertCityInfoToDatabase");

            for(Iterator it = cities.iterator(); it.hasNext(); ) {
                City city = (City)it.next();
                ContentValues valuesAsCity = new ContentValues();
                ProviderReposity.writeToValues(ProviderReposity.cityPairs, valuesAsCity, city);
                db.insert("city", null, valuesAsCity);
            }

        }

        /**
         * Rewrites the temperature type and update frequency in "weather_provider" from ints into
         * strings under the same keys. Within one editor, the later putString replaces the pending
         * removal of that key. Keys that are absent are left absent.
         */
        private void upgradePreferences() {
            LogHelper.infoObject(this, "Upgrading Preferences");
            SharedPreferences pre = this.mContext.getSharedPreferences("weather_provider", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            if(pre.contains(Configuration.TEMPERATURE_TYPE)) {
                int tempType = pre.getInt(Configuration.TEMPERATURE_TYPE, 0);
                editor.remove(Configuration.TEMPERATURE_TYPE);
                editor.putString(Configuration.TEMPERATURE_TYPE, Integer.toString(tempType));
            }

            if(pre.contains(Configuration.UPDATE_FREQUENCY)) {
                int updateFrequency = pre.getInt(Configuration.UPDATE_FREQUENCY, Configuration.UPDARE_12H);
                editor.remove(Configuration.UPDATE_FREQUENCY);
                editor.putString(Configuration.UPDATE_FREQUENCY, Integer.toString(updateFrequency));
            }

            // commit writes synchronously, so the converted values are stored before the upgrade
            // returns.
            editor.commit();
        }

        /**
         * Reads WeatherConfig.xml from the assets of another installed package. Each "map" entry
         * becomes a City, with timezone set to an empty string. Returns null when that package is
         * missing, the XML fails to parse as Data, or any IOException occurs, including one from
         * closing the stream.
         */
        private List loadDefaultCities() {
            try {
                LogHelper.debugObject(this, "getDefaultCities");
                List cities = new ArrayList<City>();
                InputStream inputStream = null;
                try {
                    inputStream = mContext
                            .getPackageManager()
                            .getResourcesForApplication(
                                    "com.mediatek.weather.config")
                            .getAssets().open("WeatherConfig.xml");

                    XmlData data = new XmlData(inputStream);
                    List list = data.getObjectList("map");
                    for(int i = 0; i < list.size(); ++i) {
                        Data mapData = (Data) list.get(i);
                        City city = new City();
                        city.setCityName(mapData.getString("city"));
                        // Integer.valueOf throws NumberFormatException for a non-numeric woeid or
                        // position, and nothing in this method catches it.
                        city.setCityId(Integer.valueOf(mapData.getString("woeid")).intValue());
                        city.setLongitude(mapData.getString("longitude"));
                        city.setLatitude(mapData.getString("latitude"));
                        city.setTimezone("");
                        city.setCountry(mapData.getString("country"));
                        city.setState(mapData.getString("state"));
                        city.setPosition(Integer.valueOf(mapData.getString("position")).intValue());
                        cities.add(city);
                        LogHelper.debug("WeatherProvider", "default city = " + city.toString());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogHelper.errorObject(this, "getDefaultCities(), NameNotFoundException:");
                    e.printStackTrace();
                    return null;
                } catch (Data.DataException e) {
                    LogHelper.errorObject(this, "getDefaultCities(), DataException:");
                    e.printStackTrace();
                    return null;
                } finally {
                    if(inputStream != null){
                        inputStream.close();
                    }
                }
                return cities;
            } catch (IOException e) {
                LogHelper.errorObject(this, "getDefaultCities(), IOException:");
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE forecasts (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_id INTEGER,day_of_week INTEGER,condition_type_id INTEGER,temp_high REAL,temp_low REAL,temp_type INTEGER);");
            db.execSQL("CREATE TABLE current (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_id INTEGER,day_of_week INTEGER,condition_type_id INTEGER,temp_current REAL,temp_high REAL,temp_low REAL,temp_type INTEGER,wind_direction TEXT,wind_speed REAL,pollution_index INTEGER,sun_rise TEXT,sun_set TEXT,humidy INTEGER,timezone TEXT,pmLungs INTEGER,pmResporable INTEGER,more_url TEXT,lastUpdated INTEGER);");
            db.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_id INTEGER,city_name TEXT,country TEXT,state TEXT,timezone TEXT,longitude REAL,latitude REAL,position INTEGER,last_updated INTEGER);");

            LogHelper.debugObject(this, "before add default city : " + System.currentTimeMillis() );
            List defaultCities = this.loadDefaultCities();
            this.insertDefaultCities(db, defaultCities);
            LogHelper.debugObject(this, "before add default city : " + System.currentTimeMillis() );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogHelper.infoObject(this, "Upgrading DB from version " + oldVersion + " to " + newVersion);
            if(oldVersion <= 4) {
                List cities = this.queryCities(db);
                LogHelper.warnObject(this, "Destroying old data during upgrade.");

                try {
                    // A failing drop is only logged, and the upgrade goes on to recreate the
                    // tables.
                    db.execSQL("DROP TABLE IF EXISTS " + "forecasts");
                    db.execSQL("DROP TABLE IF EXISTS " + "current");
                    db.execSQL("DROP TABLE IF EXISTS " + "city");
                } catch (SQLException e) {
                    LogHelper.warnObject(this, "Exception upgrading WeatherProvider." + e.toString());
                }

                this.onCreate(db);
                // If the device had two saved cities, the table ends with just those two. If it
                // had none, the default cities that onCreate seeded stay in place.
                if(cities != null && !cities.isEmpty()) {
                    // the kept cities take the place of the default ones onCreate has just seeded
                    db.delete("city", null, null);
                    this.insertCities(cities, db);
                }

                // Preferences are converted only on this upgrade path, in step with the schema
                // rebuild.
                this.upgradePreferences();
            }

        }
    }
}
