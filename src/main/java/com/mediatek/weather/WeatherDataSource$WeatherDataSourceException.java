/*
 * Base checked exception for weather data failures: because it extends Exception, methods that
 * throw it must declare it, and their callers must catch or propagate it; the constructors just
 * forward the message and cause.
 */
package com.mediatek.weather;

public class WeatherDataSource$WeatherDataSourceException extends Exception {

    public WeatherDataSource$WeatherDataSourceException() {
      super();
    }

    public WeatherDataSource$WeatherDataSourceException(String detailMessage) {
      super(detailMessage);
    }

    public WeatherDataSource$WeatherDataSourceException(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
    }

    public WeatherDataSource$WeatherDataSourceException(Throwable throwable) {
      super(throwable);
    }
  }
