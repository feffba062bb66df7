/*
 * A narrower WeatherDataSource$WeatherDataSourceException, so any handler for the base type also
 * catches it; each constructor forwards the message and cause to the superclass, and final
 * prevents further subclassing.
 */
package com.mediatek.weather;

public final class WeatherDataSource$TimeStampException extends
        WeatherDataSource$WeatherDataSourceException {

    public WeatherDataSource$TimeStampException() {
      super();
    }

    public WeatherDataSource$TimeStampException(String detailMessage, Throwable throwable) {
      super(detailMessage, throwable);
    }

    public WeatherDataSource$TimeStampException(String detailMessage) {
      super(detailMessage);
    }

    public WeatherDataSource$TimeStampException(Throwable throwable) {
      super(throwable);
    }
  }
