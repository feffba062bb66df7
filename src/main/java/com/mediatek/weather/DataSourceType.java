package com.mediatek.weather;

/**
 * Data source type enumeration.
 *
 */

enum DataSourceType {
    /**
     * Yahoo! weather service data source.
     */
    YAHOO
}
