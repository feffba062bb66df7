/*
 * Stores cities and their weather through a content provider, moving data between model objects
 * and table columns by reflection over lists of Pair entries. writeToValues and readFromCursor
 * walk a pair list, reading or writing the property named by each pair through Utils and using the
 * pair's column name as the key or cursor column. Each save first queries whether a row for the
 * city id exists, then inserts or updates; weather rows go out in one applyBatch, forecast
 * operations first and the current-weather operation last. Queries rebuild City and Weather
 * objects from cursors and return null when rows are missing.
 */
package com.mediatek.weather.datareposity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.mediatek.weather.City;
import com.mediatek.weather.LogHelper;
import com.mediatek.weather.Utils;
import com.mediatek.weather.Weather;
import com.mediatek.weather.Weather.CurrentWeather;
import com.mediatek.weather.Weather.ForecastDayWeather;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProviderReposity implements DataReposity {

    /**
     * Static, so one list is shared by every instance; the static block fills it once. It drives
     * city inserts, city updates and queryCities alike, so a pair added here is written and read
     * everywhere.
     */
    static List cityPairs = new ArrayList();
    /**
     * Filled per instance in the constructor. Column names are used verbatim as ContentValues keys
     * and cursor columns, so each must match the provider's current-table column exactly.
     */
    private List currentPairs = new ArrayList();
    /**
     * Holds only five pairs, so a forecast row carries just city, day, condition and the two
     * temperatures; other forecast properties are neither stored nor restored.
     */
    private List forecastPairs;

    /**
     * Used for every resolver call and for the change broadcast in updateWeather.
     */
    private final Context mContext;

    static {
        cityPairs.add(new Pair("CityName", "city_name"));
        cityPairs.add(new Pair("CityId", "city_id"));
        cityPairs.add(new Pair("Country", "country"));
        cityPairs.add(new Pair("State", "state"));
        cityPairs.add(new Pair("Timezone", "timezone"));
        cityPairs.add(new Pair("Longitude", "longitude"));
        cityPairs.add(new Pair("Latitude", "latitude"));
        cityPairs.add(new Pair("Position", "position"));
        cityPairs.add(new Pair("LastUpdated", "last_updated"));
    }

    /**
     * Builds the current and forecast mappings before storing the context; CityId comes first in
     * both lists.
     */
    public ProviderReposity(Context context) {
        currentPairs.add(new Pair("CityId", "city_id"));
        currentPairs.add(new Pair("DayOfWeek", "day_of_week"));
        currentPairs.add(new Pair("ConditionTypeId",
                "condition_type_id"));
        currentPairs.add(new Pair("TempHigh", "temp_high"));
        currentPairs.add(new Pair("TempLow", "temp_low"));
        currentPairs.add(new Pair("TempCurrent",
                "temp_current"));
        currentPairs.add(new Pair("WindDirection",
                "wind_direction"));
        currentPairs.add(new Pair("WindSpeed", "wind_speed"));
        currentPairs.add(new Pair("PollutionIndex",
                "pollution_index"));
        currentPairs.add(new Pair("Sunrise", "sun_rise"));
        currentPairs.add(new Pair("Sunset", "sun_set"));
        currentPairs.add(new Pair("MoreUrl", "more_url"));
        currentPairs.add(new Pair("TimeZone", "timezone"));

        // These pairs map current-weather properties that have no counterpart in forecastPairs.
        currentPairs.add(new Pair("Humidity", "humidy"));
        currentPairs.add(new Pair("PmLungs", "pmLungs"));
        currentPairs.add(new Pair("PmResoprable",
                "pmResporable"));
        currentPairs.add(new Pair("LastUpdated",
                "lastUpdated"));

        forecastPairs = new ArrayList();
        forecastPairs.add(new Pair("CityId", "city_id"));
        forecastPairs.add(new Pair("DayOfWeek",
                "day_of_week"));
        forecastPairs.add(new Pair("ConditionTypeId",
                "condition_type_id"));
        forecastPairs.add(new Pair("TempHigh", "temp_high"));
        forecastPairs.add(new Pair("TempLow", "temp_low"));

        mContext = context;
    }

    /**
     * For each pair, fetches the value with Utils.invokeGetter by the pair's variable name and
     * stores its toString text under the column name, so an Integer 25 is put as the string "25".
     */
    protected static void writeToValues(List pairs, ContentValues values,
            Object object) {

        for (Iterator itor = pairs.iterator(); itor.hasNext();) {
            Pair pair = (Pair) itor.next();
            String columnName = pair.getColumnName();
            Object value = Utils.invokeGetter(object, pair.getVariableName());
            // A null value leaves the column out of the ContentValues entirely; on an update that
            // keeps the stored value instead of clearing it.
            if (null == value) {
                continue;
            }
            String result = value.toString();
            LogHelper.debugObject(ProviderReposity.class, "" + object.getClass().getSimpleName()
                    + " get: " + columnName + " result: " + result);
            values.put(columnName, result);
        }
    }

    /**
     * Reads each mapped column of the cursor's current row as a string and hands it to
     * Utils.invokeSetter with String.class as the parameter type. The cursor is not moved, so the
     * caller must position it on a row first.
     */
    protected static void readFromCursor(List pairs, Cursor cursor,
            Object object) {
        for (Iterator itor = pairs.iterator(); itor.hasNext();) {
            Pair pair = (Pair) itor.next();
            String columnName = pair.getColumnName();
            String variableName = pair.getVariableName();
            int index = cursor.getColumnIndex(columnName);
            String valus = cursor.getString(index);
            Utils.invokeSetter(object, variableName, valus, String.class);
            LogHelper.debugObject(ProviderReposity.class, "" + object.getClass().getSimpleName()
                    + " set: " + variableName + " valus: "
                    + valus);
        }
    }

    /**
     * Returns true for a null or empty cursor and closes it in that case.
     */
    protected static boolean isEmptyCursor(Cursor cursor) {
        // A cursor with rows is left open and already moved to the first row; callers rely on that
        // and start iterating with isAfterLast without calling moveToFirst again.
        if (cursor == null || !cursor.moveToFirst()
                || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
        return false;
    }

    /**
     * Copies the current weather's time zone into the city row whose id is info.getCityId(). Only
     * saveWeather's insert path calls it, so later weather updates do not refresh this column.
     */
    private void updateTimeZone(Weather info) {
        String timeZone = info.getCurWeather().getTimeZone();
        ContentValues values = new ContentValues();
        values.put("timezone", timeZone);
        Uri uri = ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI,
                info.getCityId());
        mContext.getContentResolver().update(uri, values, null, null);
        LogHelper.infoObject(this, "save timezone into city table");
    }

    /**
     * Writes every non-null mapped City property as a new row in the city table.
     */
    private void insertCity(City city) {
        ContentValues values = new ContentValues();
        writeToValues(cityPairs, values, city);
        mContext.getContentResolver().insert(WeatherTable.CityTable.CONTENT_URI, values);
    }

    /**
     * Nothing is written when the current weather's city id is -1. Otherwise one insert per
     * forecast day and one for current weather go into a single batch, in that order.
     */
    private void insertWeather(Weather info) {
        int cityId = info.getCurWeather().getCityId();
        if (cityId != -1) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            List data = info.getForecastWeather();
            Iterator iterator = data.iterator();
            while (iterator.hasNext()) {
                Weather.ForecastDayWeather forecastInfo = (Weather.ForecastDayWeather) iterator
                        .next();
                ContentValues values = new ContentValues();
                writeToValues(forecastPairs, values, forecastInfo);
                // temp_type is always written as 1 here and in updateWeather; queryWeather reads
                // it back into Weather.setTempType.
                values.put("temp_type", 1);
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(WeatherTable.ForecastTable.CONTENT_URI);
                builder.withValues(values);
                operations.add(builder.build());
            }

            ContentValues values = new ContentValues();
            Weather.CurrentWeather current = info.getCurWeather();
            writeToValues(currentPairs, values, current);
            values.put("temp_type", 1);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newInsert(WeatherTable.CurrentTable.CONTENT_URI);
            builder.withValues(values);
            operations.add(builder.build());
            // Failures are only logged and not rethrown, so the caller cannot tell whether the
            // rows were stored.
            try {
                mContext.getContentResolver().applyBatch(WeatherTable.AUTHORITY, operations);
            } catch (android.os.RemoteException ex) {
                LogHelper.errorObject(this, String.format("%s: %s", ex.toString(),
                        ex.getMessage()));
            } catch (OperationApplicationException e) {
                LogHelper.errorObject(this, String.format("%s: %s", e.toString(),
                        e.getMessage()));
            }
        }
    }

    /**
     * Updates the row addressed by the city id; because null properties are skipped, only non-null
     * fields overwrite stored values.
     */
    private void updateCity(City city) {
        Uri uri = ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI,
                city.getCityId());
        ContentValues values = new ContentValues();
        writeToValues(cityPairs, values, city);
        mContext.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Pairs existing forecast rows, in cursor order, with the forecast list by position, then
     * updates the current row and broadcasts the change. With 5 stored rows and 3 forecasts only
     * the first 3 rows change; with 3 rows and 5 forecasts the last 2 forecasts are dropped.
     */
    private void updateWeather(Weather info) {
        LogHelper.debugObject(this, "updateWeather");
        int cityId = info.getCurWeather().getCityId();
        if (cityId != -1) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            List list = info.getForecastWeather();
            Uri forecastUri = ContentUris
                    .withAppendedId(WeatherTable.ForecastTable.CONTENT_URI, cityId);

            Cursor cursor = mContext.getContentResolver().query(forecastUri,
                    null, null, null, null);
            // With no forecast rows for the city the method returns here, so the current row is
            // not updated and no broadcast is sent.
            if (isEmptyCursor(cursor)) {
                return;
            }

            try {
                int idColumn = cursor
                        .getColumnIndex("_id");
                // The index i walks the forecast list while the cursor walks the rows; the loop
                // ends when either runs out.
                for (int i = 0; !cursor.isAfterLast(); i++) {
                    int rowId = cursor.getInt(idColumn);
                    // Each update targets a single row by its _id under the "raw" path, while
                    // forecastUri above selects by city id.
                    Uri uri = ContentUris
                            .withAppendedId(Uri.withAppendedPath(WeatherTable.ForecastTable.CONTENT_URI, "raw"),
                                    rowId);
                    // Stops once every forecast has been paired, even if rows remain; those rows
                    // keep their old values.
                    if (i == list.size()) {
                        break;
                    }
                    Weather.ForecastDayWeather forecast = (Weather.ForecastDayWeather) list.get(i);
                    ContentValues values = new ContentValues();
                    writeToValues(forecastPairs, values, forecast);
                    values.put("temp_type", 1);
                    LogHelper.debugObject(this, "rowId = " + rowId + "i = " + i);
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newUpdate(uri);
                    builder.withValues(values);
                    operations.add(builder.build());
                    // Advancing the cursor here is what makes isAfterLast end the loop when rows
                    // run out first.
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Current weather has one row per city, so it is addressed by city id rather than by
            // row id.
            Uri currentUri = ContentUris.withAppendedId(
                    WeatherTable.CurrentTable.CONTENT_URI, cityId);
            ContentValues values = new ContentValues();
            Weather.CurrentWeather current = info.getCurWeather();
            writeToValues(currentPairs, values, current);
            values.put("temp_type", 1);
            ContentProviderOperation.Builder builder = ContentProviderOperation
                    .newUpdate(currentUri);
            builder.withValues(values);
            operations.add(builder.build());
            try {
                mContext.getContentResolver().applyBatch(WeatherTable.AUTHORITY, operations);
                LogHelper.debugObject(this, "update weather apply batch finished");
            } catch (android.os.RemoteException ex) {
                LogHelper.errorObject(this, String.format("%s: %s", ex.toString(),
                        ex.getMessage()));
            } catch (OperationApplicationException e) {
                LogHelper.errorObject(this, String.format("%s: %s", e.toString(),
                        e.getMessage()));
            }

            // The broadcast carries an ArrayList holding the one Integer city id under "citylist".
            // It is sent even when the batch failed, since those exceptions are only logged.
            ArrayList cities = new ArrayList();
            cities.add(cityId);
            Intent intent = new Intent(WeatherTable.Intents.WEATHER_CHANGED);
            intent.putExtra("citylist", cities);
            mContext.sendBroadcast(intent);
            LogHelper.infoObject(this, "send weather Changed Broadcast, "
                    + "update weather info.");
        }
    }

    /**
     * Returns true when a city row with this id exists and false when none does.
     */
    private boolean isCityStored(City city) {
        Uri uri = ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI,
                city.getCityId());
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri,
                    new String[] {
                        "city_id"
                    }, null, null, null);
            // An empty cursor is already closed by isEmptyCursor; the finally block still closes
            // whatever cursor was opened.
            if (isEmptyCursor(cursor)) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decides insert versus update by looking only in the current table for the current weather's
     * city id; forecast rows are not checked.
     */
    private boolean isWeatherStored(Weather info) {
        Uri uri = ContentUris.withAppendedId(WeatherTable.CurrentTable.CONTENT_URI,
                info.getCurWeather().getCityId());
        Cursor cursor = null;

        try {
            cursor = mContext.getContentResolver().query(uri,
                    new String[] {
                        "city_id"
                    }, null, null, null);
            if (isEmptyCursor(cursor)) {
                return false;
            }
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * delete cities info together with their current and forecast weather.
     * @param cities list of City object.
     */
    private void deleteCities(List cities) {
        if (cities == null || cities.isEmpty()) {
            return;
        }

        // Each city costs three separate deletes, not one batch, so a failure partway can leave
        // some of a city's rows behind.
        for (Object object : cities) {
            City city = (City) object;
            int cityId = city.getCityId();
            Uri uri = ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI, cityId);
            mContext.getContentResolver().delete(uri, null, null);

            uri = ContentUris
                    .withAppendedId(WeatherTable.CurrentTable.CONTENT_URI, cityId);
            mContext.getContentResolver().delete(uri, null, null);

            uri = ContentUris.withAppendedId(WeatherTable.ForecastTable.CONTENT_URI,
                    cityId);
            mContext.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * A null city is ignored; otherwise the existence check chooses between insert and update.
     */
    @Override
    public void saveCity(City city) {
        if (city != null) {
            if (!isCityStored(city)) {
                insertCity(city);
            } else {
                updateCity(city);
            }
        }
    }

    /**
     * Deletes run before updates. updateCities only calls update and never insert, so a city in
     * updateCities that is not already stored is not added.
     */
    @Override
    public void replaceCities(List delCities, List updateCities) {
        deleteCities(delCities);
        updateCities(updateCities);
    }

    /**
     * Reads all forecast rows first, then the current row. Either set being empty returns null, so
     * a Weather with only part of its data is never returned.
     */
    @Override
    public Weather queryWeather(int id) {
        Weather info = new Weather();
        Uri forecastUri = ContentUris.withAppendedId(
                WeatherTable.ForecastTable.CONTENT_URI, id);

        Cursor cursor = mContext.getContentResolver().query(forecastUri, null,
                null, null, null);
        // An empty forecast result returns null before the current table is queried.
        if (isEmptyCursor(cursor)) {
            return null;
        }
        try {
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                Weather.ForecastDayWeather forecast = new Weather.ForecastDayWeather();
                readFromCursor(forecastPairs, cursor, forecast);
                // readFromCursor has already passed this column as a string; reading it as an int
                // and calling the int setter fixes the value that is kept.
                int conditionTypeId = cursor
                        .getInt(cursor
                                .getColumnIndex("condition_type_id"));
                forecast.setConditionTypeId(conditionTypeId);
                info.addForecastWeather(forecast);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Uri currentUri = ContentUris.withAppendedId(
                WeatherTable.CurrentTable.CONTENT_URI, id);
        cursor = mContext.getContentResolver().query(currentUri, null, null,
                null, null);
        // Forecasts already collected are discarded when the current row is missing.
        if (isEmptyCursor(cursor)) {
            return null;
        }
        try {
            Weather.CurrentWeather current = info.getCurWeather();
            readFromCursor(currentPairs, cursor, current);
            int conditionTypeId = cursor
                    .getInt(cursor
                            .getColumnIndex("condition_type_id"));
            current.setConditionTypeId(conditionTypeId);
            int tempType = cursor.getInt(cursor
                    .getColumnIndex("temp_type"));
            info.setTempType(tempType);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The Weather's own city id is taken from the city_id column just read into current
        // weather.
        info.setCityId(info.getCurWeather().getCityId());
        LogHelper.debugObject(this, "get weather from database: " + info.getCurWeather().toString());
        return info;
    }

    /**
     * Empty weather, as judged by Weather.isWeatherEmpty, is skipped. New weather is inserted and
     * its time zone copied to the city row; stored weather goes through updateWeather, which
     * leaves the city row untouched.
     */
    @Override
    public void saveWeather(Weather info) {
        if (!Weather.isWeatherEmpty(info)) {
            if (!isWeatherStored(info)) {
                LogHelper.debugObject(this, "saveWeatherInfo:" + info.getCurWeather().toString());
                insertWeather(info);
                updateTimeZone(info);
            } else {
                updateWeather(info);
            }
        }
    }

    /**
     * A null or empty list is ignored; each city is updated one at a time by its id.
     */
    @Override
    public void updateCities(List cities) {
        if (cities == null || cities.isEmpty()) {
            return;
        }

        for (Object object : cities) {
            City city = (City) object;
            updateCity(city);
        }
    }

    /**
     * A table with no rows yields null rather than an empty list. Otherwise each row is read from
     * the first position onward into a new City.
     */
    @Override
    public List queryCities() {
        List<City> list = new ArrayList<City>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(WeatherTable.CityTable.CONTENT_URI,
                    null, null, null, null);
            if (isEmptyCursor(cursor)) {
                return null;
            }
            LogHelper.debugObject(this, "queryCity cursorCount = " + cursor.getCount());
            while (!cursor.isAfterLast()) {
                City city = new City();
                readFromCursor(cityPairs, cursor, city);
                list.add(city);
                cursor.moveToNext();
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Links a property name, used to find the getter or setter, to the column that stores it.
     */
    public static class Pair {
        private final String variableName;
        private final String columnName;

        Pair(String variableName, String columnName) {
            this.variableName = variableName;
            this.columnName = columnName;
        }

        String getVariableName() {
            return variableName;
        }

        String getColumnName() {
            return columnName;
        }
    }
}
