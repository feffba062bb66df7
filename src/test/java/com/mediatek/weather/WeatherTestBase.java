package com.mediatek.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.HandlerThread;

import com.mediatek.weather.datareposity.WeatherTable;
import com.mediatek.weather.datasource.DataSourceManager;
import com.mediatek.weather.datasource.MobileYahooDataSource;
import com.mediatek.weather.datasource.OpenWeatherDataSource;
import com.mediatek.weather.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Each test starts as a new process would: the singletons, which outlive a Robolectric test, are
 * made anew, and the stub server and the config package are in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WeatherTestBase {
    protected static final int SHANGHAI = 2151849;
    protected static final int LONDON = 44418;
    /** In the stub server's cities, but with no weather: the server fails for it. */
    protected static final int SPRINGFIELD_MA = 2497665;

    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        ReflectionHelpers.setStaticField(CityManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WeatherManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RequestManager.class, "instance",
                ReflectionHelpers.callConstructor(RequestManager.class));
        ReflectionHelpers.setStaticField(MobileYahooDataSource.class, "sInstance", null);
        ReflectionHelpers.setStaticField(OpenWeatherDataSource.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DataSourceManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        Configuration.getInstance().init(app);
        Host.prepare(app);
    }

    /**
     * Lets this test's background fetches and the managers' saves end before the next test starts,
     * as they would before a process ends; a late save would reach the next test's provider.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().endsWith("Working Thread")) {
                ((HandlerThread) thread).quitSafely();
                thread.join(10000);
            }
        }
    }

    protected SharedPreferences preferences() {
        return app.getSharedPreferences("weather_provider", Context.MODE_PRIVATE);
    }

    /** A weather app's view of the service. */
    protected static IWeatherService aidl(WeatherService service) {
        return IWeatherService.Stub.asInterface(
                service.onBind(new Intent(IWeatherService.class.getName())));
    }

    protected static WeatherService.SettingBinder settingBinder(WeatherService service) {
        return (WeatherService.SettingBinder) service.onBind(new Intent(Host.SETTING_BINDER));
    }

    protected WeatherService startService() throws Exception {
        WeatherService service = Host.startService(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RequestManager.getInstance().weatherInitialized;
            }
        });
        return service;
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        if (!Host.waitFor(done)) {
            throw new AssertionError("timed out");
        }
    }

    protected void goOffline() {
        ConnectivityManager manager =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** A server address where nothing listens, for the server-failure paths. */
    protected void breakServer() {
        preferences().edit().putString("server_url", "http://127.0.0.1:1").commit();
    }

    /** A weather app's callback; calls come on the main thread or the period task's thread. */
    public static class Client extends IWeatherServiceCallbackStub {
        public final List<WeatherUpdateResult> results = new CopyOnWriteArrayList<WeatherUpdateResult>();
        public final List<Weather> weathers = new CopyOnWriteArrayList<Weather>();
        public volatile List cities;
        public volatile int updates;

        public android.os.IBinder asBinder() {
            return this;
        }

        public void onCitiesChanged(List list) {
            cities = list;
        }

        public void onUpdateComplete() {
            updates++;
        }

        public void onWeatherUpdated(WeatherUpdateResult result, Weather weather) {
            results.add(result);
            weathers.add(weather);
        }
    }

    protected void insertCity(int id, String name, int position) {
        ContentValues values = new ContentValues();
        values.put("city_id", id);
        values.put("city_name", name);
        values.put("position", position);
        values.put("last_updated", -1);
        app.getContentResolver().insert(WeatherTable.CityTable.CONTENT_URI, values);
    }
}
