package com.mediatek.weather;

import android.content.Intent;
import android.os.Binder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder through which the setting app calls the service.
 */
public final class WeatherService$SettingBinder extends Binder {
    final WeatherService service;

    public WeatherService$SettingBinder(WeatherService service) {
        this.service = service;
    }

    /**
     * Searches the cities matching the filter.
     *
     * @return
     *            list of city info.
     */
    public List getCityList(String filter, WeatherUpdateResult result) {
        // Passes a null locale. On failure it returns null and the error code is in result.
        return service.getCity(filter, result, null);
    }

    /**
     * This method is used for setting temperature in setting application.
     *
     * @param temp_type
     *            temperature type.
     */
    public void setTemperatureType(int temp_type) {
        // Temperatures are converted before clients are notified, so they read the new unit. The
        // broadcast also reaches apps that are not bound.
        WeatherManager.getInstance(service).convertTemperature(temp_type);
        service.notifyAllCallbacks();

        Intent intent = new Intent("com.weather.action.WEATHER_CHANGED");
        intent.putExtra("tempTypeChanged", true);
        service.sendBroadcast(intent);
        LogHelper.infoObject(this, "send weather Changed Broadcast, temp type changed.");
    }


    /**
     * Notify all weather app city list has been changed.
     */
    public void notifyCityListChanged() {
        // The city list is read once and sent to every client. This uses the same lock and
        // broadcast pattern as notifyAllCallbacks.
        ArrayList citys = CityManager.getInstance(service).getCities();
        if (!service.callbackList.isEmpty()) {
            synchronized (service.callbackList) {
                int count = service.callbackList.beginBroadcast();
                for (int i = 0; i < count; i++) {
                    try {
                        (service.callbackList.getBroadcastItem(i)).onCitiesChanged(citys);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        LogHelper.warnObject(this, e.getMessage());
                    }
                }
                service.callbackList.finishBroadcast();
            }
        }
    }

    /**
     * Requests a weather update.
     */
    public void requestUpdate() {
        // Same entry point the update alarm uses.
        RequestManager.getInstance().updateWeatherPeriod();
    }
}
