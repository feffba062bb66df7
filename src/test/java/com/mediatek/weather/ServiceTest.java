/*
 * Drives WeatherService through its two ways in: the AIDL interface that a weather app binds, and
 * the SettingBinder used for city search. startService first waits until
 * RequestManager.weatherInitialized is true. Outcomes are read three ways: the WeatherUpdateResult
 * code, the WeatherManager cache through cached, and the provider row through storedHigh. Failures
 * come from breakServer, which points server_url at a port where nothing listens, and from
 * goOffline, which clears the active network. Callbacks and broadcasts arrive later, so they are
 * polled with waitFor on the Client's lists, and each AIDL call is made under the calling pid of
 * the client it stands for.
 */
package com.mediatek.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mediatek.weather.datareposity.WeatherTable;
import com.mediatek.weather.datasource.DataSourceManager;
import com.mediatek.weather.datasource.MobileYahooDataSource;
import com.mediatek.weather.datasource.OpenWeatherDataSource;
import com.mediatek.weather.start.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The service's jobs as weather apps and the system start them: server choice, city search,
 * synchronous and asynchronous weather, the city list, the periodic update and a clock change.
 */
public class ServiceTest extends WeatherTestBase {

    /**
     * Reads WeatherManager's in-memory copy, not the provider; the base class clears that
     * singleton before each test, so null means nothing was cached in this test.
     */
    private Weather cached(int cityId) {
        return WeatherManager.getInstance(app).getWeather(cityId);
    }

    /**
     * Reads temp_high from the city's row at CONTENT_URI/cityId, in the unit the provider gives
     * for the current temperature setting: 5.0 under setting 0 and 41.0 under setting 1 for London
     * below.
     */
    private double storedHigh(int cityId) {
        Cursor cursor = app.getContentResolver().query(ContentUris.withAppendedId(
                WeatherTable.CurrentTable.CONTENT_URI, cityId), null, null, null, null);
        try {
            // An empty cursor fails the assertion instead of throwing on the column read, so a
            // missing row shows up as a test failure.
            assertTrue(cursor.moveToFirst());
            return cursor.getDouble(cursor.getColumnIndex("temp_high"));
        } finally {
            // Closed in finally so that a failed assertion still releases the cursor.
            cursor.close();
        }
    }

    @Test
    public void serverIsReadFromTheConfigPackageOnce() throws Exception {
        startService();
        // On a first start the setting is expected to be 0, which DataSourceManager maps to
        // MobileYahooDataSource.
        assertEquals(0, Configuration.getInstance().getWeatherServer());
        assertTrue(DataSourceManager.getInstance(app) instanceof MobileYahooDataSource);

        // Once configured, a later start keeps the stored server instead of reading the file.
        Configuration.getInstance().setWeatherServer(1);
        Host.startService(app);
        assertEquals(1, Configuration.getInstance().getWeatherServer());
        assertTrue(DataSourceManager.getInstance(app) instanceof OpenWeatherDataSource);
        // DataSourceManager is asked again after each change: 1 gives OpenWeatherDataSource, while
        // both 0 and 2 give MobileYahooDataSource.
        Configuration.getInstance().setWeatherServer(2);
        assertTrue(DataSourceManager.getInstance(app) instanceof MobileYahooDataSource);
    }

    @Test
    public void citySearchAsksEitherServer() throws Exception {
        // Runs the same search against server 0 and then server 1; "config_datasource" and
        // "weather_server" are written to the preferences before each start so that start picks
        // that server.
        for (int server = 0; server < 2; server++) {
            preferences().edit().putBoolean("config_datasource", true)
                    .putString("weather_server", String.valueOf(server)).commit();
            WeatherUpdateResult result = new WeatherUpdateResult();
            // The mixed-case "SPRINGfield" still finds two cities, because the stub server
            // lowercases both the query and each name before matching.
            List cities = settingBinder(startService()).getCityList("SPRINGfield", result);
            assertEquals(0, result.getResult());
            assertEquals(2, cities.size());
            City city = (City) cities.get(1);
            assertEquals("Springfield", city.getCityName());
            assertEquals(SPRINGFIELD_MA, city.getCityId());
            assertEquals("Massachusetts", city.getState());
            assertEquals("42.1", city.getLatitude());
            // A name that matches no city gives an empty list, unlike the failures in the next
            // test, which give null.
            assertTrue(settingBinder(startService()).getCityList("Atlantis", result).isEmpty());
        }
    }

