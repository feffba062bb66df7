/*
 * Runs the app end to end under the Robolectric runner: main runs this class's one test through
 * JUnitCore, prints each failure's trace and exits with the result. The test prepares the host,
 * registers the service's binders, resolves the launcher activity from the package manager, waits
 * until the city preference stops showing its loading summary, then prints the title and summary
 * of each preference. It then clicks the city preference, builds the activity that click started,
 * waits for its list to get rows and prints them numbered from 1.
 */
package com.mediatek.weather.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start: runs the program in its host, Robolectric. It launches the launcher activity that the
 * manifest declares and prints what the screen shows, then opens the City screen and prints its
 * rows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when every test passed, 1 otherwise, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server setting and config package must be in place before the service is created,
        // and the binders must be registered before any activity is built and binds.
        Host.prepare(app);
        Host.startService(app);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER in this package; get(0) throws if
        // the manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        // The cast assumes the launcher is a PreferenceActivity and fails with ClassCastException
        // otherwise.
        final PreferenceActivity settings = (PreferenceActivity) Robolectric
                .buildActivity(launcherClass, main).setup().get();
        final PreferenceScreen screen = settings.getPreferenceScreen();
        // The return value of waitFor is not checked: if the summary still reads "loading
        // cities..." after the limit, it is printed as it stands.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"loading cities...".equals(screen.findPreference("city").getSummary());
            }
        });
        System.out.println("== " + settings.getTitle());
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            System.out.println(preference.getTitle() + ": " + preference.getSummary());
        }

        // The shadow only records the intent this click starts, so the City screen is built by
        // hand from that intent's component class.
        settings.onPreferenceTreeClick(screen, screen.findPreference("city"));
        Intent cityIntent = shadowOf(settings).getNextStartedActivity();
        final Activity cityScreen = Robolectric.buildActivity(
                Class.forName(cityIntent.getComponent().getClassName()).asSubclass(Activity.class),
                cityIntent).setup().get();
        final ListView rows = (ListView) cityScreen.findViewById(com.mediatek.weather.R.id.list_view);
        // The rows arrive from the service on the main looper, so the list is empty until waitFor
        // has run it.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getCount() > 0;
            }
        });
        System.out.println("== " + cityScreen.getTitle());
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println((i + 1) + ". " + rows.getItemAtPosition(i));
        }
    }
}
