/*
 * Describes a weather provider by its name, an int logo resource, a URL and the temperature scale
 * it reports in, all set by the constructor and read back through getters.
 */
package com.mediatek.weather;

public class WeatherDataSource$WeatherService {
    String mName;
    int mServiceLogo;
    WeatherDataSource$TemperatureType mTempatureType;
    String mUrl;

    /**
     * Arguments come in the order name, logo, url, type, which differs from the field order, and
     * two String parameters swapped by mistake would still compile.
     */
    public WeatherDataSource$WeatherService(String name, int logo, String url,
        WeatherDataSource$TemperatureType type) {
      mName = name;
      mServiceLogo = logo;
      mUrl = url;
      mTempatureType = type;
    }

    public String getName() {
      return mName;
    }

    public int getServiceLogo() {
      return mServiceLogo;
    }

    public WeatherDataSource$TemperatureType getTempatureType() {
      return mTempatureType;
    }

    public String getUrl() {
      return mUrl;
    }

    public String toString() {
      return "WeatherService [mName=" + mName + ", mServiceLogo="
          + mServiceLogo + ", mTempatureType=" + mTempatureType + ", mUrl="
          + mUrl + "]";
    }
  }
