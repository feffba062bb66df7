/*
 * Handles the date, time and time-zone broadcasts by setting up the Configuration singleton with
 * the application context, resetting its last-updated value to the default, and broadcasting a
 * forced-update action; any other action is only logged.
 */
package com.mediatek.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
* Forces a weather update when the date, time or time zone changes.
*/
public class TimeChangeReceiver extends BroadcastReceiver {
   static final String TAG = "WeatherProvider";
   static final boolean DEBUG = true;

   public void onReceive(Context context, Intent intent) {
       String action = intent.getAction();
       if (DEBUG) Log.d(TAG, "receive intent action = " + action);

       // equals is called on the action, so getAction() must not return null here.
       if (action.equals(Intent.ACTION_DATE_CHANGED)
               || action.equals(Intent.ACTION_TIME_CHANGED)
               || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
           Configuration.getInstance().init(context.getApplicationContext());
           Configuration.getInstance().setLastUpdated(Configuration.DEFAULT_LAST_UPDATED);
           Intent updateIntent = new Intent("com.mediatek.weather.action.update.force");
           context.sendBroadcast(updateIntent);
       } else {
           Log.w(TAG, "receive unknow intent");
       }
   }
}
