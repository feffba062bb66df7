package com.mediatek.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for update weather in loop.
 */
class WeatherService$WeatherUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.debugObject(this, "onReceive: Action = " + intent.getAction());
        // Only the alarm action set by setAlarm starts a periodic update. Any other intent is
        // ignored.
        if (intent.getAction().equals("com.mediatek.weather.action.update.alarm")) {
            RequestManager.getInstance().updateWeatherPeriod();
        }
    }
}
