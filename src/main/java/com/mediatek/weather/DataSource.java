package com.mediatek.weather;

import android.content.Context;

/**
 * To get target data source.
 *
 */
public class DataSource {
    /**
     * Get the weather data source.
     * @param context  Context.
     * @return WeatherDataSource.
     */
    public static WeatherDataSource getDataSource(Context context) {
        // Each call builds a new MobileYahooDataSource; nothing is cached or shared.
        return new MobileYahooDataSource(context);
    }
}
