/*
 * Runs the weather backend as an Android service and hands out one of two binders depending on the
 * bind action: an AIDL stub for weather clients, or a plain Binder for the settings app. onCreate
 * registers a receiver for the alarm and force-update actions and reads the data-source server
 * choice from a config stream once. It then initializes the city and weather managers over one
 * shared provider repository and gives the service to RequestManager. A refresh goes from the
 * city-existence check, through the network check and the data-source load, to storage in the
 * provider, in WeatherManager and in CityManager. Client callbacks are kept per calling process
 * id; notifications either go to one pid's callback or go to all callbacks while holding a lock on
 * the list.
 */
package com.mediatek.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.mediatek.common.jpe.a;
import com.mediatek.weather.datareposity.ProviderReposity;
import com.mediatek.weather.datareposity.WeatherTable;
import com.mediatek.weather.datasource.Data;
import com.mediatek.weather.datasource.DataSource;
import com.mediatek.weather.datasource.DataSourceException;
import com.mediatek.weather.datasource.DataSourceManager;
import com.mediatek.weather.datasource.XmlData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * The service entry of weather framework service.
 */

public class WeatherService extends Service {
    /**
     * Keyed by the binder caller's pid. ServiceStub registers and unregisters entries, onDestroy
     * kills the list, and both broadcast loops synchronize on it so only one
     * beginBroadcast/finishBroadcast pair is open at a time.
     */
    final CallbackList callbackList = new CallbackList();

    /**
     * Stays null until onCreate registers it; onDestroy unregisters only when it is set.
     */
    private WeatherUpdateReceiver weatherUpdateReceiver;

    /**
     * Assigned in onCreate after configDatasource has stored the server choice; getCity reads this
     * field, while updateWeatherForCity asks DataSourceManager for its instance again.
     */
    private DataSource dataSource;
    private Configuration configuration;

    /**
     * Returned by onBind for the SettingBinder action string.
     */
    public final IBinder settingBinder = new SettingBinder(this);

    /**
     * Returned by onBind when the action equals the IWeatherService class name.
     */
    private final IWeatherService.Stub serviceStub = new ServiceStub(this);

    /**
     * Accepts null so it can sit in finally blocks after a query that may have returned nothing;
     * ServiceStub.updateWeather uses it too.
     */
    void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
    /**
     * Treats a null query result the same as a result with zero rows.
     */
    private boolean isCursorEmpty(Cursor cursor) {
        return (null == cursor || 0 == cursor.getCount());
    }

