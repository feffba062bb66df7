package com.mediatek.weather.datareposity;

/**
 * Constants of the weather content provider.
 */
public final class WeatherTable {

    /**
     * Authority used in every table URI and in applyBatch. It must match the provider's authority.
     */
    public static final String AUTHORITY = "com.mediatek.weather.datareposity.weathertable";

}
