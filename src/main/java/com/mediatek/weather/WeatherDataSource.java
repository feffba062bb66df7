/*
 * Defines the contract for a weather source and the value types passed across it: cities, current
 * readings, multi-day forecasts, service descriptions and a two-valued temperature unit. A caller
 * resolves a City by name and locale, then asks for current or forecast weather for it, with or
 * without naming the TemperatureType. Failures surface as the checked WeatherDataSourceException.
 * City is Parcelable so it can travel between Android components, while the weather types are
 * plain holders whose package-private fields code in this package can set directly.
 */
package com.mediatek.weather;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

public interface WeatherDataSource {

    /**
     * Checked base for the failures the fetch and lookup methods declare; its four constructors
     * mirror those of Exception.
     */
    class WeatherDataSourceException extends Exception {
        public WeatherDataSourceException() {
            super();
        }

        public WeatherDataSourceException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public WeatherDataSourceException(String detailMessage) {
            super(detailMessage);
        }

        public WeatherDataSourceException(Throwable throwable) {
            super(throwable);
        }
    };

    /**
     * A subclass of WeatherDataSourceException, so any catch of that type also catches it; being
     * final, it cannot be extended further.
     */
    final class TimeStampException extends WeatherDataSourceException {
        public TimeStampException() {
            super();
        }

        public TimeStampException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public TimeStampException(String detailMessage) {
            super(detailMessage);
        }

        public TimeStampException(Throwable throwable) {
            super(throwable);
        }
    };

    /**
     * Util.convertTemperature compares ordinals of these constants, so Celsius is 0 and Fahrenheit
     * is 1; reordering them changes which conversion formula is chosen.
     */
    enum TemperatureType {
        Celsius("Celsius") {
            // Appends the unit letter to the whole degree, e.g. 23 gives "23C".
            public String formatTemp(int degree) {
                return String.valueOf(degree) + "C";
            }
        },
        Fahrenheit("Fahrenheit") {
            public String formatTemp(int degree) {
                return String.valueOf(degree) + "F";
            }
        };

        private final String mName;

        /**
         * The stored name is what toString returns, and it equals the constant's own name.
         */
        private TemperatureType(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Each constant supplies its own body, so a new constant must implement this method.
         */
        public abstract String formatTemp(int degree);
    }

    /**
     * Location value that can be passed between Android components through a Parcel.
     */
    class City implements Parcelable {
        String mName;
        int mID;
        String mCountry;
        String mState;
        String mLongitude;
        String mLatitude;
        String mTimezone;

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The field order here must match readFromParcel exactly: name, ID, country, state,
         * longitude, latitude, timezone. A new field has to be added at the same position in both
         * methods.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(mName);
            out.writeInt(mID);
            out.writeString(mCountry);
            out.writeString(mState);
            out.writeString(mLongitude);
            out.writeString(mLatitude);
            out.writeString(mTimezone);
        }

        public void readFromParcel(Parcel in) {
            mName = in.readString();
            mID = in.readInt();
            mCountry = in.readString();
            mState = in.readString();
            mLongitude = in.readString();
            mLatitude = in.readString();
            mTimezone = in.readString();
        }

        /**
         * Builds an empty City with the no-argument constructor and fills it from the parcel, so
         * that constructor must stay.
         */
        public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
            public City createFromParcel(Parcel in) {
                City city = new City();
                city.readFromParcel(in);
                return city;
            }

            public City[] newArray(int size) {
                return new City[size];
            }
        };

        /**
         * Sets only the name and ID; the other fields stay null until their setters run.
         */
        public City(String name, int id) {
            mName = name;
            mID = id;
        }

        public City() {
        }

        public String getCountry() {
            return mCountry;
        }

        public void setCountry(String country) {
            mCountry = country;
        }

        public String getState() {
            return mState;
        }

        public void setState(String state) {
            mState = state;
        }

        public String getLongitude() {
            return mLongitude;
        }

        public void setLongitude(String longitude) {
            mLongitude = longitude;
        }

        public String getLatitude() {
            return mLatitude;
        }

        public void setmLatitude(String latitude) {
            mLatitude = latitude;
        }

        public String getTimezone() {
            return mTimezone;
        }

        public void setTimezone(String timezone) {
            mTimezone = timezone;
        }

        public String getName() {
            return mName;
        }

