package com.mediatek.weather.datasource;

import android.content.Context;

import com.mediatek.weather.City;
import com.mediatek.weather.LogHelper;
import com.mediatek.weather.Utils;
import com.mediatek.weather.Weather;
import com.mediatek.weather.datasource.Data.DataException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Base class of the weather data sources.
 *
 */
public abstract class DataSource {

    /**
     * Holds the parsed config file; stays null until loadConfigFromXml succeeds.
     */
    public Data xmlData = null;
    public ConfigInfo cityInfo = null;
    public ConfigInfo currentWeatherInfo = null;
    public ConfigInfo forecastInfo = null;
    public DataRequest request = null;
    /**
     * The server's condition codes and the condition type ids they stand for; null until
     * loadConfig has run.
     */
    protected HashMap conditions = null;
    public Context mContext;

    /**
     * DataSource constructor.
     * @param paramContext the Context
     */
    public DataSource(Context paramContext) {
        mContext = paramContext;
        cityInfo = new ConfigInfo();
        currentWeatherInfo = new ConfigInfo();
        forecastInfo = new ConfigInfo();
    }

    /**
     * load weather condition info.
     * @param context the context
     * @param xml the xml file holding configure data
     * @return HashMap the key and value pairs read from the xml file
     * @exception   DataSourceException,It is thrown when the xml file can not be read or parsed.
     */
    public static HashMap loadWeatherCondition(Context context, String xml)
                                                       throws DataSourceException {
        LogHelper.debug("DataSource", "loadWeatherCondition/xml: " + xml);

        HashMap conditionsMap = new HashMap();
        InputStream inputStream = null;
        List datas = null;
        try {
            inputStream = context.getAssets().open(xml);
            if (inputStream == null) {
                LogHelper.error("DataSource", "loadWeatherCondition inputStream == null");
                return conditionsMap;
            }

            try {
                XmlData xmlData = new XmlData(inputStream);
                datas = xmlData.getObjectList("map");
                String key;
                String value;
                // Every "map" element needs both "key" and "value", or the whole load fails. A
                // repeated key keeps the later value.
                for (Object data : datas) {
                    key = ((Data) data).getString("key");
                    value = ((Data) data).getString("value");
                    conditionsMap.put(key, value);
                    if (LogHelper.isDebugLoggable()) {
                        LogHelper.debug("DataSource", "loadWeatherCondition key=" + key
                                                                   + ",value=" + value);
                    }
                }
            } catch (DataException e) {
                LogHelper.error("DataSource", "loadWeatherCondition DataException occurs");
                throw new DataSourceException(e);
            } finally {
                // An IOException from close is also wrapped into DataSourceException by the outer
                // catch.
                inputStream.close();
            }

        } catch (IOException e) {
            LogHelper.error("DataSource", "loadWeatherCondition IOException occurs");
            throw new DataSourceException(e);
        }
        return conditionsMap;
    }


    /**
     * load the weather information for the search cityName.
     * @param cityName the name of one city
     * @param locale the locale of the city
     * @return  List list of weather for one city
     * @exception DataSourceException occurs when the weather information can not be loaded.
     */
    public abstract List loadWeatherList(String cityName, Locale locale)
                                 throws DataSourceException;


    /**
     * Only info's path and children are used; its own key and tag are ignored here.
     */
    public void fillObject(ConfigInfo info, Data dataSource, Object object)
            throws DataException {
        Data data = dataSource;
        if (info.isPathSet()) {
            data = data.selectObject(info.getPath());
        }

        List children = info.getChildren();
        for (Object child : children) {
            fillField((ConfigInfo) child, data, object);
        }
    }


    /**
     * create one object of clazz per list item; a single object is used
     * when the tag does not name a list.
     */
    public void fillList(ConfigInfo info, Data dataSource, List list, Class<?>  clazz)
            throws DataException {
        // Without a tag nothing is added to the list.
        if (info.isTagSet()) {
            Data data = dataSource;
            List<Data> lst = null;
            if (info.getPathSize() > 0) {
                data = data.selectObject(info.getPath());
            }
            try {
                lst = data.getObjectList(info.getTag());
            } catch (DataException e) {
                List<String> tempPath = new ArrayList<String>();
                tempPath.add(info.getTag());
                Data itemData = data.selectObject(tempPath);
                Object object = Utils.newInstance(clazz);
                List children = info.getChildren();
                for (Object child : children) {
                    fillField((ConfigInfo) child, itemData, object);
                }
                list.add(object);
                return;
            }
            // One new clazz instance per array element; an empty array adds nothing.
            for (Object item : lst) {
                Object object = Utils.newInstance(clazz);
                List children = info.getChildren();
                for (Object child : children) {
                    fillField((ConfigInfo) child, (Data) item, object);
                }

                list.add(object);
            }
        }
    }

    /**
     * Opens url through request and parses the answer as JSON. Every request or parse failure
     * becomes a DataSourceException.
     */
    protected Data openJson(String url) throws DataSourceException {
        try {
            return new JsonData(request.open(url));
        } catch (DataRequest.DataRequestException e) {
            throw new DataSourceException(e);
        } catch (DataException e) {
            throw new DataSourceException(e);
        }
    }

    /**
     * Reads the source's config and its condition map once, on the first request.
     */
    protected synchronized void loadConfig(String configXml, String conditionsXml)
            throws DataSourceException {
        if (conditions == null) {
            loadConfigFromXml(configXml);
            conditions = loadWeatherCondition(mContext, conditionsXml);
        }
    }

