package com.mediatek.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Finds a location once: listens on the network provider and, after mTimeOut ms, falls back to the
 * last known GPS or network fix.
 */
public class MyLocation {
	private static final String TAG = "WeatherProvider";

	private static final boolean DEBUG = true;

	LocationManager mLocationManager;
	LocationResult mLocationResult;
	boolean mGpsEnabled = false;
	boolean mNetworkEnabled = false;
	long mTimeOut;
	Timer mTimer;
	TimerTask mTimerTask;

	public interface LocationResult {
		public void gotLocation(Location location);
	}

	public static boolean supportAutoPosition() {
		return false;
	}

	public MyLocation(long timeOut) {
		mTimeOut = timeOut;
	}

	/**
	 * Always returns true. The result callback may later receive null, and may run on the Timer's
	 * own thread.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		mLocationResult = result;
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			// A failed provider check is ignored and leaves the flag at its previous value, false
			// on the first call.
			mGpsEnabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (DEBUG)
				Log.d(TAG, "gps enabled ? " + mGpsEnabled);
		} catch (Exception ex) {
		}

		try {
			mNetworkEnabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (DEBUG)
				Log.d(TAG, "network enabled ? " + mNetworkEnabled);
		} catch (Exception ex) {
		}

		// only listen on the network provider, and only when it is enabled
		if (mNetworkEnabled) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListenerNetwork);
		}

		// fall back to the last known location once the timeout expires; a previous request's
		// timer is ended first
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimerTask = new GetLastLocation();
		mTimer.schedule(mTimerTask, mTimeOut);
		return true;
	}

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {

			Log.d(TAG, "network provider get location :  latitude "
					+ location.getLatitude() + "\tlongitude" + location.getLongitude());

			// Cancelling the timer first keeps GetLastLocation from delivering a second result
			// after a live fix; a task that has already begun reports instead of this fix.
			mTimer.cancel();
			if (mTimerTask.cancel()) {
				mLocationResult.gotLocation(location);
			}
			mLocationManager.removeUpdates(this);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	class GetLastLocation extends TimerTask {
		final Timer mOwnTimer = mTimer;

		@Override
		public void run() {
			Log.w("Weather", "time up");
			// ends this request's timer thread once the task is done
			mOwnTimer.cancel();
			// Stops listening so a late network fix cannot report again after this fallback has
			// reported.
			mLocationManager.removeUpdates(locationListenerNetwork);

			Location netLoc = null;
			Location gpsLoc = null;
			if (mGpsEnabled) {
				gpsLoc = mLocationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (mNetworkEnabled) {
				netLoc = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			// if there are both values use the latest one
			if (gpsLoc != null && netLoc != null) {
				// Both times are UTC milliseconds. On a tie the network fix wins.
				if (gpsLoc.getTime() > netLoc.getTime())
					mLocationResult.gotLocation(gpsLoc);
				else
					mLocationResult.gotLocation(netLoc);
				return;
			}

			if (gpsLoc != null) {
				mLocationResult.gotLocation(gpsLoc);
				return;
			}
			if (netLoc != null) {
				mLocationResult.gotLocation(netLoc);
				return;
			}
			Log.w("Weather", "no last know location avaliable, get Location failed");
			// With no fix from either provider, callers get null and must handle it.
			mLocationResult.gotLocation(null);
		}
	}
}
