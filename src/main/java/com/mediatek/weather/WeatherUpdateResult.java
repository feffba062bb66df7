/*
 * Carries the outcome of an update, with a result code and the string resource id of its message,
 * from the service back through the updateWeather binder call. It is parcelled as two ints in a
 * fixed order.
 */
package com.mediatek.weather;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a weather update: 0 for success, or an error code whose message
 * Utils.getErrorMessageResId gives (1 to 4; a data source failure is 3).
 */
public class WeatherUpdateResult implements Parcelable {
    public static final int ERROR_CITY_ID_NOT_CORRECT = 1;
    public static final int ERROR_NETWORK_NOT_AVALIABLE = 2;

    int mResult;
    /**
     * -1 means no message id; the no-argument constructor leaves it so.
     */
    int mErrMsgResId = -1;

    public WeatherUpdateResult() {
    }

    public WeatherUpdateResult(int result) {
        mResult = result;
        // The message id is derived from the code once, at construction; setResult later does not
        // update it.
        mErrMsgResId = Utils.getErrorMessageResId(result);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public WeatherUpdateResult createFromParcel(Parcel in) {
            WeatherUpdateResult result = new WeatherUpdateResult();
            // Reads the code, then the message id, the order writeToParcel writes them.
            result.mResult = in.readInt();
            result.mErrMsgResId = in.readInt();
            return result;
        }

        public WeatherUpdateResult[] newArray(int size) {
            return new WeatherUpdateResult[size];
        }
    };

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setErrMsgResId(int errMsgResId) {
        mErrMsgResId = errMsgResId;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mResult);
        dest.writeInt(mErrMsgResId);
    }

    @Override
    public String toString() {
        return "WeatherUpdateResult [result=" + mResult + ", errMsgResId=" + mErrMsgResId + "]";
    }
}
