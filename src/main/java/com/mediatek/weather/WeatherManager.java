package com.mediatek.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Keeps the weather of each city in memory and hands saving to the repository.
 */
public class WeatherManager extends DataManager {

    private final Context mContext;

    private final HashMap mWeatherMap;

    private static WeatherManager sInstance;

    /**
     * default constructor.
     * @param context context of application
     */
    private WeatherManager(Context context) {
        super();
        mWeatherMap = new HashMap();
        // Only the application context is kept, because the singleton outlives any single
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized WeatherManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherManager(context);
        }
        return sInstance;
    }

    /**
     * set weather.
     * put weather to map and save a copy of it through the handler
     * @param cityId city id
     * @param weather weather model
     */
    public void setWeather(int cityId, Weather weather) {
        // The copy is taken before putWeather converts the caller's object in place, so the saved
        // copy keeps the temperature type it arrived with.
        Weather newWeather = new Weather(weather);
        LogHelper.debugObject(this, "set weather clone weather:" + newWeather.getCurWeather().toString());
        // Code 1 makes handleMessage save this copy through the repository, not on the calling
        // thread.
        Message.obtain(mHandler, 1, newWeather).sendToTarget();
        putWeather(cityId, weather);


        Configuration config = Configuration.getInstance();
        long updateInterval = config.getUpdateFrequency();
        // first update: schedule the update alarm
        if (Configuration.DEFAULT_LAST_UPDATED == config.getLastUpdated()) {
                long curTime = System.currentTimeMillis();
                // setExact takes milliseconds, so with curTime 1000 and an interval of 3600000 the
                // alarm fires at 3601000.
                long nextUpdate = curTime + updateInterval;
                Intent intent = new Intent("com.mediatek.weather.action.update.alarm");
                PendingIntent alarmIntent = PendingIntent.getBroadcast(mContext,
                        0, intent, 0);
                AlarmManager mgr = (AlarmManager) mContext.getSystemService(
                        Context.ALARM_SERVICE);
                mgr.setExact(AlarmManager.RTC_WAKEUP, nextUpdate, alarmIntent);
                config.setLastUpdated(curTime);
                LogHelper.infoObject(this, "updateInterval = " + updateInterval + "first setAlarm: "
                        + "nextUpdate = " + nextUpdate);
        }

    }

    /**
     * Query weather via city id.
     * @param cityId as city id
     * @return weather
     */
    public Weather getWeather(int cityId) {

        // Returns null for an id that was never put or was removed.
        return (Weather) mWeatherMap.get(cityId);
    }

    /**
     * put weather to hashmap.
     * convert temperature to configured type
     * @param key as city id
     * @param value a weather instance
     */
    public void putWeather(int key, Weather value) {
        int cTempType = Configuration.getInstance().getTempType();
        int wTempType = value.mTempType;
        if (cTempType != wTempType) {
            // Converts the passed object in place, so the caller's instance changes too.
            value.convertTemperature(cTempType);
        }
        mWeatherMap.put(key, value);
    }

    public void dispatchWeatherMessage(Message msg) {
        Message.obtain(mHandler, 0, msg)
                .sendToTarget();
    }

    /**
     * remove weather of ids from hashmap.
     * @param ids id array
     */
    public void removeWeathers(ArrayList<Integer> ids) {
        for (int i : ids) {
            // Ids not in the map are ignored.
            mWeatherMap.remove(i);
        }
    }

    /**
     * convert temperature.
     * convert temperature of every weather in the map to newTempType type
     * @param newTempType  temperature type as CELSIUS or FAHRENHEIT
     */
    public void convertTemperature(int newTempType) {
        Set<Integer> cityIds = mWeatherMap.keySet();
        for (Integer id : cityIds) {
            Weather weather = (Weather) mWeatherMap.get(id);
            weather.convertTemperature(newTempType);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (msg.obj != null) {
                    Weather weather = (Weather) msg.obj;
                    repository.saveWeather(weather);
                }
                break;
            }
            case 0: {
                /**
                 * reload the weather of all cities into the map,
                 * then send the message carried in msg.obj, if any
                 */
                int curTempType = Configuration.getInstance().getTempType();
                for (City city : (ArrayList<City>) CityManager.getInstance(mContext).getCities()) {
                    int cityId = city.getCityId();
                    Weather weather = repository.queryWeather(cityId);
                    if (!Weather.isWeatherEmpty(weather)) {
                        int weatherTempType = weather.mTempType;
                        if (curTempType != weatherTempType) {
                            LogHelper.debugObject(this, "configTempType = " + curTempType +
                                    ", curTempType = " + weatherTempType);
                            weather.convertTemperature(curTempType);
                        }
                        LogHelper.debugObject(this, "weather put to map: " +
                                weather.getCurWeather().toString());
                        // The map is not cleared first, so a city with no stored weather keeps
                        // whatever entry it already had.
                        mWeatherMap.put(cityId, weather);
                    }
                }
                // The carried message goes out only after every city is reloaded, so its receiver
                // sees the refreshed map.
                if (msg.obj != null) {
                    ((Message) msg.obj).sendToTarget();
                }
                break;
            }
            default:
                // Returning false leaves other message codes unhandled here.
                return false;
        }
        return true;
    }

}
