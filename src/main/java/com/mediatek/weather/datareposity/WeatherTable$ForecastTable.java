package com.mediatek.weather.datareposity;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Forecast weather information table.
 */
public class WeatherTable$ForecastTable implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
                + WeatherTable.AUTHORITY + "/forecast");
}
