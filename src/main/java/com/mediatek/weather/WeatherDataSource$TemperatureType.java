/*
 * Names the two temperature scales and appends the scale's letter when formatting a whole-number
 * reading.
 */
package com.mediatek.weather;

public enum WeatherDataSource$TemperatureType {
    Celsius("Celsius"), Fahrenheit("Fahrenheit");

    private final String mName;

    WeatherDataSource$TemperatureType(String name) {
      mName = name;
    }

    /**
     * For example, Celsius.formatTemp(21) gives "21C" and Fahrenheit.formatTemp(-4) gives "-4F".
     */
    public String formatTemp(int temp) {
      return (this == WeatherDataSource$TemperatureType.Celsius ? 
          String.valueOf(temp) + "C"
          : (this == WeatherDataSource$TemperatureType.Fahrenheit ? 
              String.valueOf(temp) + "F"
              : String.valueOf(temp)));
    }

    public String toString() {
      return mName;
    }
  }
