/*
 * Binder interface that tells a client about city-list changes, per-city weather results and the
 * end of an update run.
 */
package com.mediatek.weather;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IWeatherServiceCallback extends IInterface {

    void onCitiesChanged(List list) throws RemoteException;

    void onUpdateComplete() throws RemoteException;

    void onWeatherUpdated(WeatherUpdateResult rst, Weather weather) throws RemoteException;

}