    /**
     * Encodes text for a url query.
     */
    protected static String encode(String text) throws DataSourceException {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new DataSourceException(e);
        }
    }

    /**
     * The cities of a search answer, as the config describes them.
     */
    protected List fillCities(Data data) throws DataSourceException {
        List cities = new ArrayList();
        try {
            fillList(cityInfo, data, cities, City.class);
        } catch (DataException e) {
            throw new DataSourceException(e);
        }
        LogHelper.debugObject(this, "loadWeatherList: " + cities);
        return cities;
    }

    /**
     * Fills the weather of cityId from data as the config describes it, in Fahrenheit (type 1).
     * The server's condition codes become condition type ids through conditions; a code that is
     * not there fails the load.
     */
    protected Weather fillWeather(int cityId, Data data) throws DataSourceException {
        Weather weather = new Weather();
        List days = new ArrayList();
        try {
            fillObject(currentWeatherInfo, data, weather.getCurWeather());
            fillList(forecastInfo, data, days, Weather.ForecastDayWeather.class);
        } catch (DataException e) {
            throw new DataSourceException(e);
        }
        weather.setCityId(cityId);
        weather.setTempType(1);
        days.add(0, weather.getCurWeather());
        for (Object object : days) {
            Weather.ForecastDayWeather day = (Weather.ForecastDayWeather) object;
            String type = (String) conditions.get(String.valueOf(day.getConditionTypeId()));
            if (type == null) {
                throw new DataSourceException("unknown condition " + day.getConditionTypeId());
            }
            day.setConditionTypeId(type);
            day.setCityId(cityId);
            if (day != weather.getCurWeather()) {
                weather.addForecastWeather(day);
            }
        }
        return weather;
    }

    /**
     * load weather information.
     * @param id weather id
     * @return Weather weather object
     * @exception DataSourceException occurs when the weather can not be loaded
     */
    public abstract Weather loadWeather(int id) throws DataSourceException;

    /**
     * walk the config tree and set each leaf value on the object through its setter.
     */
    public void fillField(ConfigInfo  info, Data data, Object object) throws DataException {
        // Every array element writes into the same object, so for a repeated key the last
        // element's value wins.
        if (info.isTagSet()) {
            if (info.getPathSize() > 0) {
                data = data.selectObject(info.getPath());
            }
            List<Data> lst = data.getObjectList(info.getTag());
            for (Object item : lst) {
                List children = info.getChildren();
                for (Object child : children) {
                    fillField((ConfigInfo) child, (Data) item, object);
                }
            }
        } else if (info.isPathSet()) {
            // Without a tag, a set path only narrows the data before the children are filled.
            if (info.getPathSize() > 0) {
                data = data.selectObject(info.getPath());
            }

            List children = info.getChildren();
            for (Object child : children) {
                fillField((ConfigInfo) child, data, object);
            }
        } else {
            // Leaf: info's value is the name in the source data and info's key is the property
            // name handed to Utils.invokeSetter. For example, key "temp" with value "t" reads "t"
            // and passes it for "temp".
            String value = data.getString(info.getValue());
            LogHelper.debugObject(this, "ParseItemData " + info.getValue() + " vs " + value);
            Utils.invokeSetter(object, info.getKey(), value, String.class);
        }
    }

    /**
     * The named top-level section must exist, or the DataException propagates.
     */
    private void parseByKey(ConfigInfo info, String key, Data data)
            throws DataException {
        List<String> path = new ArrayList<String>();
        path.add(key);
        Data item = data.selectObject(path);
        parseConfig(info, item);
    }

    /**
     * A node with both "key" and "value" is a leaf. Otherwise it is a branch with optional "tag"
     * and "root" and a required "map" list. An empty key or value throws IllegalArgumentException,
     * which is not caught here.
     */
    private boolean parseConfig(ConfigInfo info, Data data) throws DataException {
        String text = null;
        try {
            text = data.getString("key");
            info.setKeyValue(text, data.getString("value"));
        } catch (DataException e) {
            LogHelper.debugObject(this, "don't have key and value");
            try {
                text = data.getString("tag");
                info.setTag(text);
            } catch (DataException e1) {
                LogHelper.debugObject(this, "don't have list tag");
            }
            try {
                text = data.getString("root");
                info.parsePath(text);
            } catch (DataException e1) {
                LogHelper.debugObject(this, "don't have root");
            }
            return parseChildren(info, data);
        }

        return true;
    }

    private boolean parseChildren(ConfigInfo info, Data data) throws DataException {
        // A branch without a "map" list throws, which fails the whole config load.
        List<Data> lst = data.getObjectList("map");
        for (Object item : lst) {
            ConfigInfo child = new ConfigInfo();
            if (parseConfig(child, (Data) item)) {
                info.addChild(child);
            }
        }
        return true;
    }


    /**
     * the configuration information is stored in an xml file of the assets.
     * @param xml the name of the xml file
     * @exception DataSourceException load parse the xml file exception
     */
    public void loadConfigFromXml(String xml) throws DataSourceException {
        LogHelper.debugObject(this, "LoadInfoFromJson/xml:" + xml);
        InputStream inputStream = null;
        try {
            inputStream = mContext.getAssets().open(xml);
            if (inputStream == null) {
                LogHelper.error("DataSource", "loadInfoFromXML inputStream == null");
                return;
            }
            try {
                xmlData = new XmlData(inputStream);

                // Loaded in this order; a failure leaves earlier infos filled and later ones
                // empty. A second call appends children again, since these lists are never
                // cleared.
                parseByKey(cityInfo, "city", xmlData);
                parseByKey(currentWeatherInfo, "currentWeather", xmlData);
                parseByKey(forecastInfo, "forecastDayWeather", xmlData);
            } catch (DataException e) {
                LogHelper.error("DataSource", "loadInfoFromXML DataSourceException occurs");
                throw new DataSourceException(e);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            LogHelper.error("DataSource", "loadInfoFromXML IOException occurs");
            throw new DataSourceException(e);
        }
    }
}
