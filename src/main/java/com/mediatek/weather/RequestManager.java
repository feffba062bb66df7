/*
 * Serves weather and city-list requests from clients identified by pid, holding them until the
 * cities and then the weather have finished loading. initCityList hands message 1 to the city
 * loader. The handler then releases queued city callbacks and pending pids, starts weather
 * initialization through WeatherManager, and on message 2 schedules the periodic update and
 * answers each queued weather request from the cache or with a WeatherTask. Weather requests are
 * grouped per city so that one fetch answers every pid waiting on that city. updateWeatherPeriod
 * picks the cities that are due and either runs a PeriodTask or sets the next alarm; setService
 * must come first, since most paths reach the service through it.
 */
package com.mediatek.weather;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mediatek.weather.datasource.DataSourceException;
import com.mediatek.weather.datasource.DataSourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Queues weather and city requests of clients and answers them once the
 * cities and the weather have been loaded.
 */
public class RequestManager {

    /**
     * Created in the static initializer, so mHandler's no-argument Handler binds to the looper of
     * the thread that first loads this class.
     */
    private static RequestManager instance = new RequestManager();

    /**
     * Set by setService; the managers, the network check and the notifications all reach the
     * service through it, and updateWeatherPeriod returns early while it is null.
     */
    WeatherService service;

    /**
     * Maps a city id to the queue of pids waiting for that city's weather; requestWeather,
     * pollRequest and message 2 all lock on this map.
     */
    final HashMap requestQueues =
            new HashMap();

    /**
     * Pids of the clients that need the city list. updateCities drains it under its own lock.
     */
    private final Queue pendingPids = new LinkedList();

    /**
     * Callbacks from requestCities that arrived before the cities were loaded; message 1 drains
     * them.
     */
    final Queue cityCallbacks = new LinkedList();
    /**
     * Set by messages 1 and 2 and reset by destroy; until weatherInitialized is true,
     * requestWeather only queues pids.
     */
    boolean citiesInitialized = false;
    boolean weatherInitialized = false;

    /**
     * Private so the static instance is the only one.
     */
    private RequestManager() {
    }

    /**
     * interface only for requesting cities
     */
    public interface OnRequestCitiesCallback {
        /*
         * function to call if we successfully got cities
         *
         * @param cities
         *
         */
        public void onCitiesLoaded(final ArrayList cities);
    }

    /**
     * get weather data from source
     *
     * @param result
     * @param cityId
     * @return Weather
     */
    final Weather fetchWeather(final WeatherUpdateResult result, int cityId) {

        Weather weather = null;
        // Reset first because PeriodTask passes the same result object for every city, so one
        // city's error must not carry over to the next.
        result.setResult(0);
        // without network, return an empty weather and the network error
        if (!Utils.isNetworkConnected(service)) {
            // Without a connection the caller gets the network error and a Weather holding only
            // the city id, instead of null.
            result.setResult(WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE);
            result.setErrMsgResId(Utils
                    .getErrorMessageResId(WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE));
            weather = new Weather();
            weather.setCityId(cityId);
        } else {
            try {
                weather = DataSourceManager.getInstance(service).loadWeather(cityId);

            } catch (DataSourceException e) {
                // On a data source error, weather stays null and the exception's code and message
                // id go into result.
                e.printStackTrace();
                result.setResult(e.getErrorCode());
                result.setErrMsgResId(Utils.getErrorMessageResId(e
                        .getErrorCode()));
            }
        }
        return weather;
    }

    /**
     * notify every client waiting for the weather of the city
     *
     * @param weather
     *            the created weatherdata object
     * @param result
     *            the object containing the error code and error message if any
     */
    private void notifyPendingRequests(final Weather weather,
            final WeatherUpdateResult result, int cityId) {
        // Polls one pid at a time until the queue is empty or missing, so each waiting pid is told
        // once and the queue is left empty for the next request cycle.
        for (Integer pid = pollRequest(cityId); pid != null; pid = pollRequest(cityId)) {
            LogHelper.debugObject(this, "next pid = " + pid);
            service.notifyWeatherUpdate(pid, result, weather);
        }
    }

