/*
 * Stores forecasts, current conditions and cities in three SQLite tables and serves them through
 * the Android content provider interface under the authority com.mediatek.provider.weather. Each
 * call matches its URI against the static UriMatcher to choose a table. For the /# forms it adds a
 * test on the city_id column, taken from the last path segment. query, insert, update, delete and
 * applyBatch all get their database from the one DatabaseHelper created in onCreate. Writes notify
 * observers of a URI so that cursors returned by query can refresh, and applyBatch runs a list of
 * operations in one transaction that may yield to other threads.
 */
package com.mediatek.weather;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class WeatherProvider extends ContentProvider {

    private final static String TAG = "WeatherProvider";
    /**
     * Match codes returned by sUriMatcher. Odd values name a whole table and even values the /#
     * form of the same table, which selects by city_id rather than by _id.
     */
    private static final int FORECASTS = 1;
    private static final int FORECASTS_ID = 2;
    private static final int CURRENTS = 3;
    private static final int CURRENT_ID = 4;
    private static final int CITYS = 5;
    private static final int CITY_ID = 6;
    private static final String TABLE_FORECASTS = "forecasts";
    private static final String TABLE_CURRENT = "current";
    private static final String TABLE_CITY = "city";
    private DatabaseHelper mOpenHelper;

    /**
     * An unmatched URI yields NO_MATCH (-1), which falls to the default branch of each switch
     * below and raises an exception.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI("com.mediatek.provider.weather", "forecast", FORECASTS);
        sUriMatcher.addURI("com.mediatek.provider.weather", "forecast/#", FORECASTS_ID);
        sUriMatcher.addURI("com.mediatek.provider.weather", "current", CURRENTS);
        sUriMatcher.addURI("com.mediatek.provider.weather", "current/#", CURRENT_ID);
        sUriMatcher.addURI("com.mediatek.provider.weather", "city", CITYS);
        sUriMatcher.addURI("com.mediatek.provider.weather", "city/#", CITY_ID);
    }

    /**
     * Owns the on-disk schema. The framework calls onCreate the first time the file is opened and
     * onUpgrade when the stored version differs from DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 1;
        private static final String DATABASE_NAME = "Weather.db";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The forecasts and current tables share the city and condition columns, and current
            // adds temp_current and furtherinfo_url. All three tables carry city_id, which the /#
            // URIs filter on.
            db.execSQL("CREATE TABLE " + TABLE_FORECASTS +
                       " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                       "city_name TEXT," +
                       "city_id INTEGER," +
                       "condition_type INTEGER," +
                       "condition_drawable_id INTEGER," +
                       "condition_description_id INTEGER," +
                       "temp_high REAL," +
                       "temp_low REAL," +
                       "temp_type INTEGER," +
                       "last_updated INTEGER" +
                       ");");

            db.execSQL("CREATE TABLE " + TABLE_CURRENT +
                       " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                       "city_name TEXT," +
                       "city_id INTEGER," +
                       "condition_type INTEGER," +
                       "condition_drawable_id INTEGER," +
                       "condition_description_id INTEGER," +
                       "temp_current REAL," +
                       "temp_high REAL," +
                       "temp_low REAL," +
                       "temp_type INTEGER," +
                       "furtherinfo_url TEXT," +
                       "last_updated INTEGER" +
                       ");");

            db.execSQL("CREATE TABLE " + TABLE_CITY +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "city_name TEXT," +
                    "city_id INTEGER," +
                    "longitude REAL," +
                    "latitude REAL," +
                    "position INTEGER , " +
                    "timezone TEXT" +
                    ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops all three tables and recreates them empty, so stored
            // weather and city rows are lost rather than migrated.
            if (oldVersion != DATABASE_VERSION) {
                Log.w(TAG, "oldVersion=" + oldVersion);
                Log.w(TAG, "Destroying old data during upgrade.");
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_FORECASTS);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENT);
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITY);
                onCreate(db);
            }
        }
    }

    /**
     * Batch limits: the first is the operation count that may not be reached between yield points,
     * and the second is the longest sleep in milliseconds while another thread uses the database.
     */
    private static final int MAX_OPERATIONS_PER_YIELD_POINT = 500;
    private static final int SLEEP_AFTER_YIELD_DELAY = 4000;
    /**
     * Per-thread flag that is true only while the current thread is inside applyBatch.
     */
    private final ThreadLocal<Boolean> mApplyingBatch = new ThreadLocal<Boolean>();

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    private boolean applyingBatch() {
        // A thread that never set the flag gets null, which counts as false.
        return mApplyingBatch.get() != null && mApplyingBatch.get();
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int ypCount = 0;
        int opCount = 0;
        // One transaction spans the batch. If an exception skips setTransactionSuccessful,
        // endTransaction in finally rolls back the work done since the last yield.
        db.beginTransaction();
        try {
            mApplyingBatch.set(true);
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // opCount counts operations since the last reset. With no yield points, i = 0
                // gives 1 and i = 499 gives 500, so the batch throws before the 500th operation is
                // applied. ypCount is passed as the number of yield points that took effect.
                if (++opCount >= MAX_OPERATIONS_PER_YIELD_POINT) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is "
                                    + MAX_OPERATIONS_PER_YIELD_POINT, ypCount);
                }
                final ContentProviderOperation operation = operations.get(i);
                // A yield-allowed operation other than the first resets the counter. Only when
                // another thread is waiting does yieldIfContendedSafely commit the work so far,
                // sleep and start a new transaction, returning true, so earlier operations then
                // stay committed even if a later one fails.
                if (i > 0 && operation.isYieldAllowed()) {
                    opCount = 0;
                    if (db.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY)) {
                        ypCount++;
                    }
                }
                // Passing results and i lets an operation use back-references to ids produced by
                // earlier operations in this batch.
                results[i] = operation.apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Placed in finally so that an exception from an operation still leaves the flag false
            // for this thread.
            mApplyingBatch.set(false);
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        String where;
        // Collection URIs pass the caller's selection unchanged, while /# URIs wrap it in
        // parentheses and AND it with a quoted city_id test. For forecast/42 with selection
        // temp_type=? the clause is (temp_type=?) AND city_id="42", and with no selection it is
        // just city_id="42".
        switch (sUriMatcher.match(uri)) {
        case FORECASTS:
            count = db.delete(TABLE_FORECASTS, selection, selectionArgs);
            break;
        case FORECASTS_ID:
            String id = uri.getPathSegments().get(1);
            where = selection == null ? "" : "(" + selection + ") AND ";
            where += "city_id=\"" + id + "\"";
            count = db.delete(TABLE_FORECASTS, where, selectionArgs);
            break;
        case CURRENTS:
            count = db.delete(TABLE_CURRENT, selection, selectionArgs);
            break;
        case CURRENT_ID:
            id = uri.getPathSegments().get(1);
            where = selection == null ? "" : "(" + selection + ") AND ";
            where += "city_id=\"" + id + "\"";
            count = db.delete(TABLE_CURRENT, where, selectionArgs);
            break;
        case CITYS:
            count = db.delete(TABLE_CITY, selection, selectionArgs);
            break;
        case CITY_ID:
            id = uri.getPathSegments().get(1);
            where = selection == null ? "" : "(" + selection + ") AND ";
            where += "city_id=\"" + id + "\"";
            count = db.delete(TABLE_CITY, where, selectionArgs);
            break;
        default:
            throw new UnsupportedOperationException();
        }
        // Observers of the requested URI are told of the change even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = 0;
        Uri result = null;
        // Only the three collection URIs accept inserts; a /# URI falls to the default branch and
        // throws.
        switch (sUriMatcher.match(uri)) {
        case FORECASTS:
            rowId = db.insert(TABLE_FORECASTS, null, initialValues);
            // db.insert returns -1 on failure, and then the method returns null and sends no
            // notification. Otherwise the new _id is appended to the table's content URI, so row
            // 15 gives that URI followed by /15.
            if (rowId != -1) {
                result = ContentUris.withAppendedId(Weather.Forecast.CONTENT_URI, rowId);
            }
            break;
        case CURRENTS:
            rowId = db.insert(TABLE_CURRENT, null, initialValues);
            if (rowId != -1) {
                result = ContentUris.withAppendedId(Weather.Current.CONTENT_URI, rowId);
            }
            break;
        case CITYS:
            rowId = db.insert(TABLE_CITY, null, initialValues);
            if (rowId != -1) {
                result = ContentUris.withAppendedId(Weather.City.CONTENT_URI, rowId);
            }
            break;
        default:
            throw new UnsupportedOperationException();
        }
        if (result != null) {
            getContext().getContentResolver().notifyChange(result, null);
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // appendWhere sets the builder's own WHERE part, which SQLiteQueryBuilder ANDs with the
        // caller's selection. So forecast/42 with selection temp_type=1 reads only rows with
        // city_id=42 and temp_type=1.
        switch (sUriMatcher.match(uri)) {
        case FORECASTS:
            qb.setTables(TABLE_FORECASTS);
            break;
        case FORECASTS_ID:
            qb.setTables(TABLE_FORECASTS);
            qb.appendWhere("city_id=" + uri.getPathSegments().get(1));
            break;
        case CURRENTS:
            qb.setTables(TABLE_CURRENT);
            break;
        case CURRENT_ID:
            qb.setTables(TABLE_CURRENT);
            qb.appendWhere("city_id=" + uri.getPathSegments().get(1));
            break;
        case CITYS:
            qb.setTables(TABLE_CITY);
            // City lists are ordered by the position column when the caller's sortOrder is null or
            // empty; any other caller sortOrder is used as given.
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = "position ASC";
            }
            break;
        case CITY_ID:
            qb.setTables(TABLE_CITY);
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = "position ASC";
            }
            qb.appendWhere("city_id=" + uri.getPathSegments().get(1));
            break;
        default:
            throw new UnsupportedOperationException();
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // The cursor watches the request URI and the URIs below it, so notifyChange from delete,
        // insert or update on those URIs reaches it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        String id;
        // Same dispatch as delete, but the city_id value is not quoted and the caller's selection
        // comes after it, so city/7 with selection position=? gives city_id=7 AND (position=?).
        switch (sUriMatcher.match(uri)) {
        case FORECASTS:
            count = db.update(TABLE_FORECASTS, values, selection, selectionArgs);
            break;
        case FORECASTS_ID:
            // For /# URIs the caller's selection, if any, narrows the rows of that city_id.
            id = uri.getPathSegments().get(1);
            count = db.update(TABLE_FORECASTS, values, "city_id=" + id
                    + (selection != null ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        case CURRENTS:
            count = db.update(TABLE_CURRENT, values, selection, selectionArgs);
            break;
        case CURRENT_ID:
            id = uri.getPathSegments().get(1);
            count = db.update(TABLE_CURRENT, values, "city_id=" + id
                    + (selection != null ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        case CITYS:
            count = db.update(TABLE_CITY, values, selection, selectionArgs);
            break;
        case CITY_ID:
            id = uri.getPathSegments().get(1);
            count = db.update(TABLE_CITY, values, "city_id=" + id
                    + (selection != null ? " AND (" + selection + ")" : ""), selectionArgs);
            break;
        default:
            throw new UnsupportedOperationException();
        }
        // As in delete, the notification goes to the request URI whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType = null;
        // dir types name the collection URIs and item types the /# forms. Unlike the other
        // methods, an unknown URI here throws IllegalArgumentException rather than
        // UnsupportedOperationException.
        switch (sUriMatcher.match(uri)) {
        case FORECASTS:
            mimeType = "vnd.android.cursor.dir/forecast";
            break;
        case FORECASTS_ID:
            mimeType = "vnd.android.cursor.item/forecast";
            break;
        case CURRENTS:
            mimeType = "vnd.android.cursor.dir/current";
            break;
        case CURRENT_ID:
            mimeType = "vnd.android.cursor.item/current";
            break;
        case CITYS:
            mimeType = "vnd.android.cursor.dir/city";
            break;
        case CITY_ID:
            mimeType = "vnd.android.cursor.item/city";
            break;
        default:
            throw new IllegalArgumentException();
        }
        return mimeType;
    }
}
