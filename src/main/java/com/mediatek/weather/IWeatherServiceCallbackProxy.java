/*
 * Caller side of the callback interface. Each method writes the interface token and its arguments
 * into a Parcel, then sends it over the wrapped binder with the transaction codes from
 * IWeatherServiceCallbackStub. Every call is one-way with no reply Parcel, so it returns without
 * waiting for the receiver.
 */
package com.mediatek.weather;

import java.util.List;

class IWeatherServiceCallbackProxy implements com.mediatek.weather.IWeatherServiceCallback {
    private android.os.IBinder mRemote;

    IWeatherServiceCallbackProxy(android.os.IBinder binder) {
        mRemote = binder;
    }

    public android.os.IBinder asBinder() {
        return mRemote;
    }

    public void onCitiesChanged(List cities) throws android.os.RemoteException {
        android.os.Parcel send = android.os.Parcel.obtain();
        try {
            send.writeInterfaceToken("com.mediatek.weather.IWeatherServiceCallback");
            // Written as a typed list; the stub rebuilds it with City.CREATOR.
            send.writeTypedList(cities);
            mRemote.transact(IWeatherServiceCallbackStub.TRANSACTION_onCitiesChanged, send, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
            // The Parcel is recycled in finally, even if transact throws.
            send.recycle();
        }
    }

    public void onWeatherUpdated(WeatherUpdateResult rst, Weather weather) throws android.os.RemoteException {
        android.os.Parcel send = android.os.Parcel.obtain();
        try {
            send.writeInterfaceToken("com.mediatek.weather.IWeatherServiceCallback");
            // Each nullable argument is preceded by a flag, 1 for present and 0 for null, which
            // the stub reads back in the same order.
            if ((rst != null)) {
                send.writeInt(1);
                rst.writeToParcel(send, 0);
            } else {
                send.writeInt(0);
            }
            if ((weather != null)) {
                send.writeInt(1);
                weather.writeToParcel(send, 0);
            } else {
                send.writeInt(0);
            }
            mRemote.transact(IWeatherServiceCallbackStub.TRANSACTION_onWeatherUpdated, send, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
            send.recycle();
        }
    }

    public void onUpdateComplete() throws android.os.RemoteException {
        android.os.Parcel send = android.os.Parcel.obtain();
        try {
            send.writeInterfaceToken("com.mediatek.weather.IWeatherServiceCallback");
            mRemote.transact(IWeatherServiceCallbackStub.TRANSACTION_onUpdateComplete, send, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
            send.recycle();
        }
    }
}