    /**
     * Returns null both when the city has no queue and when its queue is empty. Holds the lock
     * that guards additions, since a task's result arrives on another thread than requestWeather.
     */
    private Integer pollRequest(int cityId){
        synchronized (requestQueues) {
            return requestQueues.containsKey(cityId) ? (Integer) ((Queue) requestQueues
                    .get(cityId)).poll() : null;
        }
    }

    public static RequestManager getInstance() {
        return instance;
    }

    final void updateCities() {
        LogHelper.infoObject(this, "RequestManager : cityUpdate");

        // Shares this lock with queueCityUpdate so that adding and draining pids never interleave.
        synchronized (pendingPids) {
            int pid;
            // The list is read once and sent to every pending pid.
            ArrayList cities = CityManager.getInstance(service).getCities();
            while (!pendingPids.isEmpty()) {
                pid = ((Integer) pendingPids.poll()).intValue();
                service.notifyCityUpdate(pid, cities);

            }
        }
    }

    /**
     * Request updated weatherdata for a given location.
     *
     * @param cityId
     *            the location to get update .
     * @param pid
     *            is registered as app client.
     *
     * @param forceUpdate
     *            force to update the data from source.
     */
    public void requestWeather(int cityId, int pid, boolean forceUpdate) {
        synchronized (requestQueues) {
            Queue clientQueue = (Queue) requestQueues.get(cityId);
            // A missing or empty queue means no fetch is outstanding for this city, so this pid
            // starts a new cycle with a fresh queue.
            if (clientQueue == null || clientQueue.isEmpty()) {
                LogHelper.infoObject(this, "cityId = " + cityId
                        + "'s requestqueue is empty. add pid = " + pid);
                clientQueue = new LinkedList();
                clientQueue.add(pid);
                requestQueues.put(cityId, clientQueue);
            } else {
                // A pid already waiting is not added twice, so it is notified only once.
                if (!clientQueue.contains(pid)) {
                    LogHelper.infoObject(this, "cityId = " + cityId
                            + "'s requestqueue is not empty. add pid = " + pid);
                    clientQueue.add(pid);
                }
                // A request for this city is already in flight or waiting for initialization, and
                // draining that queue will notify this pid too.
                return;
            }

            // Before the weather is initialized the pid just waits in its queue, and message 2
            // serves it later.
            if (weatherInitialized) {

                // check the hashmap to see if we have current weather data
                // if we do skip the fetch from source
                if (!forceUpdate) {
                    Weather weather = WeatherManager.getInstance(service)
                            .getWeather(cityId);
                    // Cached, non-empty weather answers every queued pid at once with a new
                    // WeatherUpdateResult, without going to the source.
                    if (!Weather.isWeatherEmpty(weather)) {
                        LogHelper.infoObject(this,
                                "weather map doesn't has weather of cityId = "
                                        + cityId);
                        notifyPendingRequests(weather,
                                new WeatherUpdateResult(), cityId);

                        return;
                    }
                }
                LogHelper.infoObject(this, "requestWeather start weather task");
                // Forced updates and cache misses are fetched in the background, and the task's
                // onPostExecute notifies this city's queue.
                new WeatherTask(this).execute(new Integer[] {cityId});
            }
        }
    }

    /**
     * request the city list.
     *
     * @param callback
     *            the result should be returned to
     */
    public void requestCities(final OnRequestCitiesCallback callback) {
        // After message 1 the callback runs on the caller's thread at once; before that it is
        // queued and the handler runs it.
        if (citiesInitialized) {
            final ArrayList cities = CityManager.getInstance(service)
                    .getCities();
            callback.onCitiesLoaded(cities);
        } else {
            cityCallbacks.add(callback);
        }
    }

    public void setService(WeatherService ctx) {
        service = ctx;
    }

    /**
     * destroy the request manager
     */
    public void destroy() {
        // Only the two flags and the weather queues are reset; pending pids, city callbacks and
        // the service reference are left as they are.
        citiesInitialized = false;
        weatherInitialized = false;
        requestQueues.clear();
    }

    /**
     * request cities to update the city list
     *
     * @param pid
     */
    public void queueCityUpdate(final int pid) {
        // Shares this lock with updateCities.
        synchronized (pendingPids) {
            pendingPids.add(pid);
        }
        // If the cities are not loaded yet, the pid waits until message 1 calls updateCities.
        if (citiesInitialized) {
            updateCities();
        }
    }

