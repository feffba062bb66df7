/*
 * Turns the device's position into a weather city and reports each step by broadcast on
 * GPS_RESULT_ACTION. Each start command first broadcasts whether auto positioning is supported. It
 * then either answers a status query from the static fields or starts one lookup if none is in
 * progress. The lookup asks a MyLocation created with 15000L for a fix and hands it to a
 * background thread. That thread reverse-geocodes the fix through GeoCoder, matches the place
 * names against the weather data source, then clears the running flag and stops the service. The
 * status and city name are static, so a later status query sees the last result.
 */
package com.mediatek.weather;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.mediatek.weather.GeoCoder.Address;
import com.mediatek.weather.GeoCoder.Status;
import com.mediatek.weather.MyLocation.LocationResult;
import com.mediatek.weather.WeatherDataSource.City;
import com.mediatek.weather.WeatherDataSource.WeatherDataSourceException;

import java.util.List;

public class GPSServices extends Service {

    public static final String TAG = "WeatherProvider";

    public static final String GPS_ACTION = "com.mediatek.appwidget.weather.GPS_ACTION";
    public static final String GPS_CITY_ID = "gps_city_id";
    public static final String GPS_CITY = "gps_city";
    /**
     * Extra key for the status code, one of the STATUS_ values below; it is carried by every
     * broadcast except the support-only one sent first.
     */
    public static final String STATUS = "gps_status";
    /**
     * A lookup moves from NOT_ACTIVATED to ACTIVATING and then to SUCCESS or FAILED. The last
     * value stays for later status queries.
     */
    public static final int STATUS_NOT_ACTIVATED = 1;
    public static final int STATUS_ACTIVATING = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_FAILED = 4;
    /**
     * Boolean extra on a start intent that asks for the current status instead of a new lookup. It
     * is echoed back as true in the reply, so receivers can tell that reply apart from lookup
     * results.
     */
    public static final String GET_STATUS_FLAG = "GET_STATUS_FLAG";

    public static final String GPS_RESULT_ACTION = "com.mediatek.appwidget.weather.GPS_RESULT_ACTION";
    public static final String SUPPORT_AUTO_POSITION = "support_auto_position";

