/*
 * Opens SettingActivity and checks the summaries of its choices, and that picking a choice reaches
 * Configuration, the cache, the clients and the system. open waits for the city summary to leave
 * its loading text, because the cities arrive asynchronously through onCitiesLoaded. choose calls
 * the preference's change listener first and stores the value only if the listener accepts it, as
 * the choice dialog does. One test opens the screen with no service started, to show that choices
 * are stored even before a connection.
 */
package com.mediatek.weather.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.weather.CityManager;
import com.mediatek.weather.IWeatherService;
import com.mediatek.weather.Configuration;
import com.mediatek.weather.R;
import com.mediatek.weather.Weather;
import com.mediatek.weather.WeatherManager;
import com.mediatek.weather.WeatherTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The settings screen, its two choices, and the About screen.
 */
public class SettingsScreenTest extends WeatherTestBase {

    private SettingActivity open() throws Exception {
        final SettingActivity activity =
                Robolectric.buildActivity(SettingActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The city summary shows "loading cities..." until the cities arrive.
                return !"loading cities...".equals(activity.findPreference("city").getSummary());
            }
        });
        return activity;
    }

    /** Picks a value of a list choice, as its dialog does when the user picks an entry. */
    private void choose(SettingActivity activity, String key, String value) {
        ListPreference preference = (ListPreference) activity.findPreference(key);
        // A false answer is a veto, and the value is then left as it was.
        if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void showsTheChoicesAndTheCities() throws Exception {
        startService();
        SettingActivity activity = open();
        // Both summaries are the defaults: unit 0 is Celsius and the update frequency is 12 hours.
        assertEquals("Celsius (°C)", activity.findPreference("temp_type").getSummary());
        assertEquals("Every 12 hours", activity.findPreference("update_fre").getSummary());
        Preference city = activity.findPreference("city");
        // The summary joins the city names in list order with ", ".
        assertEquals("Shanghai, London", city.getSummary());
        // An empty list replaces the names with "No city".
        activity.onCitiesLoaded(new ArrayList());
        assertEquals("No city", city.getSummary());

        shadowOf(activity).clickMenuItem(R.string.menu_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Clicking the city choice opens CityActivity.
        activity.onPreferenceTreeClick(activity.getPreferenceScreen(), city);
        assertEquals(CityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void temperatureUnitConvertsAndTellsEveryone() throws Exception {
        final Client client = new Client();
        IWeatherService service = aidl(startService());
        service.registerCallback(client);
        // London is fetched first so that the cache holds weather to convert.
        assertEquals(0, service.updateWeather(LONDON, 0).getResult());
        SettingActivity activity = open();

        choose(activity, "temp_type", "1");
        assertEquals(1, Configuration.getInstance().getTempType());
        assertEquals("Fahrenheit (°F)", activity.findPreference("temp_type").getSummary());
        Weather london = WeatherManager.getInstance(app).getWeather(LONDON);
        // The cached weather is converted in place: 5 °C becomes 41 °F.
        assertEquals(41.0, london.getCurWeather().getTempHigh(), 0);
        // Registered clients get onUpdateComplete once for the unit change.
        assertEquals(1, client.updates);
        Intent changed = shadowOf(app).getBroadcastIntents().get(
                shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.weather.action.WEATHER_CHANGED", changed.getAction());
        // The broadcast tells receivers that only the unit changed.
        assertTrue(changed.getBooleanExtra("tempTypeChanged", false));
    }

    @Test
    public void updateFrequencyIsStoredAndAsksForAnUpdate() throws Exception {
        startService();
        // Two hours stale is not due under the default of 12 hours, but it is due under hourly
        // updates.
        CityManager.getInstance(app).updateLastUpdated(SHANGHAI, System.currentTimeMillis()
                - 2 * Configuration.HOUR_1);
        Configuration.getInstance().setLastUpdated(System.currentTimeMillis());
        SettingActivity activity = open();

        // The stored value "1" maps to Configuration.HOUR_1.
        choose(activity, "update_fre", "1");
        assertEquals(Configuration.HOUR_1, Configuration.getInstance().getUpdateFrequency());
        assertEquals("Every hour", activity.findPreference("update_fre").getSummary());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WeatherManager.getInstance(app).getWeather(SHANGHAI) != null;
            }
        });
        // London's stamp from the setup is not due, so only Shanghai is fetched.
        assertNull(WeatherManager.getInstance(app).getWeather(LONDON));
    }

    @Test
    public void choicesAreStoredBeforeTheServiceConnects() {
        // No service is started here, so nothing is bound when the choices are made.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        choose(activity, "temp_type", "1");
        choose(activity, "update_fre", "1");
        assertEquals(1, Configuration.getInstance().getTempType());
        assertEquals(Configuration.HOUR_1, Configuration.getInstance().getUpdateFrequency());
    }

    @Test
    public void aboutScreenShowsItsLayout() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView poweredBy = (TextView) about.findViewById(R.id.powered_by);
        assertEquals(about.getString(R.string.powered_by), poweredBy.getText().toString());
    }
}
