package com.mediatek.weather.datareposity;

/**
 * The intents that the weather repository uses.
 */
public final class WeatherTable$Intents {

    /**
     * The weather information of some cities has been changed.
     */
    public static final String WEATHER_CHANGED = "com.weather.action.WEATHER_CHANGED";
}
