/*
 * Replacement for the Baidu location SDK's client, which no registry serves. It does the work on
 * Android's own services: the fix is LocationManager's last known one (GPS when it has one, else
 * network; with neither, a fix of type TypeCriteriaException and no position), reverse-geocoded
 * with android.location.Geocoder when the option asks for an address.
 * Coordinates stay as Android gives them: there is no datum conversion here.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String TAG = "LocationClient";
    private static final int MIN_SCAN_SPAN = 1000;

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.scanSpan >= MIN_SCAN_SPAN) {
                handler.postDelayed(this, option.scanSpan);
            }
            deliverFix();
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix now; does nothing until the client is started. */
    public void requestLocation() {
        if (started) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliverFix();
                    }
                }
            });
        }
    }

    private void deliverFix() {
        BDLocation location = readFix();
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation readFix() {
        BDLocation result = new BDLocation();
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        result.locType = BDLocation.TypeGpsLocation;
        if (fix == null) {
            fix = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            result.locType = BDLocation.TypeNetWorkLocation;
        }
        if (fix == null) {
            result.locType = BDLocation.TypeCriteriaException;
            return result;
        }
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        if (option.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found = geocoder.getFromLocation(result.latitude, result.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address address = found.get(0);
                    result.province = address.getAdminArea();
                    result.city = address.getLocality();
                    result.address.district = address.getSubLocality();
                    result.address.street = address.getThoroughfare();
                }
            } catch (IOException e) {
                Log.w(TAG, "reverse geocoding failed", e);
            }
        }
        return result;
    }
}
