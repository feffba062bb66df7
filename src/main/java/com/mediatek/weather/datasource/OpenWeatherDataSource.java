package com.mediatek.weather.datasource;

import android.content.Context;

import com.mediatek.weather.Configuration;
import com.mediatek.weather.Utils;
import com.mediatek.weather.Weather;

import java.util.List;
import java.util.Locale;

/**
 * Weather server 1: OpenWeatherMap. Requests carry the app id; weather is asked for in imperial
 * units. The JSON of its answers is described in assets/open_weather.xml and its condition codes
 * in assets/open_weather_conditions.xml.
 */
public class OpenWeatherDataSource extends DataSource {

    private static final String APPID = "YOUR_OPENWEATHER_APP_ID";
    private static final String DEFAULT_URL = "https://api.openweathermap.org";

    private static OpenWeatherDataSource sInstance;

    private OpenWeatherDataSource(Context context) {
        super(context);
        request = new HttpDataRequest(null);
    }

    public static synchronized OpenWeatherDataSource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OpenWeatherDataSource(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Gives the url of path with the query, the language and the app id appended.
     */
    private String prepare(String path, String query, Locale locale) throws DataSourceException {
        loadConfig("open_weather.xml", "open_weather_conditions.xml");
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return Configuration.getInstance().getServerUrl(DEFAULT_URL) + path + query + "&lang="
                + Utils.normalizeLanguageCode(locale.getLanguage()) + "&appid=" + APPID;
    }

    @Override
    public List loadWeatherList(String cityName, Locale locale) throws DataSourceException {
        return fillCities(openJson(prepare("/data/2.5/find", "?type=like&q=" + encode(cityName),
                locale)));
    }

    @Override
    public Weather loadWeather(int id) throws DataSourceException {
        String url = prepare("/data/2.5/onecall", "?id=" + id + "&units=imperial", null);
        return fillWeather(id, openJson(url));
    }
}
