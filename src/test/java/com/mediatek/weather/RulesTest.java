/*
 * Checks the pieces that the weather jobs rely on, each test starting from the state that
 * WeatherTestBase sets up. The scheduling tests fix the last-updated stamps and call
 * RequestManager.updateWeatherPeriod, then read the next alarm from the shadow AlarmManager or
 * wait on the main looper for fetched weather. Other tests drive CallbackList with fake binders,
 * parse config and answers through MobileYahooDataSource, XmlData and JsonData, and reorder cities
 * through CityManager. The rest map frequency codes and send a Weather through
 * IWeatherServiceCallbackProxy and the service's Stub.Proxy to a Client.
 */
package com.mediatek.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.mediatek.weather.datasource.ConfigInfo;
import com.mediatek.weather.datasource.Data;
import com.mediatek.weather.datasource.DataSourceException;
import com.mediatek.weather.datasource.JsonData;
import com.mediatek.weather.datasource.MobileYahooDataSource;
import com.mediatek.weather.datasource.XmlData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The rules that the jobs rest on: due cities and alarms, the callback list, the data source
 * config, city positions, frequency codes, the XML reader, and the weather that crosses processes.
 */
public class RulesTest extends WeatherTestBase {

    /**
     * getBytes uses the platform charset; the inputs here are plain ASCII.
     */
    private static Data xml(String text) throws Data.DataException {
        return new XmlData(new ByteArrayInputStream(text.getBytes()));
    }

    private static Data json(String text) throws Data.DataException {
        return new JsonData(new ByteArrayInputStream(text.getBytes()));
    }

    /**
     * The shadow of the service's AlarmManager exposes the alarms that scheduling set.
     */
    private ShadowAlarmManager alarms(WeatherService service) {
        return shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void nothingDueSetsTheAlarmAtTheStartOfTheNextDay() throws Exception {
        WeatherService service = startService();
        Configuration.getInstance().setUpdateFrequency(Configuration.UPDARE_1D);
        long now = System.currentTimeMillis();
        Configuration.getInstance().setLastUpdated(now);
        CityManager.getInstance(app).updateLastUpdated(SHANGHAI, now);

        // With a one-day frequency and Shanghai stamped now, Shanghai is not due; the alarm is
        // expected at 00:00:01.000 of the next calendar day, for example 00:00:01 on day D+1 for a
        // run at 15:40 on day D.
        RequestManager.getInstance().updateWeatherPeriod();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTimeInMillis(now + Configuration.ONE_DAY);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 1);
        tomorrow.set(Calendar.MILLISECOND, 0);
        assertEquals(tomorrow.getTimeInMillis(),
                alarms(service).getNextScheduledAlarm().getTriggerAtMs());
        // No fetch was started, so there is no weather for Shanghai.
        assertNull(WeatherManager.getInstance(app).getWeather(SHANGHAI));
    }

