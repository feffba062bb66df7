/*
 * Checks the weather content provider through the WeatherTable URIs and through ProviderReposity,
 * using the app, helpers and city constants of WeatherTestBase. Rows are inserted in Fahrenheit
 * (temp_type 1) and read back converted to Celsius while the Configuration temperature type is 0.
 * Other tests show that current weather needs a city row, that an item URI keeps a caller's
 * selection, that the default cities come from the config package, and that a version 4 database
 * is upgraded.
 */
package com.mediatek.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mediatek.weather.datareposity.ProviderReposity;
import com.mediatek.weather.datareposity.WeatherTable;

import org.junit.Test;

import java.util.List;

/**
 * The provider's storage through the WeatherTable URIs, its default cities and its upgrade.
 */
public class ProviderTest extends WeatherTestBase {

    /**
     * Builds a Fahrenheit row (temp_type 1) for cityId with current 50, low 32 and the given high;
     * forecast inserts reuse it without temp_current.
     */
    private ContentValues current(int cityId, double high) {
        ContentValues values = new ContentValues();
        values.put("city_id", cityId);
        values.put("temp_current", 50.0);
        values.put("temp_high", high);
        values.put("temp_low", 32.0);
        values.put("temp_type", 1);
        values.put("condition_type_id", 3);
        return values;
    }

    /**
     * Moves to the first row so the getters read row 0; on an empty result the callers check only
     * getCount.
     */
    private Cursor query(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void storesRowsAndReadsTemperaturesInTheSetType() {
        ContentResolver resolver = app.getContentResolver();
        insertCity(615702, "Paris", 2);
        Uri paris = ContentUris.withAppendedId(WeatherTable.CurrentTable.CONTENT_URI, 615702);
        resolver.insert(WeatherTable.CurrentTable.CONTENT_URI, current(615702, 68.0));
        ContentValues forecast = current(615702, 77.0);
        forecast.remove("temp_current");
        resolver.insert(WeatherTable.ForecastTable.CONTENT_URI, forecast);

        // Stored in Fahrenheit; read in Celsius while the setting is 0, as it is stored at 1.
        Cursor cursor = query(paris);
        // Worked conversion (F - 32) * 5 / 9: high 68 gives 20, current 50 gives 10, and the
        // forecast high 77 gives 25; temp_type reads as 0, the setting rather than the stored 1.
        assertEquals(20.0, cursor.getDouble(cursor.getColumnIndex("temp_high")), 0);
        assertEquals(10.0, cursor.getDouble(cursor.getColumnIndex("temp_current")), 0);
        assertEquals(0, cursor.getInt(cursor.getColumnIndex("temp_type")));
        cursor = query(ContentUris.withAppendedId(WeatherTable.ForecastTable.CONTENT_URI, 615702));
        assertEquals(25.0, cursor.getDouble(cursor.getColumnIndex("temp_high")), 0);
        // Once the setting is 1, the same row comes back unconverted as 68.
        Configuration.getInstance().setTempType(1);
        cursor = query(paris);
        assertEquals(68.0, cursor.getDouble(cursor.getColumnIndex("temp_high")), 0);

        // Current weather only for a city in the city table.
        Uri refused = resolver.insert(WeatherTable.CurrentTable.CONTENT_URI, current(1, 50.0));
        // The refusal is a URI with id -1, not an exception, and no row exists for city 1
        // afterwards.
        assertEquals(-1, ContentUris.parseId(refused));
        assertEquals(0, query(ContentUris.withAppendedId(
                WeatherTable.CurrentTable.CONTENT_URI, 1)).getCount());

        ContentValues values = new ContentValues();
        values.put("temp_high", 86.0);
        // The item URI updates one row, and with the setting now at 1 the stored 86 reads back as
        // 86.
        assertEquals(1, resolver.update(paris, values, null, null));
        cursor = query(paris);
        assertEquals(86.0, cursor.getDouble(cursor.getColumnIndex("temp_high")), 0);
        // The current row and then the city row are deleted through their item URIs, one row each.
        assertEquals(1, resolver.delete(paris, null, null));
        assertEquals(0, query(paris).getCount());
        Uri city = ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI, 615702);
        assertEquals(1, resolver.delete(city, null, null));
        assertEquals(0, query(city).getCount());
    }

