package com.mediatek.weather;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.mediatek.weather.datareposity.WeatherTable$CurrentTable;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * AIDL implementation. Each call identifies its client by Binder.getCallingPid(), so callbacks and
 * requests are tracked per process.
 */
class WeatherService$ServiceStub extends IWeatherService$Stub {
    final WeatherService service;

    WeatherService$ServiceStub(WeatherService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(IWeatherServiceCallback cb) {
        LogHelper.infoObject(this, "IWeatherService : registerCallback");
        // Must be read during the binder call itself. A null callback is ignored.
        int pid = Binder.getCallingPid();
        if (cb != null) {
            service.callbackList.register(pid, cb);
        }
    }

    @Override
    public void requestWeather(int cityid, boolean updateForce) {
        LogHelper.infoObject(this, "IWeatherService : requestWeather, cityId = "
                + cityid + "updateForce = " + updateForce);
        int pid = Binder.getCallingPid();
        RequestManager.getInstance().requestWeather(cityid, pid,
                updateForce);
    }

    @Override
    public void requestCityList() {
        int pid = Binder.getCallingPid();
        LogHelper.infoObject(this, "IWeatherService : requestCityList, pid = "
                + pid);
        RequestManager.getInstance().queueCityUpdate(pid);
    }

    @Override
    public void unregisterCallback(IWeatherServiceCallback cb) {
        LogHelper.infoObject(this, "IWeatherService : unRegisterCallback");
        int pid = Binder.getCallingPid();
        // Removes whatever callback the calling process registered; the passed callback is not
        // compared.
        service.callbackList.unregister(pid);
    }

    /**
     * Returns success without fetching when the stored data is newer than timeAfter; -1 means
     * "updated today". Otherwise it fetches synchronously on the binder thread.
     */
    @Override
    public WeatherUpdateResult updateWeather(int cityID, long timeAfter) {
        LogHelper.infoObject(this, "app require to updateWeather cityId = " + cityID
                + ", timeAfter = " + timeAfter);
        Context context = service;
        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(WeatherTable$CurrentTable.CONTENT_URI, cityID);
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (0 < cursor.getCount()) {
                int idx = cursor.getColumnIndex("lastUpdated");
                cursor.moveToFirst();
                long lastUpdate = cursor.getLong(idx);
                // -1: data updated since today's midnight is fresh enough
                if (timeAfter == -1L) {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    // Today's local midnight. For example, at 15:30 this gives 00:00 of the same
                    // day, so any lastUpdate after that counts as fresh.
                    GregorianCalendar date = new GregorianCalendar(cal.get(Calendar.YEAR),
                         cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                    long timeTodyMillis = date.getTimeInMillis();
                    LogHelper.debugObject(this, "timeTodyMillis = " + timeTodyMillis);
                    LogHelper.debugObject(this, "currentTimeMillis = " + System.currentTimeMillis());
                    LogHelper.debugObject(this, "lastUpdate=" + lastUpdate);
                    if (timeTodyMillis < lastUpdate) {
                        LogHelper.infoObject(this, "data in db is just ok, return success");
                        return new WeatherUpdateResult();
                    }
                } else {
                    // Strict comparison: data updated exactly at timeAfter is fetched again.
                    if (timeAfter < lastUpdate) {
                        LogHelper.infoObject(this, "timeAfter is less than lastUpdate, just return success");
                        return new WeatherUpdateResult();
                    }
                }

            } else {
                LogHelper.infoObject(this, "no weather data in db");

            }
            LogHelper.infoObject(this, "the data in db is not ok , force to update the weather from network");
            // Reached when there is no stored row or the stored data is too old.
            return service.updateWeatherForCity(context, cityID);
        } finally {
            service.closeCursor(cursor);
        }

    }
}
