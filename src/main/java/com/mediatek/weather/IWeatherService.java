/*
 * Defines the binder contract between weather clients and the weather service: register or
 * unregister a callback, ask for a city's weather or the city list, and run an update that returns
 * its result. Stub is the service side. asInterface hands out a local object or a Proxy, and
 * onTransact unpacks each transaction code and calls the matching abstract method. Proxy is the
 * client side: every method writes the interface token and its arguments, then call() transacts
 * and checks the reply's exception header. For each code, Proxy's write order and onTransact's
 * read order must match, or values land in the wrong parameters.
 */
package com.mediatek.weather;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The AIDL interface that weather apps bind under the action IWeatherService.class.getName().
 */
public interface IWeatherService extends IInterface {

    void registerCallback(IWeatherServiceCallback cb) throws RemoteException;

    void unregisterCallback(IWeatherServiceCallback cb) throws RemoteException;

    void requestWeather(int cityId, boolean updateForce) throws RemoteException;

    void requestCityList() throws RemoteException;

    WeatherUpdateResult updateWeather(int cityId, long timeAfter) throws RemoteException;

    public abstract static class Stub extends android.os.Binder implements IWeatherService {
        /**
         * Every Proxy parcel starts with this token, and each onTransact case checks it before
         * reading arguments, so both sides must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.mediatek.weather.IWeatherService";

        /**
         * Each call is identified on the wire by its offset from FIRST_CALL_TRANSACTION, so the
         * client and the service must number the calls the same way.
         */
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_requestWeather = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_requestCityList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_updateWeather = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder return the stub
            // itself, which is how asInterface tells a local call from a remote one.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In-process callers get the stub itself; any other binder is wrapped in a proxy.
         */
        public static IWeatherService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                // A null binder gives null rather than a Proxy around nothing.
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IWeatherService))) {
                return ((IWeatherService) iin);
            }
            return new Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION:{
                // The framework's interface query is answered with the descriptor and no other
                // data.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerCallback:{
                // Rejects a parcel whose leading token is not DESCRIPTOR before any argument is
                // read.
                data.enforceInterface(DESCRIPTOR);
                this.registerCallback(IWeatherServiceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_unregisterCallback:{
                data.enforceInterface(DESCRIPTOR);
                this.unregisterCallback(IWeatherServiceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestWeather:{
                data.enforceInterface(DESCRIPTOR);
                int cityId = data.readInt();
                // The boolean travels as an int: Proxy writes 1 or 0, and any nonzero value reads
                // as true.
                this.requestWeather(cityId, (0 != data.readInt()));
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_requestCityList:{
                data.enforceInterface(DESCRIPTOR);
                this.requestCityList();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_updateWeather:{
                data.enforceInterface(DESCRIPTOR);
                int cityId = data.readInt();
                // cityId is read into a local first so the int is consumed before the long, the
                // order in which Proxy wrote them.
                WeatherUpdateResult result = this.updateWeather(cityId, data.readLong());
                reply.writeNoException();
                // The same presence flag as the callback parcels: 1 and the body, or 0 for null.
                if ((result != null)) {
                    reply.writeInt(1);
                    // WeatherUpdateResult.writeToParcel ignores its flags, so this flag changes
                    // nothing in the bytes written.
                    result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            // Codes not handled here, including unknown ones, fall through to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side proxy: each call waits for the service's reply.
         */
        static class Proxy implements IWeatherService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                // The remote binder is kept as given, and asBinder returns it, so a Proxy passed
                // back across the boundary still refers to the same service.
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            private android.os.Parcel call(int code, android.os.Parcel send) throws android.os.RemoteException {
                // Sends one synchronous transaction; flags 0 means the call blocks until the
                // service replies. readException rethrows an exception that the service wrote into
                // the reply. If the transact or the check throws, the reply is recycled before
                // rethrowing. The send parcel is recycled in every case, so callers must not touch
                // it afterwards. On success the caller owns the returned reply and must recycle
                // it.
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    mRemote.transact(code, send, reply, 0);
                    reply.readException();
                } catch (android.os.RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    send.recycle();
                }
                return reply;
            }

            private android.os.Parcel obtain() {
                android.os.Parcel send = android.os.Parcel.obtain();
                // This token is what enforceInterface checks on the service side.
                send.writeInterfaceToken(DESCRIPTOR);
                return send;
            }

            public void registerCallback(IWeatherServiceCallback cb) throws android.os.RemoteException {
                android.os.Parcel send = obtain();
                // A null callback is sent as a null binder rather than skipped, so the service
                // still reads one binder slot.
                send.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                // These calls have no return value, so the reply is recycled as soon as its
                // exception header has been checked.
                call(TRANSACTION_registerCallback, send).recycle();
            }

            public void unregisterCallback(IWeatherServiceCallback cb) throws android.os.RemoteException {
                android.os.Parcel send = obtain();
                send.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                call(TRANSACTION_unregisterCallback, send).recycle();
            }

            public void requestWeather(int cityId, boolean updateForce) throws android.os.RemoteException {
                android.os.Parcel send = obtain();
                send.writeInt(cityId);
                // Encoded as 1 or 0 to match onTransact's nonzero test.
                send.writeInt(((updateForce) ? (1) : (0)));
                call(TRANSACTION_requestWeather, send).recycle();
            }

            public void requestCityList() throws android.os.RemoteException {
                call(TRANSACTION_requestCityList, obtain()).recycle();
            }

            public WeatherUpdateResult updateWeather(int cityId, long timeAfter) throws android.os.RemoteException {
                android.os.Parcel send = obtain();
                send.writeInt(cityId);
                send.writeLong(timeAfter);
                android.os.Parcel reply = call(TRANSACTION_updateWeather, send);
                try {
                    // Reads the presence flag written by onTransact: 0 gives null, and any other
                    // value means a WeatherUpdateResult body follows.
                    return (0 != reply.readInt())
                            ? (WeatherUpdateResult) WeatherUpdateResult.CREATOR.createFromParcel(reply)
                            : null;
                } finally {
                    // Recycling in finally frees the reply even when createFromParcel throws.
                    reply.recycle();
                }
            }
        }
    }
}