    @Test
    public void citySearchFailsOfflineAndOnServerFailure() throws Exception {
        WeatherService service = startService();
        breakServer();
        WeatherUpdateResult result = new WeatherUpdateResult();
        // With the service started and then the server broken, the search gives null and sets
        // result 3, the same code that later tests expect for a failed fetch.
        assertNull(settingBinder(service).getCityList("Paris", result));
        assertEquals(3, result.getResult());

        // The server is still broken here, yet the network error is the code reported, so the
        // network check comes first; the same result object is reused and its code is overwritten.
        goOffline();
        assertNull(settingBinder(service).getCityList("Paris", result));
        assertEquals(WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE, result.getResult());
    }

    @Test
    public void updateWeatherFetchesStoresAndCaches() throws Exception {
        IWeatherService service = aidl(startService());
        // Nothing is stored for London yet, so this call fetches from the stub server.
        assertEquals(0, service.updateWeather(LONDON, 0).getResult());
        // Stored in Fahrenheit, read back in Celsius while the setting is 0; cached in Celsius.
        assertEquals(5.0, storedHigh(LONDON), 0);
        assertEquals(5.0, cached(LONDON).getCurWeather().getTempHigh(), 0);
        assertEquals(1, cached(LONDON).getCurWeather().getConditionTypeId());
        // Switching to setting 1 changes how the same stored value is read: 5 °C × 9/5 + 32 = 41
        // °F.
        Configuration.getInstance().setTempType(1);
        assertEquals(41.0, storedHigh(LONDON), 0);

        // Today's data answers without a fetch; older data than asked for is fetched again.
        breakServer();
        // A stamp of -1 is older than the data fetched above, so the stored weather answers even
        // with the server broken; asking with the present time demands newer data and reaches the
        // broken server.
        assertEquals(0, service.updateWeather(LONDON, -1).getResult());
        assertEquals(3, service.updateWeather(LONDON, System.currentTimeMillis()).getResult());
    }

    @Test
    public void updateWeatherWorksWithOpenWeather() throws Exception {
        IWeatherService service = aidl(startService());
        // The server is switched after start and without a restart; the next fetch goes through
        // OpenWeatherDataSource.
        Configuration.getInstance().setWeatherServer(1);
        assertEquals(0, service.updateWeather(SHANGHAI, 0).getResult());
        Weather weather = cached(SHANGHAI);
        assertEquals(SHANGHAI, weather.getCityId());
        assertEquals(2, weather.getCurWeather().getConditionTypeId());
        // Five forecast days are expected, and each one carries the city id, as checked on the
        // second day.
        assertEquals(5, weather.getForecastWeather().size());
        assertEquals(SHANGHAI, ((Weather.ForecastDayWeather) weather.getForecastWeather().get(1))
                .getCityId());
        assertEquals("Asia/Shanghai", weather.getCurWeather().getTimeZone());
    }

    @Test
    public void updateWeatherGivesEachErrorCode() throws Exception {
        IWeatherService service = aidl(startService());
        // 12345 is in no city row, so the call fails on the id before any network step.
        assertEquals(WeatherUpdateResult.ERROR_CITY_ID_NOT_CORRECT,
                service.updateWeather(12345, 0).getResult());
        // Springfield gets a row, so it passes the id check; the stub server has no days for it
        // and answers 404, which gives 3.
        insertCity(SPRINGFIELD_MA, "Springfield", 2);
        assertEquals(3, service.updateWeather(SPRINGFIELD_MA, 0).getResult());
        // London is a known city, so the only cause left for the failure is the cleared network.
        goOffline();
        assertEquals(WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE,
                service.updateWeather(LONDON, 0).getResult());
    }

