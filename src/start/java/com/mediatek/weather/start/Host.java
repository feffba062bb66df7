package com.mediatek.weather.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import com.mediatek.weather.IWeatherService;
import com.mediatek.weather.WeatherService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.WeatherServer;

/**
 * The host's part, which Robolectric leaves to its caller: the stub weather server, the config
 * package stand-in, and the service's binders for bindService.
 */
public final class Host {
    public static final String CONFIG_PACKAGE = "com.mediatek.weather.config";
    public static final String SETTING_BINDER = "com.mediatek.weather.WeatherService.SettingBinder";

    private static String serverUrl;

    private Host() {
    }

    /**
     * Starts the stub weather server once, installs the config package stand-in (built from
     * stubs/config) and points the server setting at the stub.
     */
    public static void prepare(Application app) throws Exception {
        if (serverUrl == null) {
            serverUrl = new WeatherServer(new File("stubs/weather-server")).start();
        }
        PackageInfo info = new PackageInfo();
        info.packageName = CONFIG_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(new File("target/weather-config.apk").getAbsolutePath());
        ShadowPackageManager.resources.put(CONFIG_PACKAGE,
                new Resources(assets, app.getResources().getDisplayMetrics(), null));
        app.getSharedPreferences("weather_provider", Context.MODE_PRIVATE).edit()
                .putString("server_url", serverUrl).commit();
    }

    /**
     * Creates WeatherService and hands its binders to whoever binds it by one of its actions.
     */
    public static WeatherService startService(Application app) {
        WeatherService service = Robolectric.buildService(WeatherService.class).create().get();
        ComponentName name = new ComponentName(app, WeatherService.class);
        for (String action : new String[] {IWeatherService.class.getName(), SETTING_BINDER}) {
            Intent intent = new Intent().setAction(action);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name,
                    service.onBind(intent));
        }
        return service;
    }

    /**
     * Runs the main looper, where the service's results arrive, until done is true (10 s at most).
     */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
