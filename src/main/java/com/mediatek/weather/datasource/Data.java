package com.mediatek.weather.datasource;

import java.util.List;

/**
 * interface to support data operation, such as XML and JSON.
 */
public interface Data {

    /**
     * get the object node in down stream data from the root path in the XML or JSON node
     * this method will make sure that the returned downstream node will contain root path,
     * so that the path in all child nodes will be the offset of the root path.
     * @param path object, which is the data content
     * @return Data, the Data
     * @exception DataException It is thrown when problems encountered in selecting object.
     */
    Data selectObject(List path) throws DataException;

    /**
     * return a list of data which have the same name.
     * @param name the name of data
     * @return list the list of data
     * @exception DataException It is thrown when problems encountered in acquired the list data.
     */
    List getObjectList(String name) throws DataException;

    /**
     * get the value of the object in data.
     * @param key the key or path of the object in data
     * @return the value which is a string valus
     * @exception DataException It is thrown when problems encountered.
     */
    String getString(String key) throws DataException;

    /**
     * DataException is a kind of data exception.
     */
    class DataException extends Exception {
        /**
         * Callers rely on a missing name throwing this; DataSource catches it to probe optional
         * config entries such as key, tag and root.
         */
        public DataException() {
            super();
        }

        public DataException(String detailMessage) {
            super(detailMessage);
        }

        public DataException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public DataException(Throwable throwable) {
            super(throwable);
        }
    }
}
