/*
 * Base for managers that do their storage work on a private HandlerThread: init starts the thread,
 * routes its messages to handleMessage through WorkerHandler, and stores the repository.
 */
package com.mediatek.weather;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.mediatek.weather.datareposity.DataReposity;

public abstract class DataManager {
    private HandlerThread workerThread; 
    protected Handler mHandler;
    protected DataReposity repository;
    
    public void init(DataReposity  dataRepository){
        workerThread = new HandlerThread(getClass().getName() + "Working Thread");
        workerThread.start();
        mHandler = new WorkerHandler(this, workerThread.getLooper());
        
        this.repository = dataRepository;
    }
    
    public abstract boolean handleMessage(Message msg);
}
