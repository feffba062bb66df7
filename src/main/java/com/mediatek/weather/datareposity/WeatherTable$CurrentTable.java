package com.mediatek.weather.datareposity;

import android.net.Uri;

/**
 * It stores the current weather information for the current weather table.
 */
public final class WeatherTable$CurrentTable extends WeatherTable$ForecastTable {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
                + WeatherTable.AUTHORITY + "/current");
}