    /**
     * Drives initialization in two steps: message 1 after the city list loads, and message 2,
     * passed to WeatherManager, when the weather is ready.
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 1:
                LogHelper.infoObject(this, "INIT_CITY_COMPLETE");
                citiesInitialized = true;
                // Each callback gets the city list as read at the moment it is polled.
                while (!cityCallbacks.isEmpty()) {
                    OnRequestCitiesCallback callback = (OnRequestCitiesCallback) cityCallbacks
                            .poll();
                    callback.onCitiesLoaded(CityManager.getInstance(service)
                            .getCities());
                }
                // Weather initialization starts only here, after citiesInitialized has been set.
                WeatherManager.getInstance(service).dispatchWeatherMessage(
                        Message.obtain(mHandler,
                                2));
                // Delivers the list to pids queued through queueCityUpdate before the cities were
                // ready.
                updateCities();
                break;

            case 2:
                LogHelper.infoObject(this, "INIT_WEATHER_COMPLETE");
                // Schedules the periodic update, which is either a PeriodTask or the next alarm,
                // as soon as the weather is ready.
                updateWeatherPeriod();
                weatherInitialized = true;
                synchronized (requestQueues) {
                    // Serves each city that got requests during initialization, from the cache if
                    // it holds weather and otherwise with a WeatherTask; notifying inside the loop
                    // works because pollRequest re-enters the same monitor.
                    for (Integer cityId : (Set<Integer>) requestQueues.keySet()) {

                        Weather weather = WeatherManager.getInstance(service)
                                .getWeather(cityId.intValue());
                        if (!Weather.isWeatherEmpty(weather)) {
                            LogHelper
                                    .debugObject(this,
                                            "get weather from weather map: "
                                                    + weather.getCurWeather()
                                                            .toString());
                            WeatherUpdateResult result = new WeatherUpdateResult();
                            notifyPendingRequests(weather, result, cityId);
                            continue;
                        }
                        new WeatherTask(RequestManager.this).execute(new Integer[] {cityId});
                    }
                }
                break;

            default:
                super.handleMessage(msg);
                break;
            }
        }

    };

    /**
     * call this method to load cities and update cities list
     */
    public void initCityList() {
        LogHelper.infoObject(this, "RequestManager : initalCityList");
        // Message 1 targets mHandler and is passed to CityManager.loadCities; case 1 of the
        // handler is where the loaded cities are acted on.
        final Message msg = Message.obtain(mHandler,
                1);
        CityManager.getInstance(service).loadCities(msg);
    }

