// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback. It only carries the
// member this app implements: onMapReady.
package com.google.android.gms.maps;

/** Receives the GoogleMap of a SupportMapFragment once it is ready. */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
