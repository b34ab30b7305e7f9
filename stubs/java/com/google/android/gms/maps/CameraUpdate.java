// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdate. It only carries what
// CameraUpdateFactory and GoogleMap.moveCamera need: a target and an optional zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move made by CameraUpdateFactory. */
public final class CameraUpdate {

    final LatLng target;
    /** NaN when the zoom stays as it is. */
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
