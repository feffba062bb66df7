/*
 * Turns each callback into a Parcel and sends it through the wrapped binder to another process.
 * The binder side is the stub's onTransact, which reads the same layout back.
 */
package com.mediatek.weather;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that forwards callbacks over a remote binder.
 */
class IWeatherServiceCallback$Stub$Proxy implements IWeatherServiceCallback {
    private IBinder mRemote;

    IWeatherServiceCallback$Stub$Proxy(IBinder remote) {
        mRemote = remote;
    }

    @Override
    public IBinder asBinder() {
        return mRemote;
    }

    @Override
    public void onUpdateResult(int cityId, WeatherUpdateResult updateResult) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.mediatek.weather.IWeatherServiceCallback");
            data.writeInt(cityId);
            // A 1 or 0 flag comes before the result, so the receiver can tell a null result from a
            // written one.
            if (((updateResult != null))) {
                data.writeInt(1);
                updateResult.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            // One-way with a null reply, so the call returns without waiting for the receiver.
            mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // The finally block returns the parcel to the pool even when transact throws.
            data.recycle();
        }
    }

}
