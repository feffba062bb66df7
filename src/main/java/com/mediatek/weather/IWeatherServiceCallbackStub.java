/*
 * Receiving side of the callback interface: a Binder that unpacks incoming transactions and calls
 * the matching abstract callback method. asInterface turns a binder into a callback object. The
 * argument order and null flags read here must match what IWeatherServiceCallbackProxy writes.
 */
package com.mediatek.weather;

import java.util.List;

public abstract class IWeatherServiceCallbackStub extends android.os.Binder implements com.mediatek.weather.IWeatherServiceCallback {
    /**
     * Construct the stub at attach it to the interface.
     */
    public IWeatherServiceCallbackStub() {
        // Registering under DESCRIPTOR lets queryLocalInterface find this object when the binder
        // is used in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.mediatek.weather.IWeatherServiceCallback interface,
     * generating a proxy if needed.
     */
    public static com.mediatek.weather.IWeatherServiceCallback asInterface(android.os.IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        // Within one process this returns the stub itself, so calls skip parceling; otherwise a
        // proxy wraps the remote binder.
        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof com.mediatek.weather.IWeatherServiceCallback))) {
            return ((com.mediatek.weather.IWeatherServiceCallback)iin);
        }
        return new IWeatherServiceCallbackProxy(obj);
    }

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
        switch (code) {
        // Answers a descriptor query by writing DESCRIPTOR into the reply.
        case INTERFACE_TRANSACTION:{
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_onCitiesChanged:{
            // enforceInterface compares the sender's token with DESCRIPTOR and throws
            // SecurityException on a mismatch.
            data.enforceInterface(DESCRIPTOR);
            List cities;
            cities = data.createTypedArrayList(City.CREATOR);
            this.onCitiesChanged(cities);
            return true;
        }
        case TRANSACTION_onWeatherUpdated:{
            data.enforceInterface(DESCRIPTOR);
            WeatherUpdateResult rst;
            // A zero flag means the sender passed null.
            if ((0 != data.readInt())) {
                rst = (WeatherUpdateResult) WeatherUpdateResult.CREATOR.createFromParcel(data);
            } else {
                rst = null;
            }
            Weather weather;
            if ((0 != data.readInt())) {
                weather = (Weather) Weather.CREATOR.createFromParcel(data);
            } else {
                weather = null;
            }
            this.onWeatherUpdated(rst, weather);
            return true;
        }
        case TRANSACTION_onUpdateComplete:{
            data.enforceInterface(DESCRIPTOR);
            this.onUpdateComplete();
            return true;
        }
        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    private static final java.lang.String DESCRIPTOR = "com.mediatek.weather.IWeatherServiceCallback";

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; the proxy sends these same constants.
     */
    static final int TRANSACTION_onCitiesChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

    static final int TRANSACTION_onWeatherUpdated = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

    static final int TRANSACTION_onUpdateComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
}
