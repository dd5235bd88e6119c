/*
 * Lazily created singleton around the system LocationManager with static helpers to check GPS,
 * open the location settings screen and read a cached position. No fresh fix is requested; only
 * last-known locations are read. The result is returned as "longitude,latitude", or "" when none
 * is available, and the settings screen is opened in that case.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class LocationUtils
{
	private LocationManager _locationManager;
	private int _luaCallback;

	private static LocationUtils st_instance = null;
	protected void init()
	{
		// init needs AppActivity.currInstance to exist, since the manager comes from it.
		_locationManager = (LocationManager) AppActivity.currInstance.getSystemService(Context.LOCATION_SERVICE);
		_luaCallback = 0;
	}
	
	public static LocationUtils getInstance(){
		// Created and initialised on the first call; later calls reuse the same instance.
		if(st_instance == null){
			st_instance = new LocationUtils();
			st_instance.init();
		}
		return st_instance;
	}

	/*判断GPS是否开启*/
	public static boolean checkGPSIsOpen() 
	{
		LocationUtils ins = getInstance();
	    return ins._locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	public static final void openGPS(Context context)  
	{
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		context.startActivity(myIntent);
	}
	
	public static String getLatitudeAndLongitude(){
		String ret = "";
		LocationUtils ins = getInstance();

		// Opening settings does not wait for the user; the lookup continues with whatever
		// providers are enabled now.
		if(!checkGPSIsOpen()) {
			openGPS(AppActivity.currInstance);
		}

		List<String> providersName = ins._locationManager.getProviders(true);
		String locationProvider = "";
		// Prefers GPS over network among the enabled providers. With neither enabled it opens
		// settings and returns "".
		if(providersName.contains(LocationManager.GPS_PROVIDER)){
			locationProvider = LocationManager.GPS_PROVIDER;
		}else if(providersName.contains(LocationManager.NETWORK_PROVIDER)){
			locationProvider = LocationManager.NETWORK_PROVIDER;
		}else{
			openGPS(AppActivity.currInstance);
			return ret;
		}

		Location location = ins._locationManager.getLastKnownLocation(locationProvider);
		if(location == null) {
			// Retries with the network provider's cached fix when the chosen provider has none.
			location = ins._locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(location == null) {
				openGPS(AppActivity.currInstance);
				return ret;
			}
		}

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		// Longitude comes first. Locale.US keeps a dot as the decimal mark, and %f gives six
		// decimals, e.g. "116.397128,39.916527".
		ret = String.format(Locale.US, "%f,%f", longitude, latitude);
		Log.d("locationUnits", "getLatitudeAndLongitude:" + ret);
		return ret;
	}
}
