/*
 * Holds one city's id, name, country, state, coordinate strings, timezone, list position and
 * last-update time, and carries them between processes as a Parcelable. The CREATOR builds an
 * empty City and fills it through readFromParcel, which must read fields in exactly the order
 * writeToParcel writes them, since the parcel holds no field names. Equality and hashing use only
 * the numeric id, so cities with the same id but different names count as the same.
 */
package com.mediatek.weather;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * City information Entity.
 *
 */
public class City implements Parcelable {
    String mName;
    int mID;
    String mCountry;
    String mState;
    String mLongitude;
    String mLatitude;
    String mTimezone;
    /**
     * Stays -1 until set; setPosition(String) also maps a null or empty string back to -1.
     */
    int mPosition = -1;
    /**
     * -1 until set, Configuration's "never".
     */
    long mLastUpdated = -1;

    public City() { }

    public City(String name, int id) {
        mName = name;
        mID = id;
    }

    public static final Parcelable.Creator CREATOR =
        new Parcelable.Creator() {
            // Order matters: the empty City is created first, then every parcelled field is
            // overwritten by readFromParcel.
            public City createFromParcel(Parcel in) {
                City city = new City();
                city.readFromParcel(in);
                return city;
            }

            public City[] newArray(int size) {
                return new City[size];
            }
        };

    public int describeContents() {
        return 0;
    }

    /**
     * mLastUpdated is not written, so a City rebuilt from this parcel keeps the initial -1.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeInt(mID);
        dest.writeString(mCountry);
        dest.writeString(mState);
        dest.writeString(mLongitude);
        dest.writeString(mLatitude);
        dest.writeString(mTimezone);
        dest.writeInt(mPosition);
    }

    public String getCountry() {
        return mCountry;
    }

    /**
     * get city Code.
     * @return city code
     */
    public int getID() {
        return mID;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    /**
     * @return the name of city.
     */
    public String getName() {
        return mName;
    }

    public int getPosition() {
        return mPosition;
    }

    public String getState() {
        return mState;
    }

    public String getTimezone() {
        return mTimezone;
    }

    /**
     * Method for Parcelable.
     *
     * @param dataIn     column value
     */
    public void readFromParcel(Parcel dataIn) {
        // Reads name, id, country, state, longitude, latitude, timezone, position: the same order
        // writeToParcel uses.
        mName = dataIn.readString();
        mID = dataIn.readInt();
        mCountry = dataIn.readString();
        mState = dataIn.readString();
        mLongitude = dataIn.readString();
        mLatitude = dataIn.readString();
        mTimezone = dataIn.readString();
        mPosition = dataIn.readInt();
    }

    public int getCityId() {
        return mID;
    }

    public void setCityId(int id) {
        mID = id;
    }

    public void setCityId(String id) {
        // Surrounding whitespace is trimmed first, so " 42 " gives 42; null throws
        // NullPointerException and non-numeric text throws NumberFormatException.
        mID = Integer.parseInt(id.trim());
    }

    public String getCityName() {
        return mName;
    }

    public void setCityName(String name) {
        mName = name;
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        mLastUpdated = lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        // Null or empty maps to -1; "12345" gives 12345, while non-numeric text throws
        // NumberFormatException.
        mLastUpdated = TextUtils.isEmpty(lastUpdated) ? -1 : Long.parseLong(lastUpdated);
    }

    public void setPosition(String position) {
        mPosition = TextUtils.isEmpty(position) ? -1 : Integer.parseInt(position);
    }

    /**
     * A city found by a search equals a stored one when their city ids are equal.
     */
    @Override
    public boolean equals(Object other) {
        // Name, country and coordinates are ignored, so List.indexOf and remove match any City
        // carrying the same id.
        return other instanceof City && ((City) other).mID == mID;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, so cities that are equal by id always share a hash code.
        return mID;
    }

    public void setCountry(String mCountry) {
        this.mCountry = mCountry;
    }

    public void setLatitude(String mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(String mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setTimezone(String mTimezone) {
        this.mTimezone = mTimezone;
    }

    @Override
    public String toString() {
        // Only name, country, id and the two coordinates are included; state, timezone, position
        // and last-update time are left out.
        String str = "";
        str += ("mName: " + mName + ", ");
        str += ("mCountry: " + mCountry + ", ");
        str += ("mID: " + mID + ", ");
        str += ("mLongitude: " + mLongitude + ", ");
        str += ("mLatitude: " + mLatitude);
        return str;
    }
}
