/*
 * Bundles a multi-day forecast for one city: an array of ForecastDayWeather entries sharing a
 * single temperature type, a link for more detail, and an int provider logo.
 */
package com.mediatek.weather;

public class WeatherDataSource$ForecastWeather {
    String mCity;
    WeatherDataSource$ForecastDayWeather[] mDays;
    WeatherDataSource$TemperatureType mTempType;
    String mMoreWeatherUrl;
    int mProviderLogo;

    public WeatherDataSource$ForecastWeather() {

    }

    public String getCity() {
      return mCity;
    }

    public WeatherDataSource$ForecastDayWeather[] getDays() {
      return mDays;
    }

    public String getMoreWeatherUrl() {
      return mMoreWeatherUrl;
    }

    public int getProviderLogo() {
      return mProviderLogo;
    }

    public WeatherDataSource$TemperatureType getTempType() {
      return mTempType;
    }

    public void setCity(String city) {
      mCity = city;
    }

    /**
     * The array is kept by reference, not copied, so later changes the caller makes to its slots
     * or elements show up through getDays.
     */
    public void setDays(WeatherDataSource$ForecastDayWeather[] days) {
      mDays = days;
    }

    public void setMoreWeatherUrl(String url) {
      mMoreWeatherUrl = url;
    }

    public void setProviderLogo(int logo) {
      mProviderLogo = logo;
    }

    public void setTempType(WeatherDataSource$TemperatureType tempType) {
      mTempType = tempType;
    }
  }
