// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory. It carries the
// member this app calls (newLatLngZoom) and newLatLng.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes CameraUpdates for GoogleMap.moveCamera. */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN);
    }
}
