/*
 * Shows the weather settings screen, backed by the "weather_provider" shared preferences, and
 * passes changes to temperature unit and update frequency to Configuration and, once connected, to
 * the weather service's SettingBinder. onCreate binds the service. The binder field stays null
 * until onServiceConnected, and every use of it checks for null first. City names are requested
 * from RequestManager on resume or on connection. They arrive through onCitiesLoaded, which writes
 * them into the city preference summary. Tapping the city entry opens CityActivity, the menu opens
 * AboutActivity, and onDestroy unbinds.
 */
package com.mediatek.weather.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.mediatek.weather.City;
import com.mediatek.weather.Configuration;
import com.mediatek.weather.LogHelper;
import com.mediatek.weather.R;
import com.mediatek.weather.RequestManager;
import com.mediatek.weather.RequestManager.OnRequestCitiesCallback;
import com.mediatek.weather.WeatherService.SettingBinder;

import java.util.ArrayList;

public class SettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, OnRequestCitiesCallback {

    SettingBinder binder;
    private boolean bound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addPreferencesFromResource so the inflated preferences read and write
        // this named file, not the default one.
        getPreferenceManager().setSharedPreferencesName(
                "weather_provider");
        addPreferencesFromResource(R.xml.setting);
        Intent intent = new Intent().setAction("com.mediatek.weather.WeatherService.SettingBinder");
        // bound records only a successful bindService call, and onDestroy relies on it to decide
        // whether to unbind.
        if (bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            bound = true;
            LogHelper.infoObject(this, "bindService successful");
        } else {
            LogHelper.errorObject(this, "bindService failed");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ListPreference pref = (ListPreference) findPreference(Configuration.TEMPERATURE_TYPE);
        // getEntry returns the display label for the currently stored value, so the summary shows
        // the saved choice each time the screen resumes.
        pref.setSummary(pref.getEntry());
        pref.setOnPreferenceChangeListener(this);

        pref = (ListPreference) findPreference(Configuration.UPDATE_FREQUENCY);
        pref.setSummary(pref.getEntry());
        pref.setOnPreferenceChangeListener(this);

        Preference cityPref = findPreference("city");
        cityPref.setSummary("loading cities...");

        // Cities can only be requested once the service is bound
        if (null != binder) {
            // If the service has not connected yet, onServiceConnected sends this request instead.
            RequestManager.getInstance().requestCities(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.string.menu_about, 0, R.string.menu_about);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.string.menu_about:
            openAbout();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        LogHelper.debugObject(this, "onPreferenceChange");
        if (Configuration.TEMPERATURE_TYPE.equals(preference.getKey())) {
            LogHelper
                    .debugObject(this, "onPreferenceChange:TEMP");
            ListPreference pref = (ListPreference) preference;
            // The position of the new value among the entry values picks the label at the same
            // position in entries.
            int index = pref.findIndexOfValue((String) newValue);
            pref.setSummary(pref.getEntries()[index]);
            // Entry values are numeric strings; a non-numeric value would make parseInt throw.
            int tempType = Integer.parseInt((String) newValue);
            Configuration.getInstance().setTempType(tempType);
            // Without a connected service the value is only stored.
            if (null != binder) {
                binder.setTemperatureType(tempType);
            }
        } else if (Configuration.UPDATE_FREQUENCY.equals(preference.getKey())) {
            LogHelper
                    .debugObject(this, "onPreferenceChange:FRE");
            ListPreference pref = (ListPreference) preference;
            int index = pref.findIndexOfValue((String) newValue);
            pref.setSummary(pref.getEntries()[index]);
            int frequency = Integer.parseInt((String) newValue);
            // The frequency is not passed to the binder. It is only stored in Configuration before
            // the service is asked to update.
            Configuration.getInstance().setUpdateFrequency(frequency);
            if (null != binder) {
                binder.requestUpdate();
            }
        }
        // Returning true accepts the change, so the preference also persists newValue.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        LogHelper.debugObject(this, "onPreferenceTreeClick");
        if ("city".equals(preference.getKey())) {
            startActivity(new Intent(this, CityActivity.class));
        }
        // The click is still passed to the superclass after CityActivity is started.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onDestroy() {
        // Unbinds whenever bindService succeeded, whether or not the service has connected since.
        if (bound) {
            bound = false;
            unbindService(mConnection);
            // Clearing binder makes the null checks in onResume and onPreferenceChange skip the
            // service after unbinding.
            binder = null;
        }
        super.onDestroy();
    }

    @Override
    public void onCitiesLoaded(ArrayList cities) {
        Preference cityPref = findPreference("city");
        String names = buildCityNames(cities);
        // An empty or missing list gives a null name string, so the summary falls back to the
        // invalid-names resource.
        if (null == names || "".equals(names)) {
            cityPref.setSummary(R.string.invaliad_city_names);
        } else {
            cityPref.setSummary(names);
            LogHelper.debugObject(this, "cities : " + names);
        }
    }

    /**
     * Joins city names with ", " and returns null for a null or empty list. Every element must be
     * a City, or the loop cast fails.
     */
    public String buildCityNames(ArrayList cities) {
        if (null == cities || cities.isEmpty()) {
            return null;
        }
        // Each name is followed by ", ". For example, cities X and Y build "X, Y, ", and the
        // delete below leaves "X, Y".
        StringBuilder cityList = new StringBuilder();
        for (City city : (ArrayList<City>) cities) {
            cityList.append(city.getCityName());
            cityList.append(", ");
        }
        // Drop the trailing separator
        cityList.delete(cityList.length() - 2, cityList.length());
        return cityList.toString();
    }

    private void openAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogHelper.infoObject(this, "onServiceConnected called");
            // The cast requires the bound service to hand back its SettingBinder object directly.
            binder = (SettingBinder) service;
            // Covers the first resume, when binder was still null and onResume skipped the
            // request.
            RequestManager.getInstance().requestCities(SettingActivity.this);
        }

        public void onServiceDisconnected(ComponentName name) {
            LogHelper.infoObject(this, "onServiceDisconnected called");
            if (binder != null) {
                binder = null;
            }
        }
    };

}
