package com.mediatek.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather of one city: its current weather and its forecast days. All temperatures are in
 * mTempType, 1 for Fahrenheit and 0 for Celsius.
 */
public class Weather implements Parcelable {
    /**
     * -1 marks a weather with no city id yet; a new Weather starts this way.
     */
    private int mCityId = -1;
    int mTempType;
    private final CurrentWeather mCurWeather = new CurrentWeather();
    /**
     * The raw list holds only ForecastDayWeather objects: every loop over it casts each element to
     * that type.
     */
    private final ArrayList mForecastWeather = new ArrayList();

    public Weather() {
    }

    /**
     * Deep copy: converting either weather later leaves the other as it is.
     */
    public Weather(Weather weather) {
        Parcel parcel = Parcel.obtain();
        try {
            weather.writeToParcel(parcel, 0);
            // Rewinding to position 0 is needed because writing leaves the position at the end,
            // where reading would find nothing.
            parcel.setDataPosition(0);
            readFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Weather createFromParcel(Parcel in) {
            Weather weather = new Weather();
            // The Creator fills a new empty Weather through the same readFromParcel used by the
            // copy constructor.
            weather.readFromParcel(in);
            return weather;
        }

        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };

    /**
     * True for null and for a weather that holds no data from a source or the provider: the
     * current weather still has no city id, as in the weather made offline.
     */
    public static boolean isWeatherEmpty(Weather weather) {
        // Tests the current weather's city id, not mCityId, so a Weather whose own id was set but
        // whose current weather was never filled still counts as empty.
        return weather == null || weather.mCurWeather.getCityId() == -1;
    }

    public int getCityId() {
        return mCityId;
    }

    public void setCityId(int cityId) {
        mCityId = cityId;
    }

    public CurrentWeather getCurWeather() {
        return mCurWeather;
    }

    /**
     * Returns the field itself rather than a copy, so changes a caller makes appear in this
     * Weather and in its parcels.
     */
    public List getForecastWeather() {
        return mForecastWeather;
    }

    public void addForecastWeather(ForecastDayWeather forecast) {
        mForecastWeather.add(forecast);
    }

    public void setTempType(int tempType) {
        mTempType = tempType;
    }

    /**
     * Converts the current and the forecast temperatures to newTempType; nothing changes when the
     * weather is already in that type.
     */
    public void convertTemperature(int newTempType) {
        // For example, with mTempType 1 and newTempType 1, nothing is converted; with 0 and 1,
        // every temperature goes from Celsius to Fahrenheit.
        if (mTempType == newTempType) {
            return;
        }
        // Each part gets the old type as the input unit, which is why mTempType may change only
        // after all parts are converted.
        mCurWeather.convertTemperature(mTempType, newTempType);
        for (Object forecast : mForecastWeather) {
            ((ForecastDayWeather) forecast).convertTemperature(mTempType, newTempType);
        }
        mTempType = newTempType;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCityId);
        dest.writeInt(mTempType);
        mCurWeather.writeToParcel(dest);
        // The count goes ahead of the days so readFromParcel knows how many day records to read.
        dest.writeInt(mForecastWeather.size());
        for (Object forecast : mForecastWeather) {
            ((ForecastDayWeather) forecast).writeToParcel(dest);
        }
    }

    private void readFromParcel(Parcel in) {
        mCityId = in.readInt();
        mTempType = in.readInt();
        mCurWeather.readFromParcel(in);
        // Clearing first means reading into an object that already has days replaces them instead
        // of appending to them.
        mForecastWeather.clear();
        // Counts down from the stored count; a count of 0 or less reads no days.
        for (int i = in.readInt(); i > 0; i--) {
            ForecastDayWeather forecast = new ForecastDayWeather();
            forecast.readFromParcel(in);
            mForecastWeather.add(forecast);
        }
    }

    @Override
    public String toString() {
        return "Weather [cityId=" + mCityId + ", tempType=" + mTempType + ", current="
                + mCurWeather + ", forecast=" + mForecastWeather + "]";
    }

