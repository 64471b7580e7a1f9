/*
 * Wraps the system LocationManager's network provider. isNetworkEnabled checks whether it is on,
 * openLocationSettings sends the user to turn it on, and startLocation reports the last known fix
 * and then subscribes to updates. All results go to the caller through LocationCallback.
 */
package com.quavera.wsp.shopsn.access;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 系统定位
 */
public class LocationHelper {

    public interface LocationCallback {
        void onLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onProviderStatus(String provider, int status, Bundle extras);
    }

    public static boolean isNetworkEnabled(Context context) {
        return locationManager(context).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void openLocationSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * 网络定位
     *
     * @return 网络定位没有开启时为 false
     */
    public static boolean startLocation(Context context, long minTime, long minDistance, final LocationCallback callback) {
        // The method returns before touching the callback, so a false return means nothing will
        // ever be reported.
        if (!isNetworkEnabled(context)) {
            return false;
        }
        // Location permission must already be granted, or the platform calls below throw
        // SecurityException.
        LocationManager manager = locationManager(context);
        String provider = LocationManager.NETWORK_PROVIDER;
        // The cached fix is delivered synchronously, before this method returns, so a coordinate
        // can reach the page without waiting for an update.
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            callback.onLastKnownLocation(last);
        }
        // Updates come no more often than every minTime ms and only after moving minDistance
        // metres. The long distance is widened to the float the platform takes.
        manager.requestLocationUpdates(provider, minTime, minDistance, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                callback.onProviderStatus(provider, status, extras);
            }
        });
        return true;
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
