package com.mediatek.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 *
 * Various utilities shared among the weather widget.
 */

public final class Utils {

    /**
     * get start of day, plus one second.
     * @param time net time
     * @return start of day
     */
    public static long toStartOfDay(long time) {
        // Uses the default time zone. 02:00 on a day gives 00:00:01 of that same day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)).getTimeInMillis() + 1000L;
    }

    /**
     * use reflect to invoke the getter function.
     * @param obj target
     * @param name getter name
     * @return the result
     */
    public static Object invokeGetter(final Object obj, final String name) {
        // Calls the public no-arg method "get"+name. It returns null on any failure, which cannot
        // be told apart from a getter that itself returns null.
        Object res = null;
        try {
            Method m = obj.getClass().getMethod("get" + name);
            res = m.invoke(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * use reflect to invoke the setter.
     * @param obj target
     * @param name setter
     * @param val new value
     * @param clazz new value class
     */
    public static void invokeSetter(final Object obj, final String name, final Object val,
            final Class clazz) {
        // The parameter type must equal clazz exactly, so an int setter needs int.class. Listed
        // failures are only printed, but a null obj throws NullPointerException.
        try {
            Method m = obj.getClass().getMethod("set" + name, clazz);
            m.invoke(obj, val);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * check Whether two times are same day.
     * @param time1 time
     * @param time2 time
     * @return boolean
     */
    public static boolean isSameDay(final long time1, final long time2) {
        // Compares the calendar date in the default time zone, not a 24 h span.
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2
                        .get(Calendar.MONTH))
                && (cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE));
    }

    /**
     * check the background task is active or not.
     * @param task background task
     * @return boolean active or not
     */
    public static boolean isTaskActive(final android.os.AsyncTask task) {
        // Returns false for null or FINISHED.
        return task != null
                && (task.getStatus() == android.os.AsyncTask.Status.PENDING || task
                        .getStatus() == android.os.AsyncTask.Status.RUNNING);
    }

    /**
     * Normalizes the language code for {@code language}.
     * @param language the language code
     * @return the normalized language code
     */
    public static String normalizeLanguageCode(final String language) {
        // Maps the legacy codes that java.util.Locale still reports to the current ones. null
        // passes through.
        String normLanguage = language;
        if (normLanguage != null) {
            if ("iw".equals(normLanguage)) {
                // Hebrew
                normLanguage = "he";
            } else if ("in".equals(normLanguage)) {
                // Indonesian
                normLanguage = "id";
            } else if ("ji".equals(normLanguage)) {
                // Yiddish
                normLanguage = "yi";
            }
        }
        return normLanguage;
    }

    /**
     * Checks to see if we have network connection.
     * @param ctx the context
     * @return true or false whether network connected
     */
    public static boolean isNetworkConnected(final Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            // CONNECTING counts as not connected.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * open the default assets.
     * @param context context
     * @return inputStream
     * @throws PackageManager.NameNotFoundException for exception
     * @throws IOException For exceptions
     */
    public static InputStream openConfigStream(final Context context)
            throws PackageManager.NameNotFoundException, IOException {
        PackageManager pm = context.getPackageManager();
        Resources weatherResources = pm
                .getResourcesForApplication("com.mediatek.weather.config");
        AssetManager weatherAssets = weatherResources
                .getAssets();
        return weatherAssets
                .open("weatherconfig.xml");
    }

    /**
     * convert temperature.
     * @param tmpValue temperature value
     * @param in input unit
     * @param out output unit, 0 for celsius and 1 for fahrenheit
     * @return converted value
     */
    public static final double convertTemperature(final double tmpValue, final int in,
            final int out) {
        double ptmp = tmpValue;
        // Returns the input unchanged and unrounded.
        if (in == out) {
            Log.w("WeatherProvider", "convertTemperature error");
        } else {
            if (out == 1) {
                ptmp = 1.8D * ptmp + 32D;
                double s = Math.signum(ptmp);
                // Rounds half away from zero: 21 C gives 69.8, which becomes 70. The value in is
                // only compared to out.
                ptmp = (int) (s * (Math.abs(ptmp) + 0.5D));
            } else if (out == 0) {
                // 20 F gives -6.67, which becomes -7.
                ptmp = (ptmp - 32D) * 5.0D / 9D;
                double s = Math.signum(ptmp);
                ptmp = (int) (s * (Math.abs(ptmp) + 0.5D));
            } else {
                throw new IllegalArgumentException();
            }
        }
        return ptmp;
    }

    /**
     * get error resource id.
     * @param errorCode error code
     * @return resource id
     */
    public static int getErrorMessageResId(final int errorCode) {
        // Every path overwrites this. Any other code, 0 included, yields -1, which is not a
        // resource id.
        int showMsgId = R.string.no_weather;
        switch (errorCode) {
            case WeatherUpdateResult.ERROR_CITY_ID_NOT_CORRECT:
                showMsgId = R.string.no_weather_error;
                break;
            case WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE:
                showMsgId = R.string.net_error;
                break;
            case 3:
            case 4:
                showMsgId = R.string.no_weather;
                break;
            default:
                showMsgId = -1;
                break;
        }
        return showMsgId;
    }

    /**
     * create new instance.
     * @param <T> type
     * @param clazz type class, for instance
     * @return obj instance
     */
    public static <T extends Object> Object newInstance(final Class clazz) {
        try {
            // Needs an accessible no-arg constructor. Otherwise it returns null.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
