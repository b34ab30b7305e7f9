// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng. It carries the constructor
// and the latitude/longitude fields this app and the map stand-in use.
package com.google.android.gms.maps.model;

/**
 * A point in degrees. Latitude is clamped to [-90, 90], longitude wrapped into [-180, 180).
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (longitude >= -180 && longitude < 180) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180) % 360 + 360) % 360 - 180;
        }
        this.latitude = Math.max(-90, Math.min(90, latitude));
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LatLng)) {
            return false;
        }
        LatLng o = (LatLng) other;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(o.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(o.longitude);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
