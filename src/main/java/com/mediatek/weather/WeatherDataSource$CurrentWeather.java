/*
 * Carries one current-weather reading for a city: the city name, publication time, temperature and
 * temperature scale, plus two URLs, all in package-private fields with getters and some setters.
 * The temperature is only meaningful together with mTempType, which says which scale it uses.
 */
package com.mediatek.weather;

public class WeatherDataSource$CurrentWeather {
    String mCity;
    String mMoreUrl;
    String mPublishedTime;
    double mTemp;
    WeatherDataSource$TemperatureType mTempType;
    String mServiceUrl;

    public WeatherDataSource$CurrentWeather() {

    }

    public String getCity() {
      return mCity;
    }

    public String getMoreUrl() {
      return mMoreUrl;
    }

    public String getPublishedTime() {
      return mPublishedTime;
    }

    public double getTemp() {
      return mTemp;
    }

    public WeatherDataSource$TemperatureType getTempType() {
      return mTempType;
    }

    /**
     * Returns mServiceUrl whatever the method's name says, and toString prints that same field
     * under the label YahooUrl.
     */
    public String getYahooUrl() {
      return mServiceUrl;
    }

    public void setCity(String city) {
      mCity = city;
    }

    public void setPublishedTime(String publishedTime) {
      mPublishedTime = publishedTime;
    }

    public void setTemp(double temp) {
      mTemp = temp;
    }

    public void setTempType(WeatherDataSource$TemperatureType tempType) {
      mTempType = tempType;
    }

    public String toString() {
      return "CurrentWeather [City=" + mCity + ", MoreUrl=" + mMoreUrl
          + ", PublishedTime=" + mPublishedTime + ", Temp=" + mTemp
          + ", TempType=" + mTempType + ", YahooUrl=" + mServiceUrl + "]";
    }
  }
