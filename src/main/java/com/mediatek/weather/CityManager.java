/*
 * Keeps the in-memory, position-ordered city list and mirrors each change to the repository on the
 * worker thread inherited from DataManager. Public methods change the list under the instance
 * lock, then post a message with a code from 0 to 4 to mHandler. handleMessage runs on the worker
 * thread and calls the repository. For codes 1 to 3 it then posts codes 5 to 7 to the CityHandler,
 * which sends the city-list-changed broadcast. init must run before any method that posts, since
 * mHandler is created there.
 */
package com.mediatek.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CityManager extends DataManager {
    private static CityManager instance;
    private final Context mContext;
    
    private ArrayList cities = new ArrayList();
    /**
     * CityHandler is built with Handler's no-argument constructor, so it is bound to the Looper of
     * the thread that constructs this manager, and the broadcasts are sent on that thread.
     */
    private Handler callbackHandler = new CityHandler(this);
    
  
public CityManager(Context context){
    // Keeps the application context rather than the caller's, so the long-lived singleton does not
    // hold on to a shorter-lived context.
    mContext = context.getApplicationContext();
}
    
    
    void sendCityChangedBroadcast(boolean add){
        Intent intent = new Intent("com.weather.action.CITYLIST_CHANGED");
        intent.putExtra("com.mediatek.provider.weather.EXTRA_ADD_CITY", add);
        if(mContext != null){
            mContext.sendBroadcast(intent);
            LogHelper.infoObject(this, "sendCityChangedBroadcast addCity = " + add);
        }
    }
    
    /**
     * Only the first call's context is used; contexts passed to later calls are ignored.
     */
    public static synchronized CityManager getInstance(Context context){
        if(instance == null){
            instance = new CityManager(context);
        }
        return instance;
    }

    /**
     * Empties the list at once and lets the worker reload it; msg, if not null, is sent once the
     * reload is done.
     */
    public synchronized void loadCities(Message msg){
        cities.clear();
        Message.obtain(mHandler, 0, msg).sendToTarget();
    }
    
    public synchronized void addCity(City city){
        // The new city takes the next free position: with 3 cities stored it gets position 3 and
        // ends up last.
        city.setPosition(cities.size());
        cities.add(city);
        Message.obtain(mHandler, 1, city).sendToTarget();
    }
    
    
    public synchronized void deleteCities(List deletecities){
        ArrayList cityIds = new ArrayList();
        
        Iterator iter = deletecities.iterator(); 
        while (iter.hasNext()){
            City city = (City)iter.next();
            LogHelper.debugObject(this, "deleteCities" + city);
            cityIds.add(city.getCityId());
            cities.remove(city);
        }
           
        // Positions are renumbered from 0 so they stay contiguous; deleting the city at position 1
        // from positions 0, 1, 2 leaves positions 0 and 1.
        ArrayList newCities = getCities();
        cities = new ArrayList();
        for(int i = 0; i <newCities.size(); i++){
            City c = (City)newCities.get(i);
            c.setPosition(i);
            cities.add(c);
        }
        
        // With no cities left, the stored last-updated time goes back to its default.
        if (cities.isEmpty()){
            Configuration.getInstance().setLastUpdated(Configuration.DEFAULT_LAST_UPDATED);
        }

        // Weather data is dropped by city id, using the ids collected above.
        WeatherManager.getInstance(mContext).removeWeathers(cityIds);

        // The worker gets the deleted list, and takes a copy of the current list when it saves.
        Message.obtain(mHandler, 2, deletecities).sendToTarget();
    }
    
    public synchronized void updateLastUpdated(int id, long lastUpdated){
        City city = findCity(id);
        if(city != null){
            city.setLastUpdated(lastUpdated);
            Message.obtain(mHandler, 4, city).sendToTarget();
        }
    }
    
    /**
     * Cities lying between the two positions shift one step toward oldPos, then the list is
     * re-sorted. Moving 0 to 2 with A0, B1, C2 gives A2, B0, C1, sorted as B, C, A.
     */
    public synchronized void moveCity(int oldPos, int newPos){
        if(oldPos != newPos){
            int d = oldPos < newPos ? -1 : 1;
            int pos;
            Iterator iter = cities.iterator();
            while(iter.hasNext()){
                City city = (City)iter.next();
                pos = city.getPosition();
                if(pos == oldPos){
                    city.setPosition(newPos);
                } else if( (oldPos < pos && pos <= newPos) || (newPos <= pos && pos < oldPos )){
                    city.setPosition(pos + d);
                }
            }
            CityComparator comparator = new CityComparator();
            Collections.sort(cities , comparator);
        }
        // A copy is posted even when oldPos equals newPos, so the worker still saves positions and
        // a broadcast follows.
        ArrayList newCities = getCities();
        Message.obtain(mHandler, 3, newCities ).sendToTarget();
    }
    
    public synchronized Boolean contains(City city){
        Iterator iter = cities.iterator();
        while(iter.hasNext()){
            City c = (City)iter.next();
            if(c.equals(city)){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Linear search by id that returns the first match or null; its callers already hold the lock.
     */
    private City findCity(int cityId){
        City city = null;
        Iterator iter = cities.iterator();
        while(iter.hasNext()){
            City c = (City)iter.next();
            if(c.getCityId() == cityId){
                city = c;
                break;
            }
        }
        return city;

    }
    
    /* (non-Javadoc)
     * @see com.mediatek.weather.DataManager#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0: // initialize cities
            LogHelper.debugObject(this, "CityManager : handleMessage, INIT_CITY");
            // The repository query runs outside the lock, so callers are not blocked while it
            // reads.
            List list = repository.queryCities();
            // The list is emptied here too, so a second load queued before this one ran does not
            // add the cities twice. The lock keeps the caller thread's changes out meanwhile.
            synchronized (this) {
                cities.clear();
                if (list != null && !list.isEmpty()) {
                    cities.addAll(list);
                }
            }
            // The caller's message is sent only after the list has been refilled.
            if (msg.obj != null) {
                ((Message)msg.obj).sendToTarget();
            }
            break;

        case 1: // add city
            if (msg.obj != null) {
                City city = (City)msg.obj;
                repository.saveCity(city);
            }
            Message.obtain(callbackHandler, 5).sendToTarget();
            break;
        case 2: // delete cities
            if (msg.obj != null) {
                ArrayList deletedCities = (ArrayList)msg.obj;
                // The repository gets both the deleted cities and a fresh copy of the cities that
                // remain.
                repository.replaceCities(deletedCities, getCities());
            }
            Message.obtain(callbackHandler, 6).sendToTarget();
            break;
        case 3: // update city positions
            if (msg.obj != null) {
                ArrayList cities = (ArrayList)msg.obj;
                repository.updateCities(cities);
            }
            Message.obtain(callbackHandler, 7).sendToTarget();
            break;
        case 4: // update last updated time
            if(msg.obj != null){
                City city = (City)msg.obj;
                // Code 4 only saves the time and posts no broadcast.
                repository.saveCity(city);
            }
            break;
        default:
            // Returning false lets WorkerHandler pass unknown codes on to Handler's default
            // handling.
            return false;
        }
        return true;
    }
    
    public synchronized int getCityCount(){
        return cities.size();
    }
    
    /**
     * Returns a copy, so callers and posted messages can iterate it without holding the lock.
     */
    public synchronized ArrayList getCities(){
        return new ArrayList(cities);
    }

}
