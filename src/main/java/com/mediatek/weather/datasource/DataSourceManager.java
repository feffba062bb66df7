package com.mediatek.weather.datasource;

import android.content.Context;

import com.mediatek.weather.Configuration;
import com.mediatek.weather.LogHelper;

/**
 * create instance by server type.
 */
public class DataSourceManager {

    private static DataSource instance = null;

    /** create the dataSource instance.
     * @param  context Context
     * @return DataSource the data source instance
     */

    public static DataSource getInstance(Context context) {
        int weatherServer = Configuration.getInstance().getWeatherServer();
        LogHelper.debugObject(DataSourceManager.class, "weatherServer:" + weatherServer);
        // Value 1 selects OpenWeatherDataSource; any other value falls back to
        // MobileYahooDataSource. The static field keeps whichever was returned last.
        if (weatherServer == 1) {
             instance = OpenWeatherDataSource.getInstance(context);
        } else {
             instance = MobileYahooDataSource.getInstance(context);
        }
        return instance;
    }
}