    static int toInt(String value) {
        // The cast truncates toward zero: "12.7" gives 12 and "-3.5" gives -3.
        return (int) toDouble(value);
    }

    /**
     * Text from a server or a cursor; null or empty reads as 0.
     */
    static double toDouble(String value) {
        // Surrounding spaces are trimmed, but text of only spaces passes the emptiness test, trims
        // to "", and makes parseDouble throw NumberFormatException, as any non-numeric text does.
        return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value.trim());
    }

    /**
     * One forecast day. Every property has a setter from text, which the provider and the data
     * sources call through Utils.invokeSetter.
     */
    public static class ForecastDayWeather {
        /**
         * Package-private fields let the subclass's toString and parcelling read them directly.
         */
        int mCityId = -1;
        int mDayOfWeek;
        int mConditionTypeId;
        double mTempHigh;
        double mTempLow;

        public int getCityId() {
            return mCityId;
        }

        public void setCityId(int cityId) {
            mCityId = cityId;
        }

        public void setCityId(String cityId) {
            // Unlike the other text setters, empty text here gives -1 (no city) instead of 0; "7"
            // or "7.0" gives 7.
            mCityId = TextUtils.isEmpty(cityId) ? -1 : toInt(cityId);
        }

        public int getDayOfWeek() {
            return mDayOfWeek;
        }

        public void setDayOfWeek(String dayOfWeek) {
            mDayOfWeek = toInt(dayOfWeek);
        }

        public int getConditionTypeId() {
            return mConditionTypeId;
        }

        public void setConditionTypeId(int conditionTypeId) {
            mConditionTypeId = conditionTypeId;
        }

        public void setConditionTypeId(String conditionTypeId) {
            mConditionTypeId = toInt(conditionTypeId);
        }

        public double getTempHigh() {
            return mTempHigh;
        }

        public void setTempHigh(String tempHigh) {
            mTempHigh = toDouble(tempHigh);
        }

        public double getTempLow() {
            return mTempLow;
        }

        public void setTempLow(String tempLow) {
            mTempLow = toDouble(tempLow);
        }

        void convertTemperature(int in, int out) {
            // Both the high and the low are converted with the same pair of units.
            mTempHigh = Utils.convertTemperature(mTempHigh, in, out);
            mTempLow = Utils.convertTemperature(mTempLow, in, out);
        }

        void writeToParcel(Parcel dest) {
            // The field order here must match readFromParcel exactly, and CurrentWeather appends
            // its own fields after these.
            dest.writeInt(mCityId);
            dest.writeInt(mDayOfWeek);
            dest.writeInt(mConditionTypeId);
            dest.writeDouble(mTempHigh);
            dest.writeDouble(mTempLow);
        }

        void readFromParcel(Parcel in) {
            mCityId = in.readInt();
            mDayOfWeek = in.readInt();
            mConditionTypeId = in.readInt();
            mTempHigh = in.readDouble();
            mTempLow = in.readDouble();
        }

        @Override
        public String toString() {
            return "[cityId=" + mCityId + ", dayOfWeek=" + mDayOfWeek + ", condition="
                    + mConditionTypeId + ", high=" + mTempHigh + ", low=" + mTempLow + "]";
        }
    }

    /**
     * The current weather: a forecast day for today with the readings of now.
     */
    public static class CurrentWeather extends ForecastDayWeather {
        /**
         * Fields read by Weather.toString and parcelled after the inherited day fields.
         */
        double mTempCurrent;
        String mWindDirection;
        double mWindSpeed;
        int mPollutionIndex;
        String mSunrise;
        String mSunset;
        String mMoreUrl;
        String mTimeZone;
        int mHumidity;
        int mPmLungs;
        int mPmResoprable;
        long mLastUpdated;

        public double getTempCurrent() {
            return mTempCurrent;
        }

        public void setTempCurrent(String tempCurrent) {
            mTempCurrent = toDouble(tempCurrent);
        }

        public String getWindDirection() {
            return mWindDirection;
        }

        public void setWindDirection(String windDirection) {
            mWindDirection = windDirection;
        }

        public double getWindSpeed() {
            return mWindSpeed;
        }

        public void setWindSpeed(String windSpeed) {
            mWindSpeed = toDouble(windSpeed);
        }

        public int getPollutionIndex() {
            return mPollutionIndex;
        }

        public void setPollutionIndex(String pollutionIndex) {
            mPollutionIndex = toInt(pollutionIndex);
        }

        public String getSunrise() {
            return mSunrise;
        }

        public void setSunrise(String sunrise) {
            mSunrise = sunrise;
        }

        public String getSunset() {
            return mSunset;
        }

        public void setSunset(String sunset) {
            mSunset = sunset;
        }

        public String getMoreUrl() {
            return mMoreUrl;
        }

        public void setMoreUrl(String moreUrl) {
            mMoreUrl = moreUrl;
        }

        public String getTimeZone() {
            return mTimeZone;
        }

        public void setTimeZone(String timeZone) {
            mTimeZone = timeZone;
        }

        public int getHumidity() {
            return mHumidity;
        }

        public void setHumidity(String humidity) {
            mHumidity = toInt(humidity);
        }

        public int getPmLungs() {
            return mPmLungs;
        }

        public void setPmLungs(String pmLungs) {
            mPmLungs = toInt(pmLungs);
        }

        public int getPmResoprable() {
            return mPmResoprable;
        }

        public void setPmResoprable(String pmResoprable) {
            mPmResoprable = toInt(pmResoprable);
        }

        public long getLastUpdated() {
            return mLastUpdated;
        }

        public void setLastUpdated(long lastUpdated) {
            mLastUpdated = lastUpdated;
        }

        public void setLastUpdated(String lastUpdated) {
            // Unlike toInt, this parse takes only a whole number: text with a decimal point or
            // spaces, such as "12.5", throws NumberFormatException.
            mLastUpdated = TextUtils.isEmpty(lastUpdated) ? 0 : Long.parseLong(lastUpdated);
        }

        @Override
        void convertTemperature(int in, int out) {
            // The base call converts the high and the low; this override adds the current
            // temperature.
            super.convertTemperature(in, out);
            mTempCurrent = Utils.convertTemperature(mTempCurrent, in, out);
        }

        @Override
        void writeToParcel(Parcel dest) {
            // The inherited day fields go first, then this class's fields. readFromParcel reads
            // them back in the same order. Null strings survive, because writeString and
            // readString carry null.
            super.writeToParcel(dest);
            dest.writeDouble(mTempCurrent);
            dest.writeString(mWindDirection);
            dest.writeDouble(mWindSpeed);
            dest.writeInt(mPollutionIndex);
            dest.writeString(mSunrise);
            dest.writeString(mSunset);
            dest.writeString(mMoreUrl);
            dest.writeString(mTimeZone);
            dest.writeInt(mHumidity);
            dest.writeInt(mPmLungs);
            dest.writeInt(mPmResoprable);
            dest.writeLong(mLastUpdated);
        }

        @Override
        void readFromParcel(Parcel in) {
            // Reads the base fields first, mirroring writeToParcel; reading them in any other
            // order would shift every later field.
            super.readFromParcel(in);
            mTempCurrent = in.readDouble();
            mWindDirection = in.readString();
            mWindSpeed = in.readDouble();
            mPollutionIndex = in.readInt();
            mSunrise = in.readString();
            mSunset = in.readString();
            mMoreUrl = in.readString();
            mTimeZone = in.readString();
            mHumidity = in.readInt();
            mPmLungs = in.readInt();
            mPmResoprable = in.readInt();
            mLastUpdated = in.readLong();
        }

        @Override
        public String toString() {
            return "[cityId=" + mCityId + ", condition=" + mConditionTypeId + ", temp="
                    + mTempCurrent + ", high=" + mTempHigh + ", low=" + mTempLow + ", wind="
                    + mWindDirection + " " + mWindSpeed + ", humidity=" + mHumidity
                    + ", timeZone=" + mTimeZone + ", lastUpdated=" + mLastUpdated + "]";
        }
    }
}