    /**
     * Runs at most once successfully: the Configuration flag checked first is set only after a
     * valid server is stored, so a failed or rejected attempt is retried on the next onCreate.
     */
    private void configDatasource() {
        if (Configuration.getInstance().getConfigDatasource()) {
            LogHelper.infoObject(this, "Data source has been configured.");
            return;
        }
        // Declared outside the try so the finally block can close whatever stream was opened, even
        // when parsing fails.
        InputStream is = null;
        try {
            is = Utils.openConfigStream(this);
            Data data = new XmlData(is);
            // The selector is a one-element path naming the datasource node, whose server
            // attribute holds the choice.
            List<String> list = new ArrayList<String>();
            list.add("datasource");
            int server = Integer.parseInt(data.selectObject(list).getString("server"));
            // Accepted values are 0, 1 and 2; for example "3" is logged and returned early,
            // leaving both the server and the flag unchanged.
            if (server < 0 || server > 2) {
                LogHelper.infoObject(this, "configuration error, not support this server " + server);
                return;
            }
            LogHelper.infoObject(this, "configDatasource : weather server is " + server);
            Configuration.getInstance().setWeatherServer(server);
            Configuration.getInstance().setConfigDatasource(true);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.debugObject(this, "configDatasource NameNotFoundException: " + e.getMessage());
        } catch (IOException e) {
            LogHelper.debugObject(this, "configDatasource IOException: " + e.getMessage());
        } catch (Data.DataException e) {
            LogHelper.debugObject(this, "configDatasource DataException: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogHelper.debugObject(this, "configDatasource close IOException: " + e.getMessage());
                }
            }
        }

    }
    /**
     * Returns an error result early when the city row is missing, when there is no network, or
     * when the load throws; otherwise it saves the weather and returns the default-constructed
     * result.
     */
    WeatherUpdateResult updateWeatherForCity(Context context, int cityId) {
        Cursor cursor = null;
        try {
            // Only the existence of the city row matters here; the cursor is closed in finally
            // before any network work begins.
            Uri uri = ContentUris.withAppendedId(WeatherTable.CityTable.CONTENT_URI, cityId);
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (isCursorEmpty(cursor)) {
                LogHelper.infoObject(this, "city cursor is empty, WeatherUpdateResult.ERROR_CITY_ID_NOT_CORRECT.");
                return new WeatherUpdateResult(WeatherUpdateResult.ERROR_CITY_ID_NOT_CORRECT);
            }
        } finally {
            closeCursor(cursor);
        }
        WeatherUpdateResult result = new WeatherUpdateResult();
        // The city check comes first, so an unknown id reports ERROR_CITY_ID_NOT_CORRECT even when
        // offline.
        if (!Utils.isNetworkConnected(this)) {
            result.setResult(WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE);
            result.setErrMsgResId(Utils.getErrorMessageResId(
                WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE));
            LogHelper.infoObject(this, "network is not available, WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE.");
            return result;
        }
        Weather weather = null;
        try {
            // Any DataSourceException's error code is copied into the result together with the
            // matching message resource id.
            weather = DataSourceManager.getInstance(this).loadWeather(cityId);
        } catch (DataSourceException e) {
            e.printStackTrace();
            result.setResult(e.getErrorCode());
            result.setErrMsgResId(Utils.getErrorMessageResId(e.getErrorCode()));
            LogHelper.infoObject(this, "DataSourceException happened, errorcode = " + e.getErrorCode());
            return result;
        }
        LogHelper.infoObject(this, "get weather, weather = " + weather.toString());
        // One timestamp is written to the current weather and to CityManager, so both records
        // carry the same last-updated time.
        long currentTimeMillis = System.currentTimeMillis();
        weather.getCurWeather().setLastUpdated(currentTimeMillis);
        // save to database
        ProviderReposity repo = new ProviderReposity(context);
        repo.saveWeather(weather);
        WeatherManager.getInstance(this).putWeather(cityId, weather);
        CityManager.getInstance(this).updateLastUpdated(cityId, currentTimeMillis);
        LogHelper.infoObject(this, "before return, result = " + result.getResult());
        return result;
    }
    /**
     * get city list.
     *
     * @param filter the filter for location name
     * @param result for return result
     * @param lang the language(can be null)
     * @return the city list
     */
    public List getCity(String filter, WeatherUpdateResult result, Locale lang) {
        // Returns null when offline or when the data source throws, with the reason left in
        // result; on success result is not touched. Unlike updateWeatherForCity, no message
        // resource id is set here.
        List weatherList = null;
        if (Utils.isNetworkConnected(this)) {
            try {
                weatherList = dataSource.loadWeatherList(filter, lang);
            } catch (DataSourceException e) {
                LogHelper.info("WeatherService", "getCity failed, error code: " + e.getErrorCode()
                        + " exception: " + e.toString());
                result.setResult(e.getErrorCode());
            }
        } else {
            LogHelper.info("WeatherService", "getCity failed, current network is unavailable.");
            result.setResult(WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE);
        }

        return weatherList;
    }

    /**
     * notify city update to the client.
     *
     * @param pid
     *            the process id of client
     */
    public void notifyCityUpdate(int pid, ArrayList cities) {
        LogHelper.infoObject(this, "WeatherService : cityUpdate, pid = " + pid + ", city size = "
                + cities.size());
        // Only the callback registered under this pid is told; with no such callback nothing
        // happens, and a RemoteException is printed, not rethrown.
        IWeatherServiceCallback callback = (IWeatherServiceCallback) callbackList.getCallback(pid);
        if (callback != null) {
            try {
                callback.onCitiesChanged(cities);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * notify weather update to the client.
     *
     * @param pid
     *            the process id of the waiting client
     * @param update_result
     *            the update weather result
     * @param weather
     *            the updated weather info
     */
    public void notifyWeatherUpdate(Integer pid, WeatherUpdateResult update_result,
            Weather weather) {

        // Same pid lookup as notifyCityUpdate; a dead or missing client is skipped without error.
        IWeatherServiceCallback callback =
                (IWeatherServiceCallback) callbackList.getCallback(pid);
        if (callback != null) {
            try {
                callback.onWeatherUpdated(update_result, weather);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets an exact alarm for the next weather update.
     */
    public void setAlarm(long nextUpdate) {
        Intent intent = new Intent("com.mediatek.weather.action.update.alarm");
        // Request code 0 and a fixed action make every call build an equal PendingIntent, so each
        // new alarm replaces the previous one instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        LogHelper.infoObject(this, "setAlarm: nextUpdate = " + nextUpdate);
        // RTC_WAKEUP takes nextUpdate as wall-clock milliseconds and wakes the device; the
        // broadcast reaches WeatherUpdateReceiver.
        am.setExact(AlarmManager.RTC_WAKEUP, nextUpdate, pi);
    }

    /**
     * Notifies all registered callbacks.
     */
    public void notifyAllCallbacks() {
        // The isEmpty test is done before taking the lock, so an empty list costs no
        // synchronization.
        if (!callbackList.isEmpty()) {
            synchronized (callbackList) {
                // Every beginBroadcast must be matched by finishBroadcast; a RemoteException from
                // one callback is logged and the loop moves on to the rest.
                int count = callbackList.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        ((IWeatherServiceCallback) callbackList.getBroadcastItem(i)).onUpdateComplete();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        LogHelper.warnObject(this, e.getMessage());
                    }
                }
                callbackList.finishBroadcast();
            }
        }
    }
    @Override
    public IBinder onBind(Intent intent) {
        LogHelper.debugObject(this, "Action = " + intent.getAction());
        IBinder b = null;
        // An action matching neither binder returns null, which refuses the binding.
        if (IWeatherService.class.getName().equals(intent.getAction())) {
            LogHelper.debugObject(this, "onBind: bind IWeatherService");
            b = serviceStub;
        } else if ("com.mediatek.weather.WeatherService.SettingBinder".equals(intent.getAction())) {
            LogHelper.debugObject(this, "onBind: bind SettingBinder");
            b = settingBinder;
        }
        return b;
    }

    /**
     * Initial member vars and register receiver for weather broadcast.
     */
    @Override
    public void onCreate() {
        new a().a();
        super.onCreate();
        LogHelper.infoObject(this, "onCreate");

        // Makes AsyncTask.execute use the thread pool for the whole process, so tasks run in
        // parallel rather than one after another.
        AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        weatherUpdateReceiver = new WeatherUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mediatek.weather.action.update.alarm");
        filter.addAction("com.mediatek.weather.action.update.force");
        registerReceiver(weatherUpdateReceiver, filter);
        // Configuration is initialized before configDatasource reads and writes it, and
        // DataSourceManager is fetched only after the server choice has been stored.
        configuration = Configuration.getInstance();
        configuration.init(getApplicationContext());
        configDatasource();
        dataSource = DataSourceManager.getInstance(getApplicationContext());
        // One repository instance is shared by CityManager and WeatherManager.
        ProviderReposity repo = new ProviderReposity(getApplicationContext());
        CityManager.getInstance(this).init(repo);
        WeatherManager.getInstance(this).init(repo);
        // The service is handed to RequestManager before initCityList runs.
        RequestManager.getInstance().setService(this);
        RequestManager.getInstance().initCityList();
    }

    /**
     * Kills the callbacks, unregisters the receiver and destroys the request manager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.infoObject(this, "onDestroy");
        // Callbacks are dropped and the receiver is unregistered before RequestManager is
        // destroyed.
        callbackList.kill();
        if (weatherUpdateReceiver != null) {
            unregisterReceiver(weatherUpdateReceiver);
        }
        RequestManager.getInstance().destroy();
    }

    /**
     * Static, with an explicit service reference. Every call identifies the client by
     * Binder.getCallingPid, the same key callbackList uses.
     */
    static class ServiceStub extends IWeatherService.Stub {
        final WeatherService service;

        ServiceStub(WeatherService service) {
            this.service = service;
        }

        @Override
        public void registerCallback(IWeatherServiceCallback cb) {
            LogHelper.infoObject(this, "IWeatherService : registerCallback");
            int pid = Binder.getCallingPid();
            // A null callback is ignored, so the caller's pid gets no entry.
            if (cb != null) {
                service.callbackList.register(pid, cb);
            }
        }

        @Override
        public void requestWeather(int cityid, boolean updateForce) {
            LogHelper.infoObject(this, "IWeatherService : requestWeather, cityId = "
                    + cityid + "updateForce = " + updateForce);
            int pid = Binder.getCallingPid();
            // Passes the caller's pid along with the city id and the force flag.
            RequestManager.getInstance().requestWeather(cityid, pid,
                    updateForce);
        }

        @Override
        public void requestCityList() {
            int pid = Binder.getCallingPid();
            LogHelper.infoObject(this, "IWeatherService : requestCityList, pid = "
                    + pid);
            RequestManager.getInstance().queueCityUpdate(pid);
        }

        @Override
        public void unregisterCallback(IWeatherServiceCallback cb) {
            LogHelper.infoObject(this, "IWeatherService : unRegisterCallback");
            int pid = Binder.getCallingPid();
            // Removal is keyed by the caller's pid alone.
            service.callbackList.unregister(pid);
        }

        /**
         * Returns success without going to the network when the stored lastUpdated is strictly
         * newer than the threshold; otherwise it reloads through updateWeatherForCity. A timeAfter
         * of -1 means local midnight today; any other value is an epoch-milliseconds bound.
         */
        @Override
        public WeatherUpdateResult updateWeather(int cityID, long timeAfter) {
            LogHelper.infoObject(this, "app require to updateWeather cityId = " + cityID
                    + ", timeAfter = " + timeAfter);
            Context context = service;
            Cursor cursor = null;
            try {
                Uri uri = ContentUris.withAppendedId(WeatherTable.CurrentTable.CONTENT_URI, cityID);
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (0 < cursor.getCount()) {
                    int idx = cursor.getColumnIndex("lastUpdated");
                    cursor.moveToFirst();
                    long lastUpdate = cursor.getLong(idx);
                    // -1: data updated since today's midnight is fresh enough
                    if (timeAfter == -1L) {
                        // Building a GregorianCalendar from year, month and date alone gives 00:00
                        // of today in the default time zone. Example: data stored at 09:30 today
                        // is newer than that midnight, so success is returned; data from 23:00
                        // yesterday triggers a reload.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        GregorianCalendar date = new GregorianCalendar(cal.get(Calendar.YEAR),
                             cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                        long timeTodyMillis = date.getTimeInMillis();
                        LogHelper.debugObject(this, "timeTodyMillis = " + timeTodyMillis);
                        LogHelper.debugObject(this, "currentTimeMillis = " + System.currentTimeMillis());
                        LogHelper.debugObject(this, "lastUpdate=" + lastUpdate);
                        if (timeTodyMillis < lastUpdate) {
                            LogHelper.infoObject(this, "data in db is just ok, return success");
                            return new WeatherUpdateResult();
                        }
                    } else {
                        // The comparison is strict: a timeAfter equal to lastUpdate still forces a
                        // reload.
                        if (timeAfter < lastUpdate) {
                            LogHelper.infoObject(this, "timeAfter is less than lastUpdate, just return success");
                            return new WeatherUpdateResult();
                        }
                    }

                } else {
                    LogHelper.infoObject(this, "no weather data in db");

                }
                LogHelper.infoObject(this, "the data in db is not ok , force to update the weather from network");
                // Reached both when the data is stale and when there is no row; the reload runs
                // synchronously on the binder thread.
                return service.updateWeatherForCity(context, cityID);
            } finally {
                // Closes the cursor on the early returns and after the reload as well.
                service.closeCursor(cursor);
            }

        }
    }

    /**
     * Binder through which the setting app calls the service.
     */
    public static final class SettingBinder extends Binder {
        final WeatherService service;

        public SettingBinder(WeatherService service) {
            this.service = service;
        }

        /**
         * Searches the cities matching the filter.
         *
         * @return
         *            list of city info.
         */
        public List getCityList(String filter, WeatherUpdateResult result) {
            // Passes a null language to getCity.
            return service.getCity(filter, result, null);
        }

        /**
         * This method is used for setting temperature in setting application.
         *
         * @param temp_type
         *            temperature type.
         */
        public void setTemperatureType(int temp_type) {
            // Temperatures are converted first, so the callbacks and the WEATHER_CHANGED broadcast
            // that follow see the new unit; the tempTypeChanged extra marks why the broadcast was
            // sent.
            WeatherManager.getInstance(service).convertTemperature(temp_type);
            service.notifyAllCallbacks();

            Intent intent = new Intent("com.weather.action.WEATHER_CHANGED");
            intent.putExtra("tempTypeChanged", true);
            service.sendBroadcast(intent);
            LogHelper.infoObject(this, "send weather Changed Broadcast, temp type changed.");
        }


        /**
         * Notify all weather app city list has been changed.
         */
        public void notifyCityListChanged() {
            // The list is read once and the same object is sent to every registered callback,
            // using the same locked broadcast pattern as notifyAllCallbacks.
            ArrayList citys = CityManager.getInstance(service).getCities();
            if (!service.callbackList.isEmpty()) {
                synchronized (service.callbackList) {
                    int count = service.callbackList.beginBroadcast();
                    for (int i = 0; i < count; i++) {
                        try {
                            ((IWeatherServiceCallback) service.callbackList.getBroadcastItem(i))
                                    .onCitiesChanged(citys);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            LogHelper.warnObject(this, e.getMessage());
                        }
                    }
                    service.callbackList.finishBroadcast();
                }
            }
        }

        /**
         * Requests a weather update.
         */
        public void requestUpdate() {
            // Triggers the same periodic update that the alarm and force broadcasts start.
            RequestManager.getInstance().updateWeatherPeriod();
        }
    }

    /**
     * Receiver for update weather in loop.
     */
    static class WeatherUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.debugObject(this, "onReceive: Action = " + intent.getAction());
            // The alarm action set by setAlarm and the force action sent by TimeChangeReceiver start
            // a periodic update. Any other intent is ignored.
            if (intent.getAction().equals("com.mediatek.weather.action.update.alarm")
                    || intent.getAction().equals("com.mediatek.weather.action.update.force")) {
                RequestManager.getInstance().updateWeatherPeriod();
            }
        }
    }
}
