/*
 * Holds the device's last longitude and latitude in static fields, set from the first Location
 * given to getInstance and overwritten on each update, so callers read them through static
 * getters.
 */
package kz.lanlerix.DialerOne.ya;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kz.lanlerix.DialerOne.utils.Debug;

public class YaLocationListener implements LocationListener {

	/**
	 * Stays 0.0 until getInstance or onLocationChanged runs.
	 */
	private static double mLongitude;

	private static double mLatitude;

	private static YaLocationListener instance;

	private YaLocationListener(Location loc) {
		mLongitude = loc.getLongitude();
		mLatitude = loc.getLatitude();

	}

	/**
	 * Only the first call's location is stored; later calls return the existing listener and
	 * ignore their argument.
	 */
	public static YaLocationListener getInstance(Location loc) {
		if (instance == null) {
			instance = new YaLocationListener(loc);
		}
		return instance;
	}

	public static double getLat() {
		return mLatitude;
	}

	public static double getLng() {
		return mLongitude;
	}

	public static String getCoordinates() {
		// Longitude comes first, so longitude 76.9 and latitude 43.2 give "76.9,43.2".
		return String.valueOf(mLongitude) + "," + String.valueOf(mLatitude);
	}

	@Override
	public void onLocationChanged(Location loc) {
		mLongitude = loc.getLongitude();
		mLatitude = loc.getLatitude();

		String strCoord = "My current location is: Longitude = " + mLongitude
				+ " Latitude = " + mLatitude;

		Debug.log(strCoord);
	}

	/**
	 * Provider and status events are ignored, so the stored coordinates keep their last values.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
