package com.mediatek.weather.datareposity;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants of the weather content provider.
 */
public final class WeatherTable {

    /**
     * Authority used in every table URI and in applyBatch. It must match the provider's authority.
     */
    public static final String AUTHORITY = "com.mediatek.weather.datareposity.weathertable";

    /**
     * Appending a city id to CONTENT_URI addresses that city's row.
     */
    public static class CityTable implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                    + WeatherTable.AUTHORITY + "/city");
    }

    /**
     * Forecast weather information table.
     */
    public static class ForecastTable implements BaseColumns {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                    + WeatherTable.AUTHORITY + "/forecast");
    }

    /**
     * It stores the current weather information for the current weather table.
     */
    public static final class CurrentTable extends ForecastTable {

        /**
         * The content:// style URL for this table.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://"
                    + WeatherTable.AUTHORITY + "/current");
    }

    /**
     * The intents that the weather repository uses.
     */
    public static final class Intents {

        /**
         * The weather information of some cities has been changed.
         */
        public static final String WEATHER_CHANGED = "com.weather.action.WEATHER_CHANGED";
    }
}