    @Test
    public void requestWeatherAnswersEveryWaitingClient() throws Exception {
        IWeatherService service = aidl(startService());
        final Client first = new Client();
        final Client second = new Client();
        // Each registerCallback is tied to the calling pid set just before it; later requests
        // under that pid are answered to that client.
        ShadowBinder.setCallingPid(101);
        service.registerCallback(first);
        ShadowBinder.setCallingPid(102);
        service.registerCallback(second);

        ShadowBinder.setCallingPid(101);
        // One forced and one unforced request for the same city are made while neither has been
        // answered; both clients are expected to get the same Weather object.
        service.requestWeather(SHANGHAI, true);
        ShadowBinder.setCallingPid(102);
        service.requestWeather(SHANGHAI, false);
        // Polls until each client has had exactly one answer.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.weathers.size() == 1 && second.weathers.size() == 1;
            }
        });
        // Both waited for one fetch.
        assertSame(first.weathers.get(0), second.weathers.get(0));
        assertEquals(0, first.results.get(0).getResult());
        assertFalse(Weather.isWeatherEmpty(first.weathers.get(0)));

        // Unforced, the cache answers: no server is asked.
        breakServer();
        // Only the second client asks, so only its list grows, to two entries.
        ShadowBinder.setCallingPid(102);
        service.requestWeather(SHANGHAI, false);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.weathers.size() == 2;
            }
        });
        assertEquals(0, second.results.get(1).getResult());

        // Forced, the fetch fails; an unregistered client hears nothing.
        ShadowBinder.setCallingPid(101);
        // After unregistering pid 101, its forced request is still sent, but its answer must reach
        // no one.
        service.unregisterCallback(first);
        service.requestWeather(SHANGHAI, true);
        ShadowBinder.setCallingPid(102);
        service.requestWeather(SHANGHAI, true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.weathers.size() == 3;
            }
        });
        // The forced fetch reaches the broken server and reports 3 to the second client.
        assertEquals(3, second.results.get(2).getResult());
        // The first client still holds only its first answer, so the request made after
        // unregistering was not delivered to it.
        assertEquals(1, first.weathers.size());
    }

    @Test
    public void requestCityListSendsTheStoredCities() throws Exception {
        IWeatherService service = aidl(startService());
        final Client client = new Client();
        service.registerCallback(client);
        // The list comes back through onCitiesChanged, which sets client.cities; null until then.
        service.requestCityList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return client.cities != null;
            }
        });
        // The two cities of the test setup are expected in position order, Shanghai first.
        assertEquals(2, client.cities.size());
        assertEquals("Shanghai", ((City) client.cities.get(0)).getCityName());
        assertEquals(LONDON, ((City) client.cities.get(1)).getCityId());
    }

    @Test
    public void alarmUpdatesTheDueCities() throws Exception {
        WeatherService weatherService = startService();
        IWeatherService service = aidl(weatherService);
        final Client client = new Client();
        service.registerCallback(client);
        long now = System.currentTimeMillis();
        // Shanghai is stamped two days back so it is due; London keeps its stamp from the setup.
        CityManager.getInstance(app).updateLastUpdated(SHANGHAI, now - 2 * Configuration.ONE_DAY);
        Configuration.getInstance().setLastUpdated(now - 2 * Configuration.ONE_DAY);

        // The same action that the scheduled alarm sends starts the periodic update.
        app.sendBroadcast(new Intent("com.mediatek.weather.action.update.alarm"));
        final ShadowAlarmManager alarms =
                shadowOf((AlarmManager) weatherService.getSystemService(Context.ALARM_SERVICE));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both ends of the update: one onUpdateComplete to the client and a next
                // alarm set.
                return client.updates == 1 && alarms.peekNextScheduledAlarm() != null;
            }
        });
        assertFalse(Weather.isWeatherEmpty(cached(SHANGHAI)));
        // London was never updated, so it is not due.
        assertNull(cached(LONDON));
        // The next run is scheduled after the time taken before the broadcast.
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() > now);

        // "never" fetches nothing.
        Configuration.getInstance().setUpdateFrequency(Configuration.UPDARE_NEVER);
        // London is now two days stale, but with updates set to never it must still not be
        // fetched.
        CityManager.getInstance(app).updateLastUpdated(LONDON, now - 2 * Configuration.ONE_DAY);
        app.sendBroadcast(new Intent("com.mediatek.weather.action.update.alarm"));
        // Nothing is signalled when nothing is fetched, so a fixed sleep gives the broadcast time
        // to be handled before the checks.
        Thread.sleep(300);
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        assertNull(cached(LONDON));
        // onUpdateComplete did not fire a second time.
        assertEquals(1, client.updates);
    }

    @Test
    public void clockChangeForcesTheUpdate() throws Exception {
        startService();
        long now = System.currentTimeMillis();
        // The clock went back: a city's stamp is now in the future.
        CityManager.getInstance(app).updateLastUpdated(LONDON, now + Configuration.ONE_DAY);
        Configuration.getInstance().setLastUpdated(now);

        // The system's time-change broadcast reaches the service as it would after a clock change.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both cities have to appear in the cache, including Shanghai, whose stamp was not
                // touched.
                return cached(SHANGHAI) != null && cached(LONDON) != null;
            }
        });
        // The update is expected to move the global stamp to no earlier than the time read before
        // the broadcast.
        assertTrue(Configuration.getInstance().getLastUpdated() >= now);
    }
}
