/*
 * Holds one forecast day: a day-of-week number, separate daytime and night conditions, and high
 * and low temperatures, with toString joining all of them for logging.
 */
package com.mediatek.weather;

public class WeatherDataSource$ForecastDayWeather {
    int mDayOfWeek;
    Weather$WeatherCondition mDayTime;
    Weather$WeatherCondition mNight;
    /**
     * The high and low are stored exactly as given; nothing checks that mTempHigh is at least
     * mTempLow, and the day records no scale of its own, while ForecastWeather keeps one mTempType
     * for its whole array of days.
     */
    double mTempHigh;
    double mTempLow;

    public WeatherDataSource$ForecastDayWeather() {

    }

    public int getDayOfWeek() {
      return mDayOfWeek;
    }

    public Weather$WeatherCondition getDayTime() {
      return mDayTime;
    }

    public Weather$WeatherCondition getNight() {
      return mNight;
    }

    public double getTempHigh() {
      return mTempHigh;
    }

    public double getTempLow() {
      return mTempLow;
    }

    public int setDayOfWeek() {
      return mDayOfWeek;
    }

    public void setDayTime(Weather$WeatherCondition dayTime) {
      mDayTime = dayTime;
    }

    public void setNight(Weather$WeatherCondition night) {
      mNight = night;
    }

    public void setTempHigh(double tempHigh) {
      mTempHigh = tempHigh;
    }

    public void setTempLow(double tempLow) {
      mTempLow = tempLow;
    }

    public String toString() {
      return "ForecastDayWeather [DayTime=" + mDayTime + ", Night=" + mNight
          + ", TempHigh=" + mTempHigh + ", TempLow=" + mTempLow
          + ", DayOfWeek=" + mDayOfWeek + "]";
    }
  }
