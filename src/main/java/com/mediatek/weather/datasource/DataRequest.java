/*
 * Declares how the weather sources fetch a url: headers are added first, then open returns the
 * response body as a stream.
 */
package com.mediatek.weather.datasource;

import java.io.InputStream;

public interface DataRequest {
    void addHeader(String key, String value);

    /**
     * Failures of the request come back as DataRequestException, which DataSource wraps in
     * DataSourceException.
     */
    InputStream open(String url) throws DataRequestException;

    class DataRequestException extends Exception {
        public DataRequestException() {
            super();
        }

        public DataRequestException(String detailMessage) {
            super(detailMessage);
        }

        public DataRequestException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public DataRequestException(Throwable throwable) {
            super(throwable);
        }
    }
}
