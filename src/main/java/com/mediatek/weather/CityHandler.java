package com.mediatek.weather;

import android.os.Handler;
import android.os.Message;

/**
 * Receives the results of adding, deleting and updating cities in CityManager
 * and sends the city list changed broadcast.
 */
class CityHandler extends Handler {
    final CityManager manager;
    private boolean addCity = false;
    
    CityHandler(CityManager cityManager){
        manager = cityManager;
    }
    
    /**
     * Codes 5, 6 and 7 come from CityManager.handleMessage after a save. Only an addition sends
     * true in the broadcast extra.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 5: // city added
            addCity  = true;
            manager.sendCityChangedBroadcast(addCity);
            break;
        case 6: // cities deleted
            addCity  = false;
            manager.sendCityChangedBroadcast(addCity);
            break;
        case 7: // cities updated
            addCity  = false;
            manager.sendCityChangedBroadcast(addCity);
            break;

        default:
            super.handleMessage(msg);
            break;
        }
    }

}
