/*
 * Keeps the freshest known device position, or none while fine-location permission is missing.
 * getLocation registers this object for updates from whichever of the GPS and network providers
 * are enabled. It seeds location with the newer of their last known fixes, and onLocationChanged
 * replaces it with each new fix. canGetLocation retries setup while locationManager is still null,
 * so a permission granted after construction takes effect at the next query; both getters go
 * through it.
 */
package it.velteno.fmi.tool;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

/**
 * Follows the device's position through LocationManager, when the location permission is granted.
 */
public class GPSTracker implements LocationListener {

    private final Context mContext;
    private LocationManager locationManager;
    /**
     * Null until some provider has given a fix.
     */
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without permission locationManager stays null, which is what canGetLocation checks
            // to try again.
            return;
        }
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Asks this provider for updates at most every 1000 ms and after at least 1 m of
                // movement; both providers can be registered at once.
                locationManager.requestLocationUpdates(provider, 1000, 1, this);
                Location ultima = locationManager.getLastKnownLocation(provider);
                // Keeps the later fix by timestamp: for example, a network fix newer than the GPS
                // one replaces it.
                if (ultima != null && (location == null || ultima.getTime() > location.getTime())) {
                    location = ultima;
                }
            }
        }
    }

    /** True when a position is known; asks for updates again if the permission came later. */
    public boolean canGetLocation() {
        if (locationManager == null) {
            getLocation();
        }
        return location != null;
    }

    public double getLatitude() {
        canGetLocation();
        // Gives 0 when no position is known, which a caller cannot tell from a real 0 without
        // asking canGetLocation.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        canGetLocation();
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location nuova) {
        // A fix from any registered provider replaces the current one, whatever its accuracy or
        // age.
        location = nuova;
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
