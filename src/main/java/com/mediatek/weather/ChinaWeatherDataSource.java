/*
 * Supplies weather for Chinese cities by fetching JSON over HTTP and turning it into
 * CurrentWeather and ForecastWeather objects for the WeatherDataSource interface.
 * getCurrentWeather drives the work: it first downloads and parses the four-day forecast and
 * caches it in forecastWeather, then downloads and parses the current conditions. If the current
 * temperature is not a number, it falls back to the first forecast day's low. getForecastWeather
 * only returns that cached forecast, so it must follow a getCurrentWeather call for the same city.
 * Condition text is looked up in a map built from a string-array resource, and the city list is
 * read once from chunked resource arrays and kept.
 */
package com.mediatek.weather;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ChinaWeatherDataSource implements WeatherDataSource {

    private static final boolean DEBUG = false;
    private static final String TAG = "WeatherProvider";

    /**
     * Base addresses; sendHttpRequest appends the city id and ".html" to either one to form the
     * request.
     */
    private static final String foreCastWeatherUrl = "http://m.weather.com.cn/data/";
    private static final String currentWeatherUrl = "http://www.weather.com.cn/data/sk/";

    /**
     * Separator inside a condition string between the daytime part and the night part; a string
     * without it applies to both halves of the day.
     */
    private static char weatherChar = '\u8f6c';
    /**
     * Separator between the two values of a temperature range, used when the night branch rebuilds
     * ranges.
     */
    private static char tempChar = '~';
    /**
     * Marker that follows each number in a temperature range; isDaytime and parseTempature cut the
     * numbers out at its positions.
     */
    private static char celsiusChar = '\u2103';

    /**
     * Condition text to enum value, filled once in the constructor; several different texts map to
     * the same value.
     */
    private final HashMap<String, Weather.WeatherCondition> map = new HashMap<String, Weather.WeatherCondition>();

    /**
     * A single client shared by every request this instance makes.
     */
    private DefaultHttpClient client = new DefaultHttpClient();

    /**
     * Written by getCurrentWeather and read by getForecastWeather and by the fallback in
     * parseCurrentWeatherData; stays null until the first forecast parse succeeds.
     */
    private ForecastWeather forecastWeather;

    /**
     * Result of the first getCityList call, returned unchanged on later calls.
     */
    private City[] cities;

    /**
     * Five name arrays of up to 500 entries each, read in order and parallel with cityIdArrayIds,
     * so a city's name and id share the same array and position.
     */
    private final static int[] cityNameArrayIds = { R.array.china_city_list1, R.array.china_city_list2,
            R.array.china_city_list3, R.array.china_city_list4, R.array.china_city_list5 };

    private final static int[] cityIdArrayIds = { R.array.china_city_id1, R.array.china_city_id2,
            R.array.china_city_id3, R.array.china_city_id4, R.array.china_city_id5 };

    /**
     * Pairs each entry of chinaWeatherType, by position, with a condition, so reordering that
     * resource changes the mapping. The array needs at least 32 entries or this throws
     * ArrayIndexOutOfBoundsException; if two entries hold the same text, the later put wins.
     */
    public ChinaWeatherDataSource(Context context) {
        String[] weatherName = context.getResources().getStringArray(R.array.chinaWeatherType);
        map.put(weatherName[0], Weather.WeatherCondition.Sunny);
        map.put(weatherName[1], Weather.WeatherCondition.Cloudy);
        map.put(weatherName[2], Weather.WeatherCondition.Overcast);
        map.put(weatherName[3], Weather.WeatherCondition.Shower);
        map.put(weatherName[4], Weather.WeatherCondition.ThunderyShower);
        map.put(weatherName[5], Weather.WeatherCondition.ThunderstormHail);
        map.put(weatherName[6], Weather.WeatherCondition.Sleet);
        map.put(weatherName[7], Weather.WeatherCondition.Drizzle);
        map.put(weatherName[8], Weather.WeatherCondition.Rain);
        map.put(weatherName[9], Weather.WeatherCondition.Downpour);
        map.put(weatherName[10], Weather.WeatherCondition.SuperDownpour);
        map.put(weatherName[11], Weather.WeatherCondition.SnowShowers);
        map.put(weatherName[12], Weather.WeatherCondition.Flurries);
        map.put(weatherName[13], Weather.WeatherCondition.Snow);
        map.put(weatherName[14], Weather.WeatherCondition.HeavySnow);
        map.put(weatherName[15], Weather.WeatherCondition.Blizzard);
        map.put(weatherName[16], Weather.WeatherCondition.Fog);
        map.put(weatherName[17], Weather.WeatherCondition.FreezingRain);
        map.put(weatherName[18], Weather.WeatherCondition.SandStorm);
        map.put(weatherName[19], Weather.WeatherCondition.Dust);
        map.put(weatherName[20], Weather.WeatherCondition.Sand);
        map.put(weatherName[21], Weather.WeatherCondition.SuperDownpour);
        map.put(weatherName[22], Weather.WeatherCondition.SuperDownpour);
        map.put(weatherName[23], Weather.WeatherCondition.Rain);
        map.put(weatherName[24], Weather.WeatherCondition.Downpour);
        map.put(weatherName[25], Weather.WeatherCondition.SuperDownpour);
        map.put(weatherName[26], Weather.WeatherCondition.SuperDownpour);
        map.put(weatherName[27], Weather.WeatherCondition.SuperDownpour);
        map.put(weatherName[28], Weather.WeatherCondition.Snow);
        map.put(weatherName[29], Weather.WeatherCondition.HeavySnow);
        map.put(weatherName[30], Weather.WeatherCondition.Blizzard);
        map.put(weatherName[31], Weather.WeatherCondition.Sand);
    }

    /**
     * The requested temperature type is ignored; results are always in Celsius.
     */
    public CurrentWeather getCurrentWeather(City city, TemperatureType temp)
            throws WeatherDataSourceException {
        return getCurrentWeather(city);
    }

    /**
     * The forecast is fetched and cached first so that the current-weather parse can fall back on
     * it. If the forecast fails, its WeatherDataSourceException propagates and the current weather
     * is never requested. Checked failures from the current request are wrapped in
     * WeatherDataSourceException.
     */
    public CurrentWeather getCurrentWeather(City city) throws WeatherDataSourceException {
        forecastWeather = getForecastWeatherInternal(city);
        int id = city.getID();
        try {
            String JSONString = getCurrentWeatherData(id);
            return parseCurrentWeatherData(JSONString, city);
        } catch (IOException e) {
            throw new WeatherDataSourceException("IO Exception ", e);
        } catch (URISyntaxException e) {
            throw new WeatherDataSourceException("URISyntax Exception ", e);
        } catch (ParseException e) {
            throw new WeatherDataSourceException("Parse Exception ", e);
        }
    }

    /**
     * Ignores city and returns whatever the last getCurrentWeather call cached, or null if none
     * has succeeded yet.
     */
    public ForecastWeather getForecastWeather(City city) throws WeatherDataSourceException {
        return forecastWeather;
    }

    public ForecastWeather getForecastWeather(City city, TemperatureType temp)
            throws WeatherDataSourceException {
        return getForecastWeather(city);
    }

    /**
     * Same fetch-then-parse path as the current weather, with IO, URI and parse failures wrapped
     * in WeatherDataSourceException.
     */
    ForecastWeather getForecastWeatherInternal(City city) throws WeatherDataSourceException {
        int id = city.getID();
        try {
            String JSONString = getForecastWeatherData(id);
            return parseForecastWeatherData(JSONString, city);
        } catch (IOException e) {
            throw new WeatherDataSourceException("IO Exception ", e);
        } catch (URISyntaxException e) {
            throw new WeatherDataSourceException("URISyntax Exception ", e);
        } catch (ParseException e) {
            throw new WeatherDataSourceException("Parse Exception ", e);
        }
    }

    String getForecastWeatherData(int cityId) throws IOException, URISyntaxException {
        return sendHttpRequest(foreCastWeatherUrl, cityId);
    }

    String getCurrentWeatherData(int cityId) throws IOException, URISyntaxException {
        return sendHttpRequest(currentWeatherUrl, cityId);
    }

    /**
     * Builds the address as base + id + ".html", so id 123 becomes base + "123.html". It then
     * reads the whole response body as UTF-8 text. The HTTP status is not checked, so an error
     * page is returned like any other body and fails later in the JSON parse.
     */
    String sendHttpRequest(String url, int cityId) throws IOException, URISyntaxException {
        BufferedReader in = null;
        try {
            HttpGet getRequest = new HttpGet();
            String actualUrl = url + cityId + ".html";
            URI getRequestUri = new URI(actualUrl);
            getRequest.setURI(getRequestUri);
            HttpResponse response = client.execute(getRequest);
            in = new BufferedReader(new InputStreamReader(
                    response.getEntity().getContent(), "utf-8"));
            StringBuilder sb = new StringBuilder("");
            // Lines are rejoined with the platform separator; the JSON parser treats it as
            // whitespace.
            String newLine = System.getProperty("line.separator");
            String line;
            while ((line = in.readLine()) !=  null) {
                sb.append(line + newLine);
            }
            in.close();
            return sb.toString();
        } finally {
            // Runs on every exit path, so the reader is also closed when reading throws; a failure
            // to close is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Splits text such as 20X~10X, where X stands for celsiusChar, into 20 and 10 and reports true
     * when the first value is not below the second. The result depends only on the order of the
     * two values in temp. Text without celsiusChar makes substring throw
     * StringIndexOutOfBoundsException.
     */
    static boolean isDaytime(String temp, String fchh) {
        int pos = temp.indexOf(celsiusChar);
        String temp1 = temp.substring(0, pos);
        int pos2 = temp.indexOf(celsiusChar, pos + 1);
        String temp2 = temp.substring(pos + 2, pos2);
        int int1 = (int) Double.parseDouble(temp1);
        int int2 = (int) Double.parseDouble(temp2);
        return int1 >= int2;
    }

    /**
     * Splits the text at weatherChar into a day part and a night part and looks each up in map.
     * Text without the separator sets the same condition for both. An unknown part is logged and
     * stored as null rather than rejected.
     */
    void convertToWeatherCondition(String weather, ForecastDayWeather result) {
        String day;
        String night;
        int pos = weather.indexOf(weatherChar);
        if (pos == -1) {
            day = weather;
            night = weather;
        } else {
            day = weather.substring(0, pos);
            night = weather.substring(pos + 1);
        }

        Weather.WeatherCondition dayCondition = map.get(day);
        if (dayCondition == null) {
            Log.w(TAG, "convertToweaterh failed! " + weather);
        }

        result.setDayTime(dayCondition);

        dayCondition = map.get(night);
        if (dayCondition == null) {
            Log.w(TAG, "convertToweaterh failed! " + weather);
        }

        // Looks the night text up again; the result is the same value as the lookup just above.
        result.setNight(map.get(night));
    }

    /**
     * The first number runs up to the first celsiusChar; the second starts two characters later,
     * skipping the marker and the separator, and ends at the next celsiusChar. For 20X~10X, pos is
     * 2 and pos2 is 6, giving 20 and 10, so low is 10 and high is 20. Values are parsed as doubles
     * and truncated.
     */
    static void parseTempature(String temperature, ForecastDayWeather result)
            throws ParseException {
        int pos = temperature.indexOf(celsiusChar);
        String temp1 = temperature.substring(0, pos);
        int pos2 = temperature.indexOf(celsiusChar, pos + 1);
        String temp2 = temperature.substring(pos + 2, pos2);

        int int1 = (int) Double.parseDouble(temp1);
        int int2 = (int) Double.parseDouble(temp2);

        // Either order gives low and high correctly; the reversed order is only logged.
        if (int2 > int1) {
            Log.w(TAG, "tempareture range have error " + temperature);
            result.mTempLow = int1;
            result.mTempHigh = int2;
        } else {
            result.mTempLow = int2;
            result.mTempHigh = int1;
        }
    }

    /**
     * Reads temp1 to temp4 and weather1 to weather4 from the weatherinfo object into four
     * ForecastDayWeather entries, always in Celsius.
     */
    ForecastWeather parseForecastWeatherData(String JSONString, City city) throws ParseException {
        try {
            JSONObject jsonObject = new JSONObject(JSONString);
            JSONObject info = jsonObject.getJSONObject("weatherinfo");

            int cityId = city.getID();
            // A mismatching city id is only logged; parsing continues with the received data.
            if (!info.getString("cityid").equals(String.valueOf(cityId))) {
                Log.e(TAG, "cityid is not correct");
            }
            // Matches the four tempN and weatherN keys read below; days has exactly this many
            // entries.
            int count = 4; // forecast count

            ForecastWeather forecast = new ForecastWeather();
            ForecastDayWeather[] days = new ForecastDayWeather[count];
            for (int index = 0; index < count; ++index) {
                days[index] = new ForecastDayWeather();
            }
            // init forecastweater
            forecast.mCity = city.getName();
            forecast.mDays = days;
            forecast.mMoreWeatherUrl = "";
            forecast.mProviderLogo = -1;
            forecast.mTempType = TemperatureType.Celsius;

            String fchh = info.getString("fchh"); // time

            String temp1 = info.getString("temp1").trim();
            String temp2 = info.getString("temp2").trim();
            String temp3 = info.getString("temp3").trim();
            String temp4 = info.getString("temp4").trim();

            // When the first range does not start with the higher value, the code takes each
            // entry's halves as offset by half a day and regroups them below.
            boolean isDayTime = isDaytime(temp1, fchh);
            if (isDayTime) {
                parseTempature(temp1, days[0]);
                parseTempature(temp2, days[1]);
                parseTempature(temp3, days[2]);
                parseTempature(temp4, days[3]);
            } else {
                // now we should change the temperature
                int temp1Pos = temp1.indexOf(tempChar);
                String temp1New1 = temp1.substring(0, temp1Pos);
                String temp1New2 = temp1.substring(temp1Pos + 1);

                int temp2Pos = temp2.indexOf(tempChar);
                String temp2New1 = temp2.substring(0, temp2Pos);
                String temp2New2 = temp2.substring(temp2Pos + 1);

                int temp3Pos = temp3.indexOf(tempChar);
                String temp3New1 = temp3.substring(0, temp3Pos);
                String temp3New2 = temp3.substring(temp3Pos + 1);

                int temp4Pos = temp4.indexOf(tempChar);
                String temp4New1 = temp4.substring(0, temp4Pos);
                String temp4New2 = temp4.substring(temp4Pos + 1);
                // now combine them
                StringBuilder sb1 = new StringBuilder();
                sb1.append(temp1New2);
                sb1.append(tempChar);
                sb1.append(temp1New1);
                temp1 = sb1.toString();

                StringBuilder sb2 = new StringBuilder();
                sb2.append(temp1New2);
                sb2.append(tempChar);
                sb2.append(temp2New1);
                temp2 = sb2.toString();

                StringBuilder sb3 = new StringBuilder();
                sb3.append(temp2New2);
                sb3.append(tempChar);
                sb3.append(temp3New1);
                temp3 = sb3.toString();

                StringBuilder sb4 = new StringBuilder();
                sb4.append(temp3New2);
                sb4.append(tempChar);
                sb4.append(temp4New1);
                temp4 = sb4.toString();

                parseTempature(temp1, days[0]);
                parseTempature(temp2, days[1]);
                parseTempature(temp3, days[2]);
                parseTempature(temp4, days[3]);
            }

            String weather1 = info.getString("weather1").trim();
            String weather2 = info.getString("weather2").trim();
            String weather3 = info.getString("weather3").trim();
            String weather4 = info.getString("weather4").trim();

            if (isDayTime) {
                convertToWeatherCondition(weather1, days[0]);
                convertToWeatherCondition(weather2, days[1]);
                convertToWeatherCondition(weather3, days[2]);
                convertToWeatherCondition(weather4, days[3]);
            } else {
                // Each text is split at weatherChar; text without it supplies itself as both
                // halves.
                int weather1Pos = weather1.indexOf(weatherChar);
                String weather1New1 = null;
                String weather1New2 = null;
                if (weather1Pos != -1) {
                    weather1New1 = weather1.substring(0, weather1Pos);
                    weather1New2 = weather1.substring(weather1Pos + 1);
                } else {
                    weather1New1 = weather1;
                    weather1New2 = weather1;
                }

                int weather2Pos = weather2.indexOf(weatherChar);
                String weather2New1 = null;
                String weather2New2 = null;
                if (weather2Pos != -1) {
                    weather2New1 = weather2.substring(0, weather2Pos);
                    weather2New2 = weather2.substring(weather2Pos + 1);
                } else {
                    weather2New1 = weather2;
                    weather2New2 = weather2;
                }

                int weather3Pos = weather3.indexOf(weatherChar);
                String weather3New1 = null;
                String weather3New2 = null;
                if (weather3Pos != -1) {
                    weather3New1 = weather3.substring(0, weather3Pos);
                    weather3New2 = weather3.substring(weather3Pos + 1);
                } else {
                    weather3New1 = weather3;
                    weather3New2 = weather3;
                }

                int weather4Pos = weather4.indexOf(weatherChar);
                String weather4New1 = null;
                String weather4New2 = null;
                if (weather4Pos != -1) {
                    weather4New1 = weather4.substring(0, weather4Pos);
                    weather4New2 = weather4.substring(weather4Pos + 1);
                } else {
                    weather4New1 = weather4;
                    weather4New2 = weather4;
                }

                StringBuilder builder = new StringBuilder();
                // Day 0 keeps only the first half of weather1, which convertToWeatherCondition
                // then uses for both its day and night.
                weather1 = weather1New1;

                // Later days are rebuilt as the previous text's second half, weatherChar, then
                // this text's first half, matching the regrouping of the temperatures.
                builder.append(weather1New2);
                builder.append(weatherChar);
                builder.append(weather2New1);
                weather2 = builder.toString();

                builder = new StringBuilder();
                builder.append(weather2New2);
                builder.append(weatherChar);
                builder.append(weather3New1);
                weather3 = builder.toString();

                builder = new StringBuilder();
                builder.append(weather3New2);
                builder.append(weatherChar);
                builder.append(weather4New1);
                weather4 = builder.toString();

                convertToWeatherCondition(weather1, days[0]);
                convertToWeatherCondition(weather2, days[1]);
                convertToWeatherCondition(weather3, days[2]);
                convertToWeatherCondition(weather4, days[3]);
            }

            return forecast;

        } catch (JSONException e) {
            // JSON and number errors become ParseException carrying the city and the raw response
            // text.
            throw new ParseException("data format corrupted " + city + "  " + JSONString, e);
        } catch (NumberFormatException e) {
            throw new ParseException("parse number exception " + city + "  " + JSONString, e);
        }
    }

    /**
     * Fills only the city, temperature type, temperature and published time; the rest of
     * CurrentWeather stays at its defaults.
     */
    CurrentWeather parseCurrentWeatherData(String JSONString, City city) throws ParseException {
        CurrentWeather currentWeather = new CurrentWeather();
        currentWeather.setTempType(TemperatureType.Celsius);
        currentWeather.setCity(city.getName());
        try {
            JSONObject jsonObject = new JSONObject(JSONString);
            JSONObject info = jsonObject.getJSONObject("weatherinfo");

            int cityId = city.getID();
            if (!info.getString("cityid").equals(String.valueOf(cityId))) {
                Log.e(TAG, "cityid is not correct");
            }

            String temp = info.getString("temp");
            // The cast truncates toward zero, so 23.7 becomes 23 and -2.5 becomes -2.
            double tempDouble = Double.parseDouble(temp);
            currentWeather.setTemp((int) tempDouble);

            String publishedTime = info.getString("time");
            currentWeather.setPublishedTime(publishedTime);
        } catch (JSONException e) {
            throw new ParseException("data format corrupted" + city + "  " + JSONString, e);
        } catch (NumberFormatException e) {
            // A non-numeric temperature is not fatal: the first forecast day's low, cached by
            // getCurrentWeather just before, is used instead.
            Log.w(TAG, "parse number exception" + city + "  " + JSONString);
            ForecastDayWeather forecastDay = forecastWeather.getDays()[0];
            currentWeather.setTemp(forecastDay.getTempLow());
        }
        return currentWeather;
    }

    @Override
    public WeatherService getService() {
        // Fixed descriptor built when the instance is created: the name "china Weather", logo -1,
        // an empty address and Celsius.
        return weatherService;
    }

    private WeatherService weatherService = new WeatherService("china Weather", -1, "",
            TemperatureType.Celsius);

    /**
     * Does nothing; this source always reports Celsius.
     */
    @Override
    public void setTempType(TemperatureType type) {
    }

    /**
     * Builds the list from bundled resources once and returns the same array afterwards, whatever
     * context is passed later.
     */
    @Override
    public City[] getCityList(Context context) {
        if (cities != null) {
            return cities;
        }
        // id_size gives the total city count; with five arrays of 500, counts above 2500 run past
        // cityNameArrayIds.
        int count = context.getResources().getInteger(R.integer.id_size);
        City[] result = new City[count];
        String[] cityNames = null;
        int[] cityIds = null;
        int j = 0;
        int k = 0;

        // the city names and ids are split into resource arrays of 500 entries each
        for (int i = 0; i < count; ++i) {
            // Each multiple of 500 loads the next pair of arrays and restarts j. For i = 1234, the
            // third pair was loaded at i = 1000 and j is 234.
            if (i % 500 == 0) {
                cityNames = context.getResources().getStringArray(cityNameArrayIds[k]);
                cityIds = context.getResources().getIntArray(cityIdArrayIds[k]);

                ++k;
                j = 0;
            }
            result[i] = new City();
            result[i].mName = cityNames[j];
            result[i].mID = cityIds[j];
            ++j;
        }

        cities = result;
        return result;
    }

    /**
     * The city list comes from bundled resources, so it is available without a network connection.
     */
    @Override
    public boolean supportOffLineCityList() {
        return true;
    }

    /**
     * Lookup by name is not provided by this source; it always returns null.
     */
    @Override
    public City getCity(String name, Locale locale) throws WeatherDataSourceException {
        return null;
    }

    /**
     * Same as getCity: always null.
     */
    @Override
    public List<City> getCityByName(String name, Locale locale)
            throws WeatherDataSourceException {
        return null;
    }

}
