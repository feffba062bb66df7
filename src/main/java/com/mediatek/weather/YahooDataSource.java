/*
 * Fetches weather for a city from remote HTTP services and turns the responses into the app's
 * weather objects. getCity sends a name and locale to a place-lookup service and parses the JSON
 * reply into a City holding a numeric place id and a display name. getCurrentWeather and
 * getForecastWeather later put that id into the forecast-feed URL. Both download RSS XML through
 * sendHttpRequest and walk it with a pull parser: they check the language, unit and link, read
 * temperatures and, for forecasts, fill up to four days whose condition codes go through the
 * static code table. The unit requested in each URL comes from the tempType field, so setTempType
 * must be called before a fetch to change units, and each request of one instance goes through the
 * same DefaultHttpClient.
 */
package com.mediatek.weather;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class YahooDataSource implements WeatherDataSource {

    /**
     * Sent only by getCity, as the appid query parameter of the place lookup.
     */
    private static final String APPID =
            "YOUR_YAHOO_APP_ID";
    private static final String TAG = "WeatherProvider";

    /**
     * Ends with an open parenthesis; getCity appends the encoded name and then closes it with ")?"
     * before adding the query parameters.
     */
    private static final String WOEID_URL = "http://where.yahooapis.com/v1/places.q(";
    /**
     * Ends in "w=" so the numeric place id can be appended directly, followed by "&u=" and a
     * single unit letter.
     */
    private static final String WEATHER_URL = "http://weather.yahooapis.com/forecastrss?w=";
  
    private static boolean DEBUG = false;

    /**
     * Created once per instance and reused by every call to sendHttpRequest, so all lookups and
     * weather fetches of this object go through the same client.
     */
    private DefaultHttpClient client = new DefaultHttpClient();

    /**
     * Handed out unchanged by getService; its temperature type stays Celsius even after
     * setTempType changes tempType, because nothing here updates it.
     */
    private WeatherService weatherService = new WeatherService("Yahoo! Weather", 1,
            "http://weather.yahoo.com/", TemperatureType.Celsius);
    
    /**
     * Starts as Celsius and changes only through setTempType. It picks the u= letter in both
     * weather URLs and the unit the units check expects.
     */
    private TemperatureType tempType = TemperatureType.Celsius;

    /**
     * Keyed by the integer from a forecast element's code attribute, and read only by
     * getForecastWeather. Several codes share one condition, for example 26 through 30 all give
     * Cloudy. A code that is not a key makes get return null, and that null is passed on as the
     * day's condition.
     */
    private static HashMap<Integer, Weather.WeatherCondition> weatherConditionMap =
            new HashMap<Integer, Weather.WeatherCondition>();
    static {
        weatherConditionMap.put(0, Weather.WeatherCondition.Tornado);
        weatherConditionMap.put(1, Weather.WeatherCondition.SuperDownpour);
        weatherConditionMap.put(2, Weather.WeatherCondition.Hurricane);
        weatherConditionMap.put(3, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(4, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(5, Weather.WeatherCondition.Sleet);
        weatherConditionMap.put(6, Weather.WeatherCondition.Sleet);
        weatherConditionMap.put(7, Weather.WeatherCondition.Sleet);
        weatherConditionMap.put(8, Weather.WeatherCondition.Drizzle);
        weatherConditionMap.put(9, Weather.WeatherCondition.Drizzle);
        weatherConditionMap.put(10, Weather.WeatherCondition.Rain);
        weatherConditionMap.put(11, Weather.WeatherCondition.Shower);
        weatherConditionMap.put(12, Weather.WeatherCondition.Shower);
        weatherConditionMap.put(13, Weather.WeatherCondition.HeavySnow);
        weatherConditionMap.put(14, Weather.WeatherCondition.SnowShowers);
        weatherConditionMap.put(15, Weather.WeatherCondition.HeavySnow);
        weatherConditionMap.put(16, Weather.WeatherCondition.Snow);
        weatherConditionMap.put(17, Weather.WeatherCondition.ThunderstormHail);
        weatherConditionMap.put(18, Weather.WeatherCondition.Sleet);
        weatherConditionMap.put(19, Weather.WeatherCondition.Dust);
        weatherConditionMap.put(20, Weather.WeatherCondition.Fog);
        weatherConditionMap.put(21, Weather.WeatherCondition.Hail);
        weatherConditionMap.put(22, Weather.WeatherCondition.Hail);
        weatherConditionMap.put(23, Weather.WeatherCondition.Windy);
        weatherConditionMap.put(24, Weather.WeatherCondition.Windy);
        weatherConditionMap.put(25, Weather.WeatherCondition.FreezingRain);
        weatherConditionMap.put(26, Weather.WeatherCondition.Cloudy);
        weatherConditionMap.put(27, Weather.WeatherCondition.Cloudy);
        weatherConditionMap.put(28, Weather.WeatherCondition.Cloudy);
        weatherConditionMap.put(29, Weather.WeatherCondition.Cloudy);
        weatherConditionMap.put(30, Weather.WeatherCondition.Cloudy);
        weatherConditionMap.put(31, Weather.WeatherCondition.Sunny);
        weatherConditionMap.put(32, Weather.WeatherCondition.Sunny);
        weatherConditionMap.put(33, Weather.WeatherCondition.Sunny);
        weatherConditionMap.put(34, Weather.WeatherCondition.Sunny);
        weatherConditionMap.put(35, Weather.WeatherCondition.ThunderstormHail);
        weatherConditionMap.put(36, Weather.WeatherCondition.Sunny);
        weatherConditionMap.put(37, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(38, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(39, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(40, Weather.WeatherCondition.Shower);
        weatherConditionMap.put(41, Weather.WeatherCondition.HeavySnow);
        weatherConditionMap.put(42, Weather.WeatherCondition.SnowShowers);
        weatherConditionMap.put(43, Weather.WeatherCondition.HeavySnow);
        weatherConditionMap.put(44, Weather.WeatherCondition.Cloudy);
        weatherConditionMap.put(45, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(46, Weather.WeatherCondition.SnowShowers);
        weatherConditionMap.put(47, Weather.WeatherCondition.ThunderyShower);
        weatherConditionMap.put(3200, Weather.WeatherCondition.ThunderyShower);
    }

    public City[] getCityList(Context c) {
        return null;
    }

    /**
     * The type argument is not read; the unit in the request comes from the tempType field, which
     * only setTempType changes.
     */
    public CurrentWeather getCurrentWeather(City city, TemperatureType type)
            throws WeatherDataSourceException {
        return getCurrentWeather(city);
    }

    /**
     * Builds the feed URL from the city's id and the current unit, so id 12345 in Celsius gives
     * WEATHER_URL + "12345&u=c". It then downloads the body and walks its XML, and only the temp
     * attribute of the condition element ends up in the result. Parser and number failures are
     * rethrown with the city name and the raw body in the message, and URI and I/O failures are
     * wrapped as they are.
     */
    public CurrentWeather getCurrentWeather(City city)
            throws WeatherDataSourceException {
        CurrentWeather currentWeather = new CurrentWeather();
        String data = null;
        try {
            int woeid = city.getID();
            StringBuilder sb = new StringBuilder();
            sb.append(WEATHER_URL);
            sb.append(woeid).append("&u=");
            if (tempType == TemperatureType.Celsius) sb.append('c');
            else sb.append('f');
           
            String url = sb.toString(); 
            data = sendHttpRequest(url);
            // A case-sensitive substring search over the whole body, so the word "Error" anywhere,
            // even inside ordinary text, aborts the update before any parsing.
            if (data.indexOf("Error") != -1) {
                throw new WeatherDataSourceException("Yahoo Weather update failed");
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespaces on, getName returns the local name, so a prefixed element such as
            // yweather:condition still compares equal to "condition" below.
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));

            int eventType = xpp.getEventType();
            currentWeather.setCity(city.getName());
            currentWeather.setTempType(tempType);
            currentWeather.setPublishedTime("Not Implemented");
            // Reused for each text read. getTextCharacters writes the start offset into slot 0 and
            // the length into slot 1, and the string is cut from the returned buffer with them.
            int[] holderForStartAndLength = new int[2];
            while (eventType != XmlPullParser.END_DOCUMENT) {
                
                // getName is null for text and other non-tag events; it is only dereferenced
                // inside the START_TAG branch.
                String thisTag = xpp.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (thisTag.equalsIgnoreCase("language")) {
                        // Moves onto the element's text. Because eventType is reassigned here, the
                        // next() at the bottom of the loop then steps past that text rather than
                        // re-reading it.
                        eventType = xpp.next();
                        if (eventType != XmlPullParser.TEXT) {
                            Log.w("Weather", "lauguage is not corret" + data);
                            
                        }
 
                        char[] ch = xpp.getTextCharacters(holderForStartAndLength);
                        int start = holderForStartAndLength[0];
                        int length = holderForStartAndLength[1];
                        String lang = new String(ch, start, length);
                        // A mismatch is only logged; parsing continues and the result is still
                        // returned.
                        if (!lang.equalsIgnoreCase("en-us")) {
                            Log.w("Weather", "lauguage is not corret" + lang);
                            
                        }
                       
                    } else if (thisTag.equalsIgnoreCase("units")) {
                        // Each attribute value is lowercased first, so "C" and "c" both match. A
                        // unit that differs from tempType is logged and parsing goes on.
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            value = value.toLowerCase();
                            if (name.equalsIgnoreCase("temperature")) {
                                // check unit is correct
                                if (!(tempType == TemperatureType.Celsius
                                        && value.equals("c"))
                                        && !(tempType == TemperatureType.Fahrenheit
                                        && value.equals("f"))) {
                                    Log.w("Weather", "weather unit is not correct " + data);
                                }
                            }
                        }
                    }
                    // This opens a new if chain after the language and units tests, but because
                    // the tag names differ, at most one branch runs for any tag.
                    if (thisTag.equalsIgnoreCase("link")) {
                        eventType = xpp.next();
                        if (eventType != XmlPullParser.TEXT) {
                            Log.w("Weather", "link is not corret" + data);
                            
                        }
                       
                        char[] ch = xpp.getTextCharacters(holderForStartAndLength);
                        int start = holderForStartAndLength[0];
                        int length = holderForStartAndLength[1];
                        String link = new String(ch, start, length);
                        // Only logs; the link text is not stored anywhere.
                        if (!link.startsWith("http://")) {
                            Log.w("Weather", "link url format is not correct" + url);
                            
                        }
                        
                    } else if (thisTag.equalsIgnoreCase("condition")) {
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            // Parsed in base 10; a non-numeric value throws NumberFormatException,
                            // which the catch below turns into a WeatherDataSourceException naming
                            // the city.
                            if (name.equalsIgnoreCase("temp")) {
                               int temp = Integer.parseInt(value, 10);
                               currentWeather.setTemp(temp);
                            }
                            if (name.equalsIgnoreCase("code")) {
                                int code = Integer.parseInt(value, 10);
                            }
                        }
                    } else if (thisTag.equalsIgnoreCase("forecast")) {
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (name.equalsIgnoreCase("low")) {
                                int temp = Integer.parseInt(value, 10);
                            }
                            if (name.equalsIgnoreCase("high")) {
                                int temp = Integer.parseInt(value, 10);
                            }
                            if (name.equalsIgnoreCase("code")) {
                                int code = Integer.parseInt(value, 10);
                            }
                        }
                    }
                }
                // Advances to the next event, which also moves past any text already read by the
                // language or link branches.
                eventType = xpp.next();
            }
            
            return currentWeather;
            
        } catch (XmlPullParserException e) {
            throw new WeatherDataSourceException("xml parser exception "
                    + city.getName() + "  " + data);
        } catch (NumberFormatException e) {
            throw new WeatherDataSourceException("parse number exception "
                    + city.getName() + "  " + data);
        } catch (URISyntaxException e) {
            throw new WeatherDataSourceException(e);
        } catch (IOException e) {
            throw new WeatherDataSourceException(e);
        }
   
    }

    /**
     * Uses the same URL, error check and parse walk as getCurrentWeather, but stores the low, high
     * and condition of each forecast element into the returned ForecastWeather. Failures are
     * wrapped the same way, with the city name and raw body in the parser and number messages.
     */
    public ForecastWeather getForecastWeather(City city)
            throws WeatherDataSourceException {
        ForecastWeather forecastWeather = new ForecastWeather();
        forecastWeather.setCity(city.getName());
        forecastWeather.setTempType(tempType);
        forecastWeather.setProviderLogo(1);
        forecastWeather.setMoreWeatherUrl("http://weather.yahoo.com/");
        
        // Four slots are created before parsing, so setDays always receives a full array; a slot
        // no forecast element reaches keeps the defaults of a fresh ForecastDayWeather.
        ForecastDayWeather[] dayWeathers = new ForecastDayWeather[4];
        for (int i = 0; i < 4; i++) {
            dayWeathers[i] = new ForecastDayWeather();
        }
        forecastWeather.setDays(dayWeathers);
        
        // Counts filled slots. With the guard on the forecast branch, a feed with five forecast
        // elements fills slots 0 to 3 and drops the fifth, while a feed with two leaves slots 2
        // and 3 at their defaults.
        int nDayIndex = 0;
        CurrentWeather currentWeather = new CurrentWeather();
        String data = null;
        try {
            int woeid = city.getID();
            StringBuilder sb = new StringBuilder();
            sb.append(WEATHER_URL);
            sb.append(woeid).append("&u=");
            if (tempType == TemperatureType.Celsius) sb.append('c');
            else sb.append('f');
           
            String url = sb.toString(); 
            data = sendHttpRequest(url);
            // Same substring test as in getCurrentWeather: the word "Error" anywhere in the body
            // aborts before parsing.
            if (data.indexOf("Error") != -1) {
                throw new WeatherDataSourceException("Yahoo Weather update failed");
            }
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(data));

            int eventType = xpp.getEventType();
            currentWeather.setCity(city.getName());
            currentWeather.setTempType(tempType);
            currentWeather.setPublishedTime("Not Implemented");
            int[] holderForStartAndLength = new int[2];
            while (eventType != XmlPullParser.END_DOCUMENT) {
                
                String thisTag = xpp.getName();

                if (eventType == XmlPullParser.START_TAG) {
                    if (thisTag.equalsIgnoreCase("language")) {
                        eventType = xpp.next();
                        if (eventType != XmlPullParser.TEXT) {
                            Log.w("Weather", "lauguage is not corret" + data);
                            
                        }
 
                        char[] ch = xpp.getTextCharacters(holderForStartAndLength);
                        int start = holderForStartAndLength[0];
                        int length = holderForStartAndLength[1];
                        String lang = new String(ch, start, length);
                        if (!lang.equalsIgnoreCase("en-us")) {
                            Log.w("Weather", "lauguage is not corret" + lang);
                            
                        }
                       
                    } else if (thisTag.equalsIgnoreCase("units")) {
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            value = value.toLowerCase();
                            if (name.equalsIgnoreCase("temperature")) {
                                // check unit is correct
                                if (!(tempType == TemperatureType.Celsius
                                        && value.equals("c"))
                                        && !(tempType == TemperatureType.Fahrenheit
                                        && value.equals("f"))) {
                                    Log.w("Weather", "weather unit is not correct " + data);
                                }
                            }
                        }
                    }
                    if (thisTag.equalsIgnoreCase("link")) {
                        eventType = xpp.next();
                        if (eventType != XmlPullParser.TEXT) {
                            Log.w("Weather", "link is not corret" + data);
                            
                        }
                       
                        char[] ch = xpp.getTextCharacters(holderForStartAndLength);
                        int start = holderForStartAndLength[0];
                        int length = holderForStartAndLength[1];
                        String link = new String(ch, start, length);
                        if (!link.startsWith("http://")) {
                            Log.w("Weather", "link url format is not correct" + url);
                            
                        }
                        
                    } else if (thisTag.equalsIgnoreCase("condition")) {
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (name.equalsIgnoreCase("temp")) {
                                int temp = Integer.parseInt(value, 10);
                                currentWeather.setTemp(temp);
                            }
                            if (name.equalsIgnoreCase("code")) {
                                int code = Integer.parseInt(value, 10);
                            }
                        }
                    } else if (thisTag.equalsIgnoreCase("forecast")
                            && nDayIndex < dayWeathers.length) {
                        // Post-increment: the current slot is filled and the index moves on, so
                        // forecast elements land in document order.
                        ForecastDayWeather dayWeather = dayWeathers[nDayIndex++];
                        int n = xpp.getAttributeCount();
                        for (int i = 0; i < n; i++) {
                            String name = xpp.getAttributeName(i);
                            String value = xpp.getAttributeValue(i);
                            if (name.equalsIgnoreCase("low")) {
                                int temp = Integer.parseInt(value, 10);
                                // Read in the unit requested through the u= parameter, which the
                                // units check above compares with tempType.
                                dayWeather.setTempLow(temp);
                            }
                            if (name.equalsIgnoreCase("high")) {
                                int temp = Integer.parseInt(value, 10);
                                dayWeather.setTempHigh(temp);
                            }
                            if (name.equalsIgnoreCase("code")) {
                                int code = Integer.parseInt(value, 10);
                                // Each forecast element carries one code, so the same condition is
                                // stored for day and night; an unmapped code stores null in both.
                                dayWeather.setDayTime(weatherConditionMap.get(code));
                                dayWeather.setNight(weatherConditionMap.get(code));
                            }
                        }
                    }
                }
                eventType = xpp.next();
            }
            
            return forecastWeather;
            
        } catch (XmlPullParserException e) {
            throw new WeatherDataSourceException("xml parser exception "
                    + city.getName() + "  " + data);
        } catch (NumberFormatException e) {
            throw new WeatherDataSourceException("parse number exception "
                    + city.getName() + "  " + data);
        } catch (URISyntaxException e) {
            throw new WeatherDataSourceException(e);
        } catch (IOException e) {
            throw new WeatherDataSourceException(e);
        }
    }

    
    /**
     * Like the current-weather overload, the type argument is not read and tempType decides the
     * unit.
     */
    @Override
	public ForecastWeather getForecastWeather(City city, TemperatureType type)
			throws WeatherDataSourceException {
		return getForecastWeather(city);
		
	}

	public WeatherService getService() {
        return weatherService;
    }

    /**
     * Affects only requests made after this call; weatherService keeps its own Celsius setting.
     */
    public void setTempType(TemperatureType type) {
        tempType = type;
    }
    
	public boolean supportOffLineCityList() {
		return false;
	}

	/**
	 * Looks up a place by name and returns the first match as a City with its numeric id and a
	 * display name. A missing places object, a missing place array or an empty array all raise
	 * JSONException and become "data format corrupted". A non-numeric id becomes the number-parse
	 * exception, and URI and I/O failures are wrapped as they are.
	 */
	public City getCity(String name, Locale locale)
            throws WeatherDataSourceException {
        String data = null;
        try {
            // A null locale falls back to the device default, and only its language code is sent,
            // so Locale.US sends "en".
            if (locale == null) locale = Locale.getDefault();
            String lang = locale.getLanguage();
            StringBuilder sb = new StringBuilder();
            sb.append(WOEID_URL);
            // name goes into the URL percent-encoded. For example, "Paris" with locale French gives
            // WOEID_URL + "Paris)?appid=" + APPID + "&lang=fr&format=json", and "New York" gives
            // "New%20York".
            sb.append(Uri.encode(name)).append(")?");
            sb.append("appid=").append(APPID);
            sb.append("&lang=").append(lang);
            sb.append("&format=json");
            String url = sb.toString();
            data = sendHttpRequest(url);
            // The reply must have the shape places.place[0]; getJSONObject and getJSONArray throw
            // JSONException for a missing key, and getJSONObject(0) throws for an empty array.
            JSONObject dataObject = new JSONObject(data);
            dataObject = dataObject.getJSONObject("places");
            JSONArray array = dataObject.getJSONArray("place");
            JSONObject jsonCity = array.getJSONObject(0);
            City city = new City();
            // The id arrives as a string and is parsed in base 10; it is what the weather methods
            // later append after WEATHER_URL.
            city.mID = Integer.parseInt(jsonCity.getString("woeid"), 10);
            // optString gives "" for an absent key, so an absent or empty value moves on to the
            // next key. The fallback order is locality2, locality1, admin3, admin2.
            String cityName = jsonCity.optString("locality2");
            if (cityName == null || cityName.equals("")) {
                cityName = jsonCity.optString("locality1");
            }
            if (cityName == null || cityName.equals("")) {
                cityName = jsonCity.optString("admin3");
            }
            if (cityName == null || cityName.equals("")) {
                cityName = jsonCity.optString("admin2");
            }
            // When all four fields are empty the miss is only logged; the City is still returned
            // with an empty name and the parsed id.
            if (cityName == null || cityName.equals("")) {
                Log.w(TAG, "could not find the city from yahoo for " + name + "\n" + data);
            }   
            city.mName = cityName;
            return city;
        } catch (JSONException e) {
            throw new WeatherDataSourceException("data format corrupted" + name + "  " + data);
        } catch (NumberFormatException e) {
            throw new WeatherDataSourceException("parse number exception " + name + "  " + data);
        } catch (URISyntaxException e) {
            throw new WeatherDataSourceException(e);
        } catch (IOException e) {
            throw new WeatherDataSourceException(e);
        }
    }

    /**
     * Issues a GET and returns the whole response body as text. new URI throws URISyntaxException
     * for a malformed string, and network failures surface as IOException. The body is read
     * whatever the HTTP status, so callers judge success from the text itself.
     */
    String sendHttpRequest(String url) throws IOException, URISyntaxException {
        BufferedReader in = null;

        try {
            HttpGet request = new HttpGet();
            request.setURI(new URI(url));
            HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
      
            StringBuilder sb = new StringBuilder("");
            String line;
            // Lines are rejoined with the platform separator, so original line endings are
            // replaced and the last line also gets one; "a\r\nb" comes back as "a" + NL + "b" +
            // NL.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            // Closing here and again in finally is harmless, since a second close on a
            // BufferedReader does nothing; the finally matters when readLine or execute throws.
            in.close();
            return sb.toString();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // A failed close is only logged, so it neither replaces an exception already
                    // in flight nor discards a body that was fully read.
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }
    }

	@Override
	public List<City> getCityByName(String city, Locale locale)
			throws WeatherDataSourceException {
		return null;
	}
}
