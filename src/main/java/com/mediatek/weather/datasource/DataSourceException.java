/*
 * Exception the weather data sources throw when loading config, cities or weather fails, often
 * wrapping the lower-level cause.
 */
package com.mediatek.weather.datasource;

public class DataSourceException extends Exception {

    /**
     * Every instance reports error code 3, since no constructor or setter changes it.
     */
    int mErrorCode = 3;
    public DataSourceException() {
        super();
    }

    public DataSourceException(String detailMessage) {
        super(detailMessage);
    }

    public DataSourceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public DataSourceException(Throwable throwable) {
        super(throwable);
    }

    public  int getErrorCode() {
        return mErrorCode;
    }

}