    @Test
    public void aStampOfAnEarlierDayIsDue() throws Exception {
        startService();
        Configuration.getInstance().setUpdateFrequency(Configuration.UPDARE_1D);
        // Today's midnight minus one minute is 23:59 of the day before. If the test runs at 00:30,
        // that stamp is only 31 minutes old, yet it is due because it falls on an earlier calendar
        // day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.add(Calendar.MINUTE, -1);
        Configuration.getInstance().setLastUpdated(yesterday.getTimeInMillis());
        CityManager.getInstance(app).updateLastUpdated(LONDON, yesterday.getTimeInMillis());

        RequestManager.getInstance().updateWeatherPeriod();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WeatherManager.getInstance(app).getWeather(LONDON) != null;
            }
        });
    }

    /** An IInterface whose binder records its death recipient, as a remote one does. */
    private static class RemoteCallback implements IInterface {
        /**
         * Set by linkToDeath and cleared by unlinkToDeath, so a test can fire binderDied by hand
         * and can see the unlink after unregister.
         */
        IBinder.DeathRecipient recipient;
        final Binder binder = new Binder() {
            @Override
            public void linkToDeath(IBinder.DeathRecipient deathRecipient, int flags) {
                recipient = deathRecipient;
            }

            @Override
            public boolean unlinkToDeath(IBinder.DeathRecipient deathRecipient, int flags) {
                recipient = null;
                return true;
            }
        };

        public IBinder asBinder() {
            return binder;
        }
    }

    @Test
    public void callbackListRegistersUnregistersAndDropsTheDead() {
        CallbackList list = new CallbackList();
        RemoteCallback first = new RemoteCallback();
        RemoteCallback second = new RemoteCallback();
        assertTrue(list.register(1, first));
        assertTrue(list.register(2, second));
        assertSame(first, list.getCallback(1));

        // beginBroadcast returns the count of registered callbacks, 2 here, and a second begin
        // before finishBroadcast throws IllegalStateException.
        assertEquals(2, list.beginBroadcast());
        try {
            list.beginBroadcast();
            fail("a broadcast is already running");
        } catch (IllegalStateException expected) {
            // Closes the open broadcast so that the list can be used again.
            list.finishBroadcast();
        }

        // A death removes that callback, and unregister unlinks the recipient of the other.
        first.recipient.binderDied();
        assertNull(list.getCallback(1));
        assertTrue(list.unregister(2));
        assertNull(second.recipient);
        // A second unregister of the same id returns false.
        assertFalse(list.unregister(2));
        assertTrue(list.isEmpty());

        // After kill, registration is refused.
        list.kill();
        assertFalse(list.register(3, new RemoteCallback()));
    }

    @Test
    public void configDescribesTheServersAnswers() throws Exception {
        MobileYahooDataSource source = MobileYahooDataSource.getInstance(app);
        // Parses the config file into ConfigInfo trees. In the current-weather tree, child 2 reads
        // under the path current_observation/condition, and its child 1 has the key
        // ConditionTypeId.
        source.loadConfigFromXml("mobile_yahoo.xml");
        assertTrue(source.cityInfo.isTagSet());
        assertEquals("cities", source.cityInfo.getTag());
        ConfigInfo condition = (ConfigInfo) source.currentWeatherInfo.getChildren().get(2);
        assertEquals(Arrays.asList("current_observation", "condition"), condition.getPath());
        assertEquals("ConditionTypeId", ((ConfigInfo) condition.getChildren().get(1)).getKey());

        // A single object where a list is described still gives one item.
        List cities = new ArrayList();
        // The cities entry holds one object rather than an array, yet fillList still yields one
        // City with its time zone.
        source.fillList(source.cityInfo, json("{\"cities\":{\"woeid\":\"7\",\"city\":\"Oslo\","
                + "\"region\":\"\",\"country\":\"Norway\",\"lat\":59.9,\"long\":10.7,"
                + "\"timezone_id\":\"Europe/Oslo\"}}"), cities, City.class);
        assertEquals(new City("Oslo", 7), cities.get(0));
        assertEquals("Europe/Oslo", ((City) cities.get(0)).getTimezone());

        try {
            // The answer lacks names that cityInfo describes, so fillList throws
            // Data.DataException.
            source.fillList(source.cityInfo, json("{\"cities\":[{\"woeid\":\"7\"}]}"),
                    new ArrayList(), City.class);
            fail("a name the answer lacks");
        } catch (Data.DataException expected) {
            // the data source turns this into a DataSourceException
        }
        try {
            source.loadConfigFromXml("missing.xml");
            fail("no such config");
        } catch (DataSourceException expected) {
            // A config file that is not there gives a DataSourceException with error code 3.
            assertEquals(3, expected.getErrorCode());
        }
    }

    @Test
    public void xmlDataSelectsListsAndRefusesMissingNames() throws Exception {
        Data data = xml("<a><b><c> text </c></b><m>1</m><m>2</m></a>");
        // The text " text " is trimmed, and selectObject walks the path ["b"] to the element that
        // holds c.
        assertEquals("text", data.selectObject(Arrays.asList("b")).getString("c"));
        // The repeated m elements make a list of 2.
        assertEquals(2, data.getObjectList("m").size());
        // x is absent, and c lies under b rather than directly under the root, so both lookups
        // throw.
        for (String name : new String[] {"x", "c"}) {
            try {
                data.getString(name);
                fail(name);
            } catch (Data.DataException expected) {
                // a missing name, also one deeper down, is refused
            }
        }
        try {
            data.getObjectList("x");
            fail("no list");
        } catch (Data.DataException expected) {
            // as JsonData does
        }
    }

    @Test
    public void cityManagerKeepsPositionsContiguous() throws Exception {
        startService();
        CityManager manager = CityManager.getInstance(app);
        City paris = new City("Paris", 615702);
        manager.addCity(paris);
        // Two default cities sit at positions 0 and 1, so the added Paris gets 2.
        assertEquals(2, paris.getPosition());
        // contains matches a new City with the same name and id.
        assertTrue(manager.contains(new City("Paris", 615702)));

        // Moving from 2 to 0 puts Paris first and shifts the others down by one, leaving London
        // last at 2.
        manager.moveCity(2, 0);
        List cities = manager.getCities();
        assertEquals(paris, cities.get(0));
        assertEquals(1, ((City) cities.get(1)).getPosition());
        assertEquals(LONDON, ((City) cities.get(2)).getCityId());

        manager.deleteCities(new ArrayList(Arrays.asList(cities.get(1))));
        cities = manager.getCities();
        assertEquals(2, cities.size());
        // Deleting the middle city closes the gap, so London moves from 2 to 1.
        assertEquals(1, ((City) cities.get(1)).getPosition());

        Configuration.getInstance().setLastUpdated(5);
        manager.deleteCities(cities);
        // Deleting every city resets the configuration's last-updated stamp from 5 to -1.
        assertEquals(-1, Configuration.getInstance().getLastUpdated());
    }

    @Test
    public void frequencyCodesGiveTheirIntervals() {
        Configuration configuration = Configuration.getInstance();
        // HOUR_12 is the default, and an unknown code such as 9 also falls back to it.
        assertEquals(Configuration.HOUR_12, configuration.getUpdateFrequency());
        configuration.setUpdateFrequency(Configuration.UPDARE_6H);
        assertEquals(Configuration.HOUR_6, configuration.getUpdateFrequency());
        configuration.setUpdateFrequency(Configuration.UPDARE_NEVER);
        assertEquals(Configuration.TIME_NEVER, configuration.getUpdateFrequency());
        configuration.setUpdateFrequency(9);
        assertEquals(Configuration.HOUR_12, configuration.getUpdateFrequency());
    }

    @Test
    public void weatherCrossesToARemoteClient() throws Exception {
        Weather weather = new Weather();
        weather.setCityId(LONDON);
        weather.setTempType(1);
        weather.getCurWeather().setCityId(LONDON);
        weather.getCurWeather().setTempCurrent("50");
        weather.getCurWeather().setSunrise("6:12 am");
        Weather.ForecastDayWeather day = new Weather.ForecastDayWeather();
        day.setTempHigh("68");
        weather.addForecastWeather(day);

        Client client = new Client();
        // The proxy sends the result and the weather to the client, which receives a separate
        // Weather object rather than the original.
        new IWeatherServiceCallbackProxy(client).onWeatherUpdated(new WeatherUpdateResult(2),
                weather);
        Weather received = client.weathers.get(0);
        assertNotSame(weather, received);
        assertEquals(2, client.results.get(0).getResult());
        assertEquals("6:12 am", received.getCurWeather().getSunrise());

        // Converting the copy leaves the original as it is; the same type changes nothing.
        Weather copy = new Weather(received);
        // Converting to type 0 turns 50 into 10 and 68 into 20; a second call with the same type
        // changes nothing, and the received original keeps 50.
        copy.convertTemperature(0);
        assertEquals(10.0, copy.getCurWeather().getTempCurrent(), 0);
        assertEquals(20.0, ((Weather.ForecastDayWeather) copy.getForecastWeather().get(0))
                .getTempHigh(), 0);
        copy.convertTemperature(0);
        assertEquals(10.0, copy.getCurWeather().getTempCurrent(), 0);
        assertEquals(50.0, received.getCurWeather().getTempCurrent(), 0);

        // Null and a Weather that holds only a city id both count as empty.
        assertTrue(Weather.isWeatherEmpty(null));
        Weather offline = new Weather();
        offline.setCityId(LONDON);
        assertTrue(Weather.isWeatherEmpty(offline));
        assertFalse(Weather.isWeatherEmpty(received));
    }

    @Test
    public void remoteClientsReachTheServiceThroughTheProxy() throws Exception {
        // Calls go through the Stub.Proxy over the service's binder, as a client in another
        // process would make them.
        IWeatherService remote = new IWeatherService.Stub.Proxy(
                startService().onBind(new android.content.Intent(IWeatherService.class.getName())));
        // Unknown city 12345 is refused at once with ERROR_CITY_ID_NOT_CORRECT.
        assertEquals(WeatherUpdateResult.ERROR_CITY_ID_NOT_CORRECT,
                remote.updateWeather(12345, 0).getResult());
        final Client client = new Client();
        remote.registerCallback(client);
        // The city list comes back through the registered callback on the main looper, so the test
        // waits until client.cities is set and then expects the 2 default cities.
        remote.requestCityList();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return client.cities != null;
            }
        });
        assertEquals(2, client.cities.size());
    }
}