    /**
     * update the weather of the cities that are due.
     */
    public void updateWeatherPeriod() {
        LogHelper.infoObject(this, "updateWeatherPeriod");
        Configuration config = Configuration.getInstance();
        long updateFrequency = config.getUpdateFrequency();
        long lastUpdated = config.getLastUpdated();
        if (updateFrequency == Configuration.TIME_NEVER) {
            LogHelper.infoObject(this, "has config TIME_NEVER, needn't update");
            return;
        }
        if (service == null) {
            LogHelper.infoObject(this, "mService = null, return");
            return;
        }
        ArrayList cities = CityManager.getInstance(service).getCities();
        ArrayList ids = new ArrayList();
        City tmpCity;
        long cityLastUpdated, totalTime;
        int cityId;
        // Ends as the newest city stamp, or -1 when there are no cities.
        long currentMaxUpdated = -1;
        for (int i = 0; i < cities.size(); i++) {
            tmpCity = ((City) cities.get(i));
            cityLastUpdated = tmpCity.getLastUpdated();
            if (currentMaxUpdated < cityLastUpdated) {
                currentMaxUpdated = cityLastUpdated;
            }
        }
        long currentTime = System.currentTimeMillis();
        // With no recorded run and a city stamp later than now, every city is fetched regardless
        // of its own stamp.
        if (lastUpdated == Configuration.DEFAULT_LAST_UPDATED && currentTime < currentMaxUpdated) {
            LogHelper.infoObject(this, "lastUpdated == -1");
            for (int i = 0; i < cities.size(); i++) {
                tmpCity = ((City) cities.get(i));
                cityId = tmpCity.getCityId();
                ids.add(cityId);
            }
        } else {
            LogHelper.infoObject(this, "lastUpdated != -1");
            for (int i = 0; i < cities.size(); i++) {
                tmpCity = ((City) cities.get(i));
                cityId = tmpCity.getCityId();
                cityLastUpdated = tmpCity.getLastUpdated();
                totalTime = cityLastUpdated + updateFrequency;
                LogHelper.infoObject(this, "cityLastUpdated = "
                        + cityLastUpdated + " totalTime = " + totalTime
                        + "currentTime = " + currentTime);
                // A city is due when its stamp is set (not -1) and either its interval has passed
                // or the day has changed. For example, with a 3 h interval a city stamped 23:00 is
                // due at 00:30 the next day, even though 02:00 has not been reached.
                if (-1 != (cityLastUpdated)
                        && (totalTime <= currentTime || !Utils.isSameDay(
                                cityLastUpdated, currentTime))) {
                    ids.add(cityId);
                }
            }
        }
        // Nothing is due: without a recorded run the newest stamp is stored and no alarm is set;
        // otherwise the alarm is computed from the oldest city stamp.
        if (ids.isEmpty()) {
            if (lastUpdated == Configuration.DEFAULT_LAST_UPDATED) {
                Configuration.getInstance().setLastUpdated(currentMaxUpdated);
            } else {
                currentMaxUpdated = System.currentTimeMillis();
                // Starts from now and keeps the smallest stamp, skipping -1, so currentMaxUpdated
                // becomes the oldest city update.
                for (int i = 0; i < cities.size(); i++) {
                    tmpCity = ((City) cities.get(i));
                    cityLastUpdated = tmpCity.getLastUpdated();
                    if (cityLastUpdated == -1 || cityLastUpdated >= currentMaxUpdated) {
                        continue;
                    }
                    currentMaxUpdated = cityLastUpdated;
                }
                long nextUpdate = Configuration.getInstance()
                        .getUpdateFrequency() + currentMaxUpdated;
                // An alarm that would fall on the next day is moved to one second after that day's
                // midnight. For example, an oldest stamp of 22:00 with a 3 h interval gives 01:00,
                // which becomes 00:00:01.
                if (!Utils.isSameDay(currentMaxUpdated, nextUpdate)) {
                    nextUpdate = Utils.toStartOfDay(nextUpdate);
                    LogHelper.infoObject(this, "nextUpdate cross day");
                }

                service.setAlarm(nextUpdate);
            }
            LogHelper.infoObject(this, "update list is empty");
        } else {
            // Due cities are fetched off the main thread, and PeriodTask also sets the next alarm.
            new PeriodTask(this).execute(new ArrayList[] {ids});
        }
    }

    /**
     * A weather task that runs in the background and fetches weather data.
     */
    class WeatherTask extends AsyncTask {

        /**
         * One result per task: fetchWeather fills it in the background, and onPostExecute passes
         * it to the waiting pids.
         */
        WeatherUpdateResult result = new WeatherUpdateResult();
        final RequestManager manager;
        int mCityId;

        WeatherTask(RequestManager parent) {
            manager = parent;
        }

        protected Weather fetchWeatherForCity(Integer... cityId) {
            LogHelper.infoObject(this, "doInBackground: request weather of cityId = " + cityId[0]);
            // Saved so onPostExecute knows which city's cache entry and queue to use.
            mCityId = cityId[0];
            return manager.fetchWeather(result, cityId[0]);
        }

        protected void onWeatherFetched(Weather weather) {
            WeatherManager weatherManager = WeatherManager.getInstance(service);
            // If no weatherdata was created, then don't update the cache.
            if (!Weather.isWeatherEmpty(weather)) {
                long currentTime = System.currentTimeMillis();
                // The fetch time is stamped on both the cached weather and the city, and the city
                // stamp drives the due check in updateWeatherPeriod.
                weather.getCurWeather().setLastUpdated(currentTime);
                weatherManager.setWeather(mCityId, weather);
                CityManager.getInstance(service).updateLastUpdated(mCityId,
                        currentTime);
            }
            LogHelper.debugObject(this, "onPostExecute: weather result = "
                    + result.toString());
            // Pids are notified even when the fetch fails, and they receive the error through
            // result.
            manager.notifyPendingRequests(weather, result, mCityId);
        }

