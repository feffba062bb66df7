/*
 * Runs the periodic weather refresh for the service as a background loop. Each pass decides
 * whether an update is due from the stored last-update time and frequency, the city table and the
 * registered callbacks. If it is due, it updates every stored city in turn and posts each result
 * to the service's handler. It then arms a wake-up alarm for the next interval and blocks on the
 * service's updateLock until another thread notifies it. The service's stopped flag is read only
 * at the start of a pass.
 */
package com.mediatek.weather;

import static com.mediatek.weather.WeatherService.ACTION_UPDATE_ALARM;
import static com.mediatek.weather.WeatherService.LOG_TAG;
import static com.mediatek.weather.WeatherService.MSG_UPDATE_COMPLETED;
import static com.mediatek.weather.WeatherService.getUpdateInterval;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

 class WeatherService$UpdateThread extends Thread {
            final WeatherService service;
            WeatherService$UpdateThread(WeatherService service) {
                this.service = service;
            }

            /**
             * Due only for a positive interval; a negative lastUpdate counts as never updated, so
             * it is due at once. Example: lastUpdate 1000 and interval 500 make it due once the
             * clock reaches 1500.
             */
            private boolean isUpdateDue(long lastUpdate, long updateInterval) {
                return (updateInterval > 0)
                        && ((lastUpdate < 0) || (lastUpdate
                                + updateInterval <= System.currentTimeMillis()));
            }

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    while (true) {
                        Log.d(LOG_TAG, "(provider)WeatherUpdate Thread start to update");
                        Log.d(LOG_TAG, "timestamp is " + System.currentTimeMillis());
                        // Checked before any work, so setting stopped takes effect only after the
                        // thread is woken from its wait below.
                        if (service.stopped) {
                            Log.d(LOG_TAG, "stop UpdateThread !!!");
                            break;
                        }
                        // check the update rate
                        long lastUpdate = Configuration.getLastUpdate(service);
                        int updateFrquency = Configuration.getUpdateFrequency(service);
                        long updateIntervel = getUpdateInterval(updateFrquency);

                        Log.d(LOG_TAG, "lastUpdated=" + lastUpdate
                                + ",updateFrequency=" + updateFrquency
                                + ",updateIntervel=" + updateIntervel);
                        boolean shouldUpdate = isUpdateDue(lastUpdate, updateIntervel);
                        if (shouldUpdate) {
                            Log.d(LOG_TAG, "time requirement is match");
                        }
                        // if the update rate is OK, check the city list
                        if (shouldUpdate) {
                            // The cursor stays open past this block because the city loop below
                            // reads from it, so it is closed only after the update step.
                            cursor = service.getContentResolver()
                                    .query(Weather.City.CONTENT_URI,
                                           null,
                                           null,
                                           null,
                                           null);
                            // A null or empty cursor clears the flag, so the city loop never runs
                            // on a missing cursor.
                            if (cursor == null || cursor.getCount() == 0) {
                                Log.d(LOG_TAG, "empty city list, do not need to update");
                                shouldUpdate = false;
                            }

                            // check the callback list
                            {
                                int n = 0;

                                // The count returned by beginBroadcast gives the number of
                                // registered callbacks. The end call follows at once, under
                                // callbackLock, so that this check does not overlap another
                                // broadcast.
                                synchronized (service.callbackLock) {
                                    n = service.callbacks.beginBroadcast();
                                    service.callbacks.finishBroadcast();
                                }
                                if (n == 0) {
                                    Log.w(LOG_TAG, "empty callback list, do not need to update");
                                    shouldUpdate = false;
                                }
                            }
                        }

                        // update callback and save the last update time
                        if (shouldUpdate) {
                            Log.d(LOG_TAG, "should update is true, "
                                    + "actully update weahter information from network");
                            // Reached only when the query returned at least one row, so moving to
                            // the first row is safe here.
                            cursor.moveToFirst();
                            WeatherUpdateResult updateResult = null;
                            while (!cursor.isAfterLast()) {
                                int cityNameColumn = cursor
                                                        .getColumnIndex("city_name");
                                int cityIdColumn = cursor
                                                        .getColumnIndex("city_id");
                                String cityName = cursor
                                        .getString(cityNameColumn);
                                int cityId = cursor.getInt(cityIdColumn);
                                Log.d(LOG_TAG, "update cityName="
                                            + cityName + ", cityId=" + cityId);
                                // Each city is fetched synchronously on this thread. Its result
                                // goes to the handler with the city id as the first argument, so
                                // the completion is processed on the handler's thread.
                                updateResult = service.updateCityWeather(service, cityId, cityName);
                                Log.d(LOG_TAG, "update result=" + updateResult.toString());
                                service.handler.sendMessage(Message.obtain(service.handler, MSG_UPDATE_COMPLETED,
                                        cityId, 0, updateResult));
                                cursor.moveToNext();
                            }
                            long currentTimeMillis = System.currentTimeMillis();
                            // Recorded once after all cities, whatever the single results were, so
                            // the next due check counts from the end of this pass.
                            Configuration.setLastUpdate(service, currentTimeMillis);
                        } else {
                            Log.d(LOG_TAG, "should update is false, do not need to update weather ");
                        }

                        // close cursor
                        service.closeCursor(cursor);
                        // Cleared so that the finally block does not close the same cursor a
                        // second time.
                        cursor = null;

                        // reset the alarm
                        if (updateIntervel > 0) {
                            lastUpdate = Configuration.getLastUpdate(service);
                            long triggerTime;
                            if (lastUpdate > 0) {
                                triggerTime = lastUpdate
                                        + updateIntervel;
                            } else {
                                triggerTime = System.currentTimeMillis()
                                        + updateIntervel;
                            }
                            Intent i = new Intent(ACTION_UPDATE_ALARM);
                            // The same action and request code build an equal PendingIntent on
                            // each pass, so setting the alarm replaces the earlier one rather than
                            // adding another.
                            PendingIntent pIntent = PendingIntent.getBroadcast(
                                    service, 0, i, 0);
                            AlarmManager am = (AlarmManager) service
                                    .getSystemService(Context.ALARM_SERVICE);
                            am.set(AlarmManager.RTC_WAKEUP, triggerTime, pIntent);
                        }
                        Log.d(LOG_TAG, " ####  WeatherUpdate Thread end update #########");
                        synchronized (service.updateLock) {
                            try {
                                // An interrupt is only logged, and the loop goes on to a new pass
                                // instead of ending the thread.
                                service.updateLock.wait();
                            } catch (InterruptedException e) {
                                Log.w(LOG_TAG, "update thread unexpected interrupt", e);
                            }
                        }
                    }

                } finally {
                    // Closes a cursor that is still open when the loop ends through an exception
                    // in the middle of a pass.
                    service.closeCursor(cursor);
                }
            }
        }
