/*
 * Does all its work in the constructor: after the permission check it picks the cached fix and
 * delivers it by calling onLocationChanged directly, then asks the system for one more fix, which
 * arrives through the same method on the main looper. So the listener may be called twice, first
 * with an older fix and then a fresh one, and each call overwrites the saved coordinates. The
 * other LocationListener callbacks are left empty, and no update is requested after the single
 * one.
 */
package com.renrivel.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.renrivel.interfaces.OnLocationChangedInterface;

/**
 * Gets the device location once it is created: the newest last known fix at once, then one fresh
 * fix from the best enabled provider. Each fix is saved as the LATITUDE and LONGITUDE strings in
 * the default preferences, which the payment requests send, and handed to the listener. Without
 * a location permission it does nothing.
 */
public class LocationUtil implements LocationListener {

    private Context mContext;
    private OnLocationChangedInterface mListener;

    public LocationUtil(Context context, OnLocationChangedInterface listener) {
        mContext = context;
        mListener = listener;

        // Either fine or coarse permission is enough; with neither, nothing is requested and the
        // listener is never called.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Utility.log_error("LocationUtil", "no location permission");
            return;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location lastLocation = null;
        // Only enabled providers are asked, and the fix with the largest getTime wins: a GPS fix
        // at 1000 ms and a network fix at 2000 ms give the network one.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        if (lastLocation != null) {
            onLocationChanged(lastLocation);
        }

        // An empty Criteria with enabledOnly true; null when no provider is enabled, and then only
        // the cached fix, if any, is delivered.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            // A single update needs no removeUpdates call, and the main looper makes the callback
            // run on the UI thread.
            locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Utility.saveStringSharedPreference(prefs, mContext, SharedPrefConstants.LATITUDE,
                String.valueOf(location.getLatitude()));
        Utility.saveStringSharedPreference(prefs, mContext, SharedPrefConstants.LONGITUDE,
                String.valueOf(location.getLongitude()));
        // Called after both values are saved, so a listener that reads the preferences already
        // sees this fix.
        mListener.onLocationChanged(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