    /**
     * Guards isRunning so that two start commands cannot both launch a lookup.
     */
    private static Object sLock = new Object();
    /**
     * True from the start of a lookup until stopService. While it is true, the early-return paths
     * do not stop the service.
     */
    private static boolean isRunning = false;
    private static int currentStatus = STATUS_NOT_ACTIVATED;
    /**
     * Name reported by the last successful lookup, or null after a failure; it is returned in
     * status replies.
     */
    private static String cityName = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind; they talk to the service through start intents and result
        // broadcasts.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        /**
         * whether support auto positioning, which is depend on MyLocation.supportAutoPosition();
         * if not support, stop service unless a query is running
         */
        boolean supportAutoPosition = MyLocation.supportAutoPosition();
        // Sent on every start before any other check, so listeners learn whether the feature is
        // available.
        Intent replyIntent = new Intent(GPS_RESULT_ACTION);
        replyIntent.putExtra(SUPPORT_AUTO_POSITION, supportAutoPosition);
        sendBroadcast(replyIntent);
        if (!supportAutoPosition) {
            // The stop is skipped while a lookup runs, so that lookup can finish and stop the
            // service itself.
            if (!isRunning) {
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * response; get status request
         */
        if (null != intent && intent.getBooleanExtra(GET_STATUS_FLAG, false)) {
            // Replies from the static fields without starting a lookup; cityName is null before
            // any success or after a failure.
            Intent responseIntent = new Intent(GPS_RESULT_ACTION);
            responseIntent.putExtra(STATUS, currentStatus);
            responseIntent.putExtra(GPS_CITY, cityName);
            responseIntent.putExtra(GET_STATUS_FLAG, true);
            sendBroadcast(responseIntent);
            if (!isRunning) {
                stopSelf();
            }
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * response; start query request
         */
        synchronized (sLock) {
            // Only a request that finds no lookup running starts one. Later requests just return,
            // and their senders get the outcome from the same result broadcasts.
            if (!isRunning) {
                isRunning = true;
                currentStatus = STATUS_ACTIVATING;
                // Announces ACTIVATING, with no city name and city id 0, before the location
                // request starts.
                sendStatus(currentStatus, null, 0);
                MyLocation myLocation = new MyLocation(15000L);
                myLocation.getLocation(this, new LocationResult() {
                    @Override
                    public void gotLocation(Location location) {
                        // A null location ends the lookup as failed without geocoding.
                        if (null == location) {
                            currentStatus = STATUS_FAILED;
                            sendStatus(currentStatus, null, 0);
                            stopService();
                        } else {
                            // The HTTP request made by GeoCoder.getLocation runs on this thread
                            // rather than inside the callback.
                            new GpsThread(location).start();
                        }
                    }
                });
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * GPS_CITY is added only for a non-null name, while GPS_CITY_ID is always present and is 0
     * when no city was found.
     */
    private void sendStatus(int status, String cityName, int cityId) {
        Intent i = new Intent(GPS_RESULT_ACTION);
        i.putExtra(STATUS, status);
        if (cityName != null)
            i.putExtra(GPS_CITY, cityName);
        i.putExtra(GPS_CITY_ID, cityId);
        sendBroadcast(i);
    }

    private class GpsThread extends Thread {
        private Location location;

        GpsThread(Location location) {
            this.location = location;
        }

        @Override
        public void run() {
            Address googleAddr = new Address();
            Status status = GeoCoder.getLocation(this.location.getLatitude(),
                    this.location.getLongitude(), null, false, googleAddr);
            String sublocality = null;
            String locality = null;
            if (status == Status.OK) {
                sublocality = googleAddr.getSublocality();
                locality = googleAddr.getLocality();
                WeatherDataSource ds = DataSource.getDataSource(GPSServices.this);
                if (ds.supportOffLineCityList()) {
                    // Match the geocoded names against the offline city list
                    City[] cities = ds.getCityList(GPSServices.this);
                    int size = cities.length;
                    for (int i = 0; i < size; i++) {
                        City city = cities[i];
                        // Each city name is split on spaces and matched word by word, sublocality
                        // first, and the first hit in list order wins. Example: for the city "New
                        // York" with sublocality "Brooklyn" and locality "New York", "New" is not
                        // in "Brooklyn" but is in the locality, so "New York" is reported. The
                        // reported name is the geocoded one, not the city's own.
                        String[] names = city.mName.split(" ");
                        for (int j = 0; j < names.length; j++) {
                            if (sublocality != null && sublocality.contains(names[j])) {
                                currentStatus = STATUS_SUCCESS;
                                sendStatus(currentStatus, sublocality, city.mID);
                                cityName = sublocality;
                                stopService();
                                return;
                            } else if (locality != null && locality.contains(names[j])) {
                                currentStatus = STATUS_SUCCESS;
                                sendStatus(currentStatus, locality, city.mID);
                                cityName = locality;
                                stopService();
                                return;
                            }
                        }
                    }
                    // no city of the offline list matches either name
                    currentStatus = STATUS_FAILED;
                    sendStatus(currentStatus, null, 0);
                    cityName = null;
                } else {
                    // Ask the data source, sublocality first, then locality
                    City city = getDataSourceCity(ds, sublocality);
                    if (city == null)
                        city = getDataSourceCity(ds, locality);
                    if (city != null) {
                        currentStatus = STATUS_SUCCESS;
                        sendStatus(currentStatus, city.mName, city.mID);
                        cityName = city.mName;
                    } else {
                        currentStatus = STATUS_FAILED;
                        sendStatus(currentStatus, null, 0);
                        cityName = null;
                    }
                }
            } else {
                currentStatus = STATUS_FAILED;
                sendStatus(currentStatus, null, 0);
                cityName = null;
            }
            // Reached after a failure or an online lookup; offline matches stop the service and
            // return above.
            stopService();
        }
    }

    /**
     * Returns the first city the data source finds for the name, or null when it finds none. A
     * WeatherDataSourceException is only logged and also gives null.
     */
    private City getDataSourceCity(WeatherDataSource ds, String name) {
        try {
            // Query the city by name
            List<City> cities = ds.getCityByName(name, null);
            if (cities != null && cities.size() > 0) {
                // Use the first result
                return cities.get(0);
            }
        } catch (WeatherDataSourceException e) {
            Log.w(TAG, e.toString());
        }
        return null;
    }

    /**
     * Clears isRunning under sLock, the lock onStartCommand holds while checking the flag, so the
     * next start command can begin a new lookup.
     */
    private void stopService() {
        synchronized (sLock) {
            isRunning = false;
            stopSelf();
        }
    }

}
