/*
 * Gives callers bound to the weather service direct calls into it: the temperature type and update
 * frequency are read from Configuration with the held service as context, and city searches run
 * through the service's data source.
 */
package com.mediatek.weather;

import android.os.Binder;

import com.mediatek.weather.WeatherDataSource.TimeStampException;
import com.mediatek.weather.WeatherDataSource.WeatherDataSourceException;

import java.util.List;

 public final class WeatherService$LocalBinder extends Binder {
            final WeatherService service;
            public WeatherService$LocalBinder(WeatherService service) {
                this.service = service;

            }

            public int getTempType() {
                return Configuration.getTempType(service);
            }

            /**
             * The caller must pass a non-null result, whose mResult starts at 0; it becomes 1
             * after a timestamp error, or 3 or the network-unavailable code after another
             * data-source failure, and then the returned list stays null.
             */
            public List<City> searchCities(String cityName, WeatherUpdateResult updateResult) {
                updateResult.mResult = 0;
                WeatherDataSource dataSource = DataSource.getDataSource(service);
                List<City> list = null;
                try {
                    list = dataSource.getCityByName(cityName, null);
                } catch (TimeStampException e) {
                    updateResult.mResult = 1;
                } catch (WeatherDataSourceException e) {
                    boolean isConnected = Utils.isNetworkConnected(service);
                    updateResult.mResult = isConnected ? 3 : WeatherUpdateResult.ERROR_NETWORK_NOT_AVALIABLE;
                }
                return list;
            }

            public int getUpdateFrequency() {
                return Configuration.getUpdateFrequency(service);
            }

        }