        public int getID() {
            return mID;
        }

    }

    /**
     * Holder for one city's current reading: temperature with its TemperatureType, published time
     * and two URLs.
     */
    class CurrentWeather {
        String mCity;
        double mTemp;
        TemperatureType mTempType;
        String mPublishedTime;
        String mServiceUrl;
        String mMoreUrl;

        @Override
        public String toString() {
            // The service URL is printed under the label YahooUrl, the same value that getYahooUrl
            // returns.
            return "CurrentWeather [City=" + mCity + ", MoreUrl=" + mMoreUrl + ", PublishedTime="
                    + mPublishedTime + ", Temp=" + mTemp + ", TempType=" + mTempType
                    + ", YahooUrl=" + mServiceUrl + "]";
        }

        public String getCity() {
            return mCity;
        }

        public void setCity(String city) {
            mCity = city;
        }

        public double getTemp() {
            return mTemp;
        }

        public void setTemp(double temp) {
            mTemp = temp;
        }

        public TemperatureType getTempType() {
            return mTempType;
        }

        public void setTempType(TemperatureType tempType) {
            mTempType = tempType;
        }

        public String getPublishedTime() {
            return mPublishedTime;
        }

        public void setPublishedTime(String publishedTime) {
            mPublishedTime = publishedTime;
        }

        /**
         * Returns mServiceUrl. Neither it nor mMoreUrl has a setter, so only code in this package
         * can assign them.
         */
        public String getYahooUrl() {
            return mServiceUrl;
        }

        public String getMoreUrl() {
            return mMoreUrl;
        }

    }

    /**
     * One forecast day: separate daytime and night conditions plus its low and high temperatures.
     */
    class ForecastDayWeather {
        Weather.WeatherCondition mDayTime;
        Weather.WeatherCondition mNight;
        double mTempLow;
        double mTempHigh;

        @Override
        public String toString() {
            return "ForecastDayWeather [DayTime=" + mDayTime + ", Night=" + mNight + ", TempHigh="
                    + mTempHigh + ", TempLow=" + mTempLow + "]";
        }

        public Weather.WeatherCondition getDayTime() {
            return mDayTime;
        }

        public void setDayTime(Weather.WeatherCondition dayTime) {
            mDayTime = dayTime;
        }

        public Weather.WeatherCondition getNight() {
            return mNight;
        }

        public void setNight(Weather.WeatherCondition night) {
            mNight = night;
        }

        public double getTempLow() {
            return mTempLow;
        }

        public void setTempLow(double tempLow) {
            mTempLow = tempLow;
        }

        public double getTempHigh() {
            return mTempHigh;
        }

        public void setTempHigh(double tempHigh) {
            mTempHigh = tempHigh;
        }

    }

    /**
     * Describes a service by display name, logo value, URL and a TemperatureType. It has no
     * setters, so outside this package the values fixed by the constructor cannot change.
     */
    class WeatherService {
        int mServiceLogo;
        String mName;
        TemperatureType mTempatureType;
        String mUrl;

        public WeatherService(String serviceName, int serviceLogo, String url,
                TemperatureType tempatureType) {
            mName = serviceName;
            mServiceLogo = serviceLogo;
            mUrl = url;
            mTempatureType = tempatureType;
        }

        @Override
        public String toString() {
            return "WeatherService [mName=" + mName + ", mServiceLogo=" + mServiceLogo
                    + ", mTempatureType=" + mTempatureType + ", mUrl=" + mUrl + "]";
        }

        public String getUrl() {
            return mUrl;
        }

        public int getServiceLogo() {
            return mServiceLogo;
        }

        public String getName() {
            return mName;
        }

        public TemperatureType getTempatureType() {
            return mTempatureType;
        }
    }

    /**
     * Multi-day forecast for one city, with a link for more detail, a provider logo and a
     * TemperatureType.
     */
    class ForecastWeather {

        String mCity;

        String mMoreWeatherUrl;

        int mProviderLogo;

        ForecastDayWeather[] mDays;

        TemperatureType mTempType;

        /**
         * Returns the stored array itself, not a copy, so changes the caller makes are seen by
         * this object; setDays likewise keeps the caller's array.
         */
        public ForecastDayWeather[] getDays() {
            return mDays;
        }

        public void setDays(ForecastDayWeather[] days) {
            mDays = days;
        }

        public String getMoreWeatherUrl() {
            return mMoreWeatherUrl;
        }

        public void setMoreWeatherUrl(String moreWeatherUrl) {
            mMoreWeatherUrl = moreWeatherUrl;
        }

        public int getProviderLogo() {
            return mProviderLogo;
        }

        public void setProviderLogo(int providerLogo) {
            mProviderLogo = providerLogo;
        }

        public String getCity() {
            return mCity;
        }

        public void setCity(String city) {
            mCity = city;
        }

        public TemperatureType getTempType() {
            return mTempType;
        }

        public void setTempType(TemperatureType tempType) {
            mTempType = tempType;
        }

    }

    /**
     * Sets a TemperatureType on the source; the fetch overloads below that lack a type argument
     * take no unit from the caller.
     */
    void setTempType(TemperatureType type);

    /**
     * Each fetch and lookup below throws the checked WeatherDataSourceException, so callers must
     * catch it or declare it.
     */
    CurrentWeather getCurrentWeather(City city, TemperatureType tempType)
            throws WeatherDataSourceException;

    CurrentWeather getCurrentWeather(City city) throws WeatherDataSourceException;

    ForecastWeather getForecastWeather(City city, TemperatureType tempType)
            throws WeatherDataSourceException;

    ForecastWeather getForecastWeather(City city) throws WeatherDataSourceException;

    /**
     * getCity returns a single City for a name and locale, while getCityByName returns a List of
     * them.
     */
    City getCity(String name, Locale locale) throws WeatherDataSourceException;

    List<City> getCityByName(String cityName, Locale locale) throws WeatherDataSourceException;

    WeatherService getService();

    /**
     * Unlike the fetch and lookup methods, getCityList takes a Context and declares no exception.
     */
    City[] getCityList(Context context);

    boolean supportOffLineCityList();
}
