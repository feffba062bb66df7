/*
 * Runs on the given Looper and hands each message to the manager, falling back to Handler's
 * default handling when the manager returns false.
 */
package com.mediatek.weather;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class WorkerHandler extends Handler {
    final DataManager manager;
    
    WorkerHandler(DataManager dataManager, Looper looper){
        super(looper);
        manager = dataManager;
     
    }
    @Override
    public void handleMessage(Message msg) {
        if(!manager.handleMessage(msg)){
            super.handleMessage(msg);
        }
    }
}
