package com.mediatek.weather.datareposity;

import com.mediatek.weather.City;
import com.mediatek.weather.Weather;

import java.util.List;

/**
 * Storage for cities and their weather. queryCities and queryWeather return null, not an empty
 * result, when nothing is stored, so callers must check for null.
 */
public interface DataReposity {

    /**
     * query cities from database.
     * @return list of {@link City}, or null if there is none.
     */
    public List queryCities();

    /**
     * update cities info in database.
     * @param cities list of {@link City}.
     */
    public void updateCities(List cities);

    /**
     * save city info into database.
     * @param c {@link City}
     */
    public void saveCity(City c);

    /**
     * query weather info for this city from database.
     * @param cityId city id
     * @return {@link Weather} of the city, or null if it is not stored.
     */
    public Weather queryWeather(int cityId);

    /**
     * @param weather
     *            {@link Weather} includes current weather and
     *            forecast weather info.
     */
    public void saveWeather(Weather weather);

    /**
     * Modify cities info'list that stored in database.
     * @param delCities
     *            Cities which are going to be deleted.
     * @param updateCities
     *            Cities which are going to be updated.
     */
    public void replaceCities(List delCities, List updateCities);
}
