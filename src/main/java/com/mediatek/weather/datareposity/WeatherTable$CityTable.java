package com.mediatek.weather.datareposity;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Appending a city id to CONTENT_URI addresses that city's row.
 */
public class WeatherTable$CityTable implements BaseColumns {

    /**
     * The content:// style URL for this table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://"
                + WeatherTable.AUTHORITY + "/city");
}
