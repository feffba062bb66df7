package com.mediatek.weather.datasource;

import android.content.Context;

import com.mediatek.weather.Configuration;
import com.mediatek.weather.TimeStampHttpOAuthConsumer;
import com.mediatek.weather.Utils;
import com.mediatek.weather.Weather;

import java.util.List;
import java.util.Locale;

/**
 * Weather server 0, the default: Yahoo's weather service. Requests are signed with OAuth and carry
 * the device id and the language. The JSON of its answers is described in
 * assets/mobile_yahoo.xml and its condition codes in assets/mobile_yahoo_conditions.xml.
 */
public class MobileYahooDataSource extends DataSource {

    private static final String CONSUMER_KEY = "YOUR_YAHOO_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_YAHOO_CONSUMER_SECRET";
    private static final String DEFAULT_URL = "https://weather-ydn-yql.media.yahoo.com";

    private static MobileYahooDataSource sInstance;

    private MobileYahooDataSource(Context context) {
        super(context);
    }

    public static synchronized MobileYahooDataSource getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MobileYahooDataSource(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Builds the signed request and the url of path with the query, the device id and the
     * language appended.
     */
    private String prepare(String path, String query, Locale locale) throws DataSourceException {
        loadConfig("mobile_yahoo.xml", "mobile_yahoo_conditions.xml");
        if (locale == null) {
            locale = Locale.getDefault();
        }
        request = new HttpDataRequest(new TimeStampHttpOAuthConsumer(CONSUMER_KEY,
                CONSUMER_SECRET, System.currentTimeMillis() / 1000L));
        return Configuration.getInstance().getServerUrl(DEFAULT_URL) + path + query
                + "&device=" + encode(Configuration.getInstance().getUUID())
                + "&lang=" + Utils.normalizeLanguageCode(locale.getLanguage()) + "&format=json";
    }

    @Override
    public List loadWeatherList(String cityName, Locale locale) throws DataSourceException {
        return fillCities(openJson(prepare("/v1/cities", "?q=" + encode(cityName), locale)));
    }

    @Override
    public Weather loadWeather(int id) throws DataSourceException {
        String url = prepare("/forecastrss", "?woeid=" + id + "&u=f", null);
        return fillWeather(id, openJson(url));
    }
}