        @Override
        protected Object doInBackground(Object[] pras) {
            return fetchWeatherForCity((Integer[]) pras);
        }

        @Override
        protected void onPostExecute(Object pras) {
            onWeatherFetched((Weather) pras);
        }
    }

    /**
     * Background run of the due list from updateWeatherPeriod: it fetches each city, caches the
     * successes and schedules the next alarm. It has no onPostExecute, so all of this, the alarm
     * included, happens on the worker thread.
     */
    class PeriodTask extends AsyncTask {

        final RequestManager manager;

        PeriodTask(RequestManager parent) {
            manager = parent;
        }

        protected Weather runPeriodUpdate(ArrayList... params) {
            LogHelper.infoObject(this, "PeriodTask: doInBackground");

            WeatherUpdateResult result = new WeatherUpdateResult();
            ArrayList failureCityIds = new ArrayList();
            ArrayList successCityIds = new ArrayList();

            Integer cityId;
            ArrayList requestIds = params[0];
            CityManager cityManager = CityManager.getInstance(service);

            ArrayList cities = cityManager.getCities();
            City city;
            int tmpCityId;
            long cityLastUpdated, currentTime = System
                    .currentTimeMillis();

            for (Iterator iterator = requestIds.iterator(); iterator.hasNext(); ) {
                cityId = (Integer) iterator.next();
                // fetchWeather resets the shared result on each call, so this check sees only this
                // city's outcome.
                Weather weather = manager.fetchWeather(result, cityId);
                if (result.getResult() == 0) {
                    currentTime = System.currentTimeMillis();
                    weather.getCurWeather().setLastUpdated(currentTime);
                    WeatherManager weatherManager = WeatherManager
                            .getInstance(service);
                    weatherManager.setWeather(cityId, weather);

                    successCityIds.add(cityId);
                    LogHelper.infoObject(this,
                            "get weather success, add successed cityId = "
                                    + cityId);
                } else {
                    failureCityIds.add(cityId);
                    LogHelper.infoObject(this,
                            "get weather failed, add failed cityId = " + cityId);
                }
            }

            if (!successCityIds.isEmpty()) {
                // Clients are told once, after all fetches, and only if at least one city
                // succeeded.
                manager.service.notifyAllCallbacks();
            }

            // currentTime holds the time of the last success, or the task's start time when
            // nothing succeeded.
            Configuration.getInstance().setLastUpdated(currentTime);

            // The loop body is empty: the update clause advances the iterator and stamps each
            // successful city with the same currentTime.
            for (Iterator iterator = successCityIds.iterator(); iterator
                    .hasNext(); cityManager.updateLastUpdated(((Integer) iterator
                    .next()).intValue(), currentTime))
                ;

            // get the least updated city time as lastupdated time after this
            // update
            for (int j = 0; j < cities.size(); j++) {
                city = (City) cities.get(j);
                tmpCityId = city.getCityId();
                cityLastUpdated = city.getLastUpdated();
                // Cities never updated (-1) and cities that failed in this run are skipped, so
                // their older stamps do not pull the alarm earlier; the minimum starts at
                // currentTime.
                if (-1 == cityLastUpdated) {
                    continue;
                }
                if (failureCityIds.contains(tmpCityId)) {
                    continue;
                }
                if (cityLastUpdated < currentTime) {
                    currentTime = cityLastUpdated;
                }
            }

            long nextUpdate = Configuration.getInstance()
                    .getUpdateFrequency() + currentTime;
            // Same cross-day rule as in updateWeatherPeriod: an alarm past midnight is moved to
            // 00:00:01 of that day.
            if (!Utils.isSameDay(currentTime, nextUpdate)) {
                nextUpdate = Utils.toStartOfDay(nextUpdate);
                LogHelper.infoObject(this, "nextUpdate cross day");
            }
            service.setAlarm(nextUpdate);

            // Always null; the outcome reaches clients through the weather cache and
            // notifyAllCallbacks.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] pras) {
            return runPeriodUpdate((ArrayList[]) pras);
        }

    }

}
