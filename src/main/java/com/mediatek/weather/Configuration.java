/*
 * Reads and writes the provider's settings in one private SharedPreferences file through a single
 * shared instance. init must supply a Context before any getter or setter, since each one opens
 * the preferences from it. Server, temperature type and update frequency are stored as strings and
 * parsed to int on read. The update frequency is then turned into milliseconds. Setters write with
 * commit, so each blocks until the write finishes.
 */
package com.mediatek.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Configuration {

    public static final String WEATHER_SERVER       = "weather_server";
    public static final String UPDATE_FREQUENCY     = "update_fre";
    public static final String TEMPERATURE_TYPE     = "temp_type";
    public static final String CONFIG_DATASOURCE    = "config_datasource";
    public static final String LAST_UPDATED         = "last_updated";
    public static final String DEVICE_UUID          = "device_uuid";
    /**
     * Base address of the weather server; unset means the data source's own default.
     */
    public static final String SERVER_URL           = "server_url";
    /**
     * Default weather server<br>
     * 0: Yahoo<br>
     */
    public static final String SERVER_MOBILEYAHOO = "0";
    /**
     * Default temperature-type string, read when no type has been stored.
     */
    public static final String STEMPERATURE_CELSIUS = "0";
    /**
     * One hour in milliseconds; the longer periods below are multiples of it.
     */
    public static final long   HOUR_1              = 3600000L;
    public static final long   HOUR_2              = HOUR_1 * 2; 
    public static final long   HOUR_6              = HOUR_1 * 6;
    public static final long   HOUR_12             = HOUR_1 * 12;
    public static final long   ONE_DAY             = HOUR_1 * 24;
    /**
     * Stored update-frequency codes; convert2Time maps each one to a period.
     */
    public static final int     UPDARE_1H           = 1;
    public static final int     UPDARE_2H           = 2;
    public static final int     UPDARE_6H           = 3;
    public static final int     UPDARE_12H          = 4;
    public static final int     UPDARE_1D           = 5;
    public static final int     UPDARE_NEVER        = 0;
    public static final String SUPDARE_12H        = "4";
    /**
     * Period returned for UPDARE_NEVER.
     */
    public static final long TIME_NEVER = -1;
    public static final boolean CONFIG_DATASOURCE_FALSE = false;
    /**
     * Marks that no update time is recorded; CityManager writes it back when the last city is
     * deleted.
     */
    public static final long DEFAULT_LAST_UPDATED   = -1;
    private static final String PREFER_FILE = "weather_provider";


    private Context mContext = null;
    /**
     * Created eagerly, so getInstance never returns null, but mContext stays null until init is
     * called.
     */
    private static Configuration sInstance = new Configuration();
    
    public Configuration() {
    }
    public static synchronized Configuration getInstance(){
        return sInstance;
    }
    
    public void init(Context context){
        mContext = context;
    }
    
    /**
     * Unknown codes fall back to twelve hours. For example, code 3 gives 21600000 ms and code 9
     * gives 43200000 ms.
     */
    private long convert2Time(int updateFre){
        long time = HOUR_12;
        switch(updateFre){
        case UPDARE_NEVER:
            time = TIME_NEVER;
            break;
        case UPDARE_1H:
            time = HOUR_1;
            break;
        case UPDARE_2H:
            time = HOUR_2;
            break;
        case UPDARE_6H:
            time = HOUR_6;
            break;
        case UPDARE_12H :
            time = HOUR_12;
            break;
        case UPDARE_1D:
            time = ONE_DAY;
            break;
        default:
            break;
        }
        return time;
    }
    
    private SharedPreferences getPreferences(){
        return mContext.getSharedPreferences(PREFER_FILE, Context.MODE_PRIVATE);
    }
    
    public boolean getConfigDatasource(){
        SharedPreferences prefs = getPreferences();
        return prefs.getBoolean(CONFIG_DATASOURCE, CONFIG_DATASOURCE_FALSE);
    }
    
    public void setConfigDatasource(boolean value){
        getPreferences().edit().putBoolean(CONFIG_DATASOURCE, value).commit();
    }
    
    /**
     * On first use a random UUID is generated and stored, so later calls return the same value.
     */
    public String getUUID(){
        SharedPreferences prefs = getPreferences();
        String uuid = prefs.getString(DEVICE_UUID, "");
        if (uuid == null || uuid.length() == 0){
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_UUID, uuid).commit();
        }
        return uuid;
    }
   
    public int getWeatherServer(){
        SharedPreferences prefs = getPreferences();
        String serverID = prefs.getString(WEATHER_SERVER, SERVER_MOBILEYAHOO);
        // parseInt throws NumberFormatException if a non-numeric string was stored.
        return Integer.parseInt(serverID);
    }
    
    public void setWeatherServer(int serverID){
        getPreferences().edit().putString(WEATHER_SERVER, String.valueOf(serverID)).commit();
    }
    
    public int getTempType(){
        SharedPreferences prefs = getPreferences();
        return Integer.parseInt(prefs.getString(TEMPERATURE_TYPE, STEMPERATURE_CELSIUS));
    }
    
    public void setTempType(int type){
        getPreferences().edit().putString(TEMPERATURE_TYPE, String.valueOf(type)).commit();
    }
    
    public long getUpdateFrequency(){
        SharedPreferences prefs = getPreferences();
        // Defaults to code 4, twelve hours, when no frequency has been stored.
        String sFre = prefs.getString(UPDATE_FREQUENCY, SUPDARE_12H);
        int nFre =Integer.parseInt(sFre);
        return convert2Time(nFre);
    }
    

    public void setUpdateFrequency(int fre){
        getPreferences().edit().putString(UPDATE_FREQUENCY, String.valueOf(fre)).commit();
    }
    
    public long getLastUpdated(){
        SharedPreferences prefs = getPreferences();
        return prefs.getLong(LAST_UPDATED, DEFAULT_LAST_UPDATED);
    }
    
    public void setLastUpdated(long time) {
        getPreferences().edit().putLong(LAST_UPDATED, time).commit();
    }

    /**
     * Returns the caller's default when no server URL has been stored.
     */
    public String getServerUrl(String defaultUrl) {
        return getPreferences().getString(SERVER_URL, defaultUrl);
    }
   
}