    @Test
    public void updateOfAnItemUriKeepsItsSelection() {
        ContentResolver resolver = app.getContentResolver();
        insertCity(615702, "Paris", 2);
        resolver.insert(WeatherTable.CurrentTable.CONTENT_URI, current(615702, 68.0));
        for (int day = 1; day <= 2; day++) {
            ContentValues forecast = current(615702, 77.0);
            forecast.remove("temp_current");
            forecast.put("day_of_week", day);
            resolver.insert(WeatherTable.ForecastTable.CONTENT_URI, forecast);
        }
        ContentValues values = new ContentValues();
        values.put("temp_high", 86.0);
        // Only day 2 of the two forecast rows for the city is changed, so the selection is applied
        // together with the id from the URI.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(
                WeatherTable.ForecastTable.CONTENT_URI, 615702), values, "day_of_week=?",
                new String[] {"2"}));
        // The id matches but temp_high=0 matches nothing, so the count is 0.
        assertEquals(0, resolver.update(ContentUris.withAppendedId(
                WeatherTable.CurrentTable.CONTENT_URI, 615702), values, "temp_high=?",
                new String[] {"0"}));
        ContentValues name = new ContentValues();
        name.put("city_name", "Lutetia");
        // position=0 excludes the Paris row here, so no city row is renamed.
        assertEquals(0, resolver.update(ContentUris.withAppendedId(
                WeatherTable.CityTable.CONTENT_URI, 615702), name, "position=?",
                new String[] {"0"}));
    }

    @Test
    public void repositoryRoundTripsWeather() {
        insertCity(615702, "Paris", 2);
        Weather weather = new Weather();
        weather.setCityId(615702);
        weather.setTempType(1);
        weather.getCurWeather().setCityId(615702);
        weather.getCurWeather().setTempHigh("68");
        weather.getCurWeather().setTimeZone("Europe/Paris");
        Weather.ForecastDayWeather day = new Weather.ForecastDayWeather();
        day.setCityId(615702);
        day.setTempLow("50");
        weather.addForecastWeather(day);
        ProviderReposity repository = new ProviderReposity(app);
        // Saved as Fahrenheit with high 68 and forecast low 50, together with the current time
        // zone.
        repository.saveWeather(weather);

        // The read follows the setting (type 0): high 68 comes back as 20 and low 50 as 10.
        Weather read = repository.queryWeather(615702);
        assertEquals(0, read.mTempType);
        assertEquals(20.0, read.getCurWeather().getTempHigh(), 0);
        assertEquals(10.0, ((Weather.ForecastDayWeather) read.getForecastWeather().get(0))
                .getTempLow(), 0);
        // A city with no stored weather gives null, not an empty Weather.
        assertNull(repository.queryWeather(44418));
        // The time zone reaches the city row too.
        Cursor cursor = query(ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI, 615702));
        assertEquals("Europe/Paris", cursor.getString(cursor.getColumnIndex("timezone")));
    }

    @Test
    public void seedsTheDefaultCitiesOfTheConfigPackage() {
        // Nothing was inserted, so the two rows come from the defaults of the config package,
        // Shanghai first at position 0 with lastUpdated -1.
        List cities = new ProviderReposity(app).queryCities();
        assertEquals(2, cities.size());
        City shanghai = (City) cities.get(0);
        assertEquals("Shanghai", shanghai.getCityName());
        assertEquals(SHANGHAI, shanghai.getCityId());
        assertEquals(0, shanghai.getPosition());
        assertEquals(-1, shanghai.getLastUpdated());
        assertEquals("United Kingdom", ((City) cities.get(1)).getCountry());
    }

    @Test
    public void upgradeFromVersion4KeepsCitiesAndRewritesPreferences() {
        // Builds a version 4 Weather.db by hand before the provider opens it, so the first query
        // goes through the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                app.getDatabasePath("Weather.db"), null);
        old.execSQL("CREATE TABLE city (_id INTEGER PRIMARY KEY AUTOINCREMENT,city_id INTEGER,"
                + "city_name TEXT,timezone TEXT,longitude REAL,latitude REAL,position INTEGER);");
        old.execSQL("INSERT INTO city (city_id, city_name, position) VALUES (615702, 'Paris', 0)");
        old.setVersion(4);
        old.close();
        // The old preferences are ints; after the upgrade they read back as strings.
        preferences().edit().putInt("temp_type", 1).putInt("update_fre", 2).commit();

        List cities = new ProviderReposity(app).queryCities();
        // Only the kept Paris row is present, so no default cities are seeded on upgrade.
        assertEquals(1, cities.size());
        assertTrue(cities.contains(new City("Paris", 615702)));
        assertEquals("1", preferences().getString("temp_type", null));
        assertEquals("2", preferences().getString("update_fre", null));
        // Frequency code "2" maps to HOUR_2.
        assertEquals(Configuration.HOUR_2, Configuration.getInstance().getUpdateFrequency());
    }
}
