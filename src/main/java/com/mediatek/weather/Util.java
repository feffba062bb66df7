/*
 * Static helpers shared by the weather code: calendar-day comparison, date and clock formatting
 * that follows the system 12/24-hour setting, a network connectivity check, a space-joined list of
 * stored city names, a lazily built pinyin string array kept behind a weak reference, and
 * Celsius/Fahrenheit conversion keyed by TemperatureType ordinals. The cached pinyin array is the
 * only state the methods share, and none of them needs another to be called first.
 */
package com.mediatek.weather;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Util {

    /**
     * Log tag, used by convertTemperature when it is asked to convert between equal types.
     */
    final static String TAG = "WeatherProvider";

    /**
     * Holds the merged pinyin array weakly, so the garbage collector may reclaim it and
     * getPinyinArray then rebuilds it on demand.
     */
    private static WeakReference<String[]> pingyinArray;

    /**
     * Compares year, month and day of month in the default time zone, so 00:01 and 23:59 of one
     * local day give true, while two instants a minute apart on either side of local midnight give
     * false.
     */
    public static boolean isSameDay(long day1, long day2) {
        Calendar cal1 = java.util.Calendar.getInstance();
        Calendar cal2 = java.util.Calendar.getInstance();
        cal1.setTimeInMillis(day1);
        cal2.setTimeInMillis(day2);

        return (cal1.get(java.util.Calendar.YEAR) == cal2.get(java.util.Calendar.YEAR)
                && cal1.get(java.util.Calendar.MONTH) == cal2.get(java.util.Calendar.MONTH) && cal1
                .get(java.util.Calendar.DAY_OF_MONTH) == cal2
                .get(java.util.Calendar.DAY_OF_MONTH));
    }

    public static String getDateString(long day) {
        // Month and day only, zero-padded, in the default time zone; for example March 7 gives
        // "03-07". A new formatter is made on each call.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(new Date(day));
    }

    public static String getTimeString(Context context, long day) {

        SimpleDateFormat simpleDateFormat;
        // Anything other than "24", including an unset setting that reads as null, falls to the
        // 12-hour pattern, which renders 13:05 as "01:05".
        String timeFormat = Settings.System.getString(context.getContentResolver(),
                Settings.System.TIME_12_24);
        if ("24".equals(timeFormat)) {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        } else {
            simpleDateFormat = new SimpleDateFormat("hh:mm");
        }
        return simpleDateFormat.format(new Date(day));
    }

    public static boolean isConnect(Context context) {
        boolean networkAvailable = false;

        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when an active network exists and its state is CONNECTED; a missing service,
        // no active network, or a CONNECTING state all give false.
        if (mgr != null && mgr.getActiveNetworkInfo() != null
                && mgr.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
            networkAvailable = true;
        }
        return networkAvailable;
    }

    public static String getCityListAsString(Context context) {
        // Reads every row of the city table with the default projection and order.
        Cursor cursor = context.getContentResolver().query(Weather.City.CONTENT_URI,
                null,
                null, null, null);
        StringBuilder builder = new StringBuilder();
        int cityNameIndex = cursor.getColumnIndex("city_name");
        cursor.moveToFirst();
        // Each name is followed by one space, so two cities give "A B " with a trailing space, and
        // an empty table gives an empty string.
        while (!cursor.isAfterLast()) {
            builder.append(cursor.getString(cityNameIndex));
            builder.append(" ");
            cursor.moveToNext();
        }
        cursor.close();
        return builder.toString();
    }

    public static String[] getPinyinArray(Context context) {
        // Rebuilt when never built or when the cached array has been collected. The local strong
        // reference keeps the array from being collected before it is returned.
        String[] cached = null == pingyinArray ? null : pingyinArray.get();
        if (null == cached) {
            String[] pinyin1 = context.getResources().getStringArray(R.array.pinyin1);
            String[] pinyin2 = context.getResources().getStringArray(R.array.pinyin2);
            String[] pinyin3 = context.getResources().getStringArray(R.array.pinyin3);
            String[] pinyin4 = context.getResources().getStringArray(R.array.pinyin4);
            String[] pinyin5 = context.getResources().getStringArray(R.array.pinyin5);

            // The five resource arrays are laid end to end, pinyin1 first and pinyin5 last; each
            // copy's destination offset is the sum of the earlier lengths, so with lengths 3 and 4
            // the third array starts at index 7.
            String[] pinyin = new String[pinyin1.length + pinyin2.length + pinyin3.length
                    + pinyin4.length + pinyin5.length];

            System.arraycopy(pinyin1, 0, pinyin, 0, pinyin1.length);
            System.arraycopy(pinyin2, 0, pinyin, pinyin1.length, pinyin2.length);
            System.arraycopy(pinyin3, 0, pinyin, pinyin1.length + pinyin2.length, pinyin3.length);
            System.arraycopy(pinyin4, 0, pinyin, pinyin1.length + pinyin2.length + pinyin3.length,
                    pinyin4.length);
            System.arraycopy(pinyin5, 0, pinyin,
                    pinyin1.length + pinyin2.length + pinyin3.length + pinyin4.length,
                    pinyin5.length);
            pingyinArray = new WeakReference<String[]>(pinyin);
            cached = pinyin;
        }
        return cached;
    }

    /**
     * The type arguments are TemperatureType ordinals. Only the target type picks the formula, so
     * the source is taken to be the other unit.
     */
    static double convertTemperature(double temp, int fromTempType, int toTemptype) {
        double convertedTemp = temp;

        // Equal types do not fail for the caller: a warning is logged and temp comes back
        // unchanged.
        if (fromTempType == toTemptype) {
            Log.w(TAG, "convertTemperature error");
        } else if (toTemptype == WeatherDataSource.TemperatureType.Celsius.ordinal()) {
            // Fahrenheit to Celsius, e.g. 212 gives (212 - 32) * 5 / 9 = 100.
            convertedTemp = (temp - 32.0d) * 5.0d / 9.0d;
        } else if (toTemptype == WeatherDataSource.TemperatureType.Fahrenheit.ordinal()) {
            // Celsius to Fahrenheit, e.g. 100 gives 100 * 1.8 + 32 = 212.
            convertedTemp = temp * 1.8d + 32.0d;
        } else {
            // Reached only when the types differ and the target ordinal matches neither constant.
            throw new IllegalArgumentException();
        }
        return convertedTemp;
    }
}
