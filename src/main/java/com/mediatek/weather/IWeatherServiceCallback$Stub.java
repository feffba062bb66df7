/*
 * Receives callback transactions on the binder side and turns them back into onUpdateResult calls
 * on a concrete subclass. asInterface hands callers either this local object or a proxy that sends
 * through the binder.
 */
package com.mediatek.weather;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder-side stub for IWeatherServiceCallback.
 */
public abstract class IWeatherServiceCallback$Stub extends Binder implements IWeatherServiceCallback {

    /**
     * Construct the stub and attach it to the interface.
     */
    public IWeatherServiceCallback$Stub() {
        // Registering under the descriptor lets queryLocalInterface return this object directly
        // when caller and stub share a process.
        this.attachInterface(this, "com.mediatek.weather.IWeatherServiceCallback");
    }

    public static IWeatherServiceCallback asInterface(IBinder obj) {
        // A null binder yields null rather than a proxy.
        if ((obj == null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.mediatek.weather.IWeatherServiceCallback");
        if (((iin != null) && (iin instanceof IWeatherServiceCallback))) {
            return ((IWeatherServiceCallback) iin);
        }
        // No local match means the binder lives elsewhere, so calls are wrapped in a proxy that
        // parcels them.
        return new IWeatherServiceCallback$Stub$Proxy(obj);
    }

    @Override
    public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString("com.mediatek.weather.IWeatherServiceCallback");
            return true;
        case IBinder.FIRST_CALL_TRANSACTION:
            // Throws SecurityException if the parcel's interface token differs from this
            // descriptor.
            data.enforceInterface("com.mediatek.weather.IWeatherServiceCallback");
            int cityId = data.readInt();
            WeatherUpdateResult updateResult;
            // The proxy writes 0 for a null result; any other value means a WeatherUpdateResult
            // follows.
            if ((0 != data.readInt())) {
                updateResult = (WeatherUpdateResult) WeatherUpdateResult.CREATOR.createFromParcel(data);
            } else {
                updateResult = null;
            }
            this.onUpdateResult(cityId, updateResult);
            return true;
        default:
            break;
        }
        // Unknown codes go to Binder's default handling, which returns false for codes it does not
        // recognise.
        return super.onTransact(code, data, reply, flags);
    }
}
