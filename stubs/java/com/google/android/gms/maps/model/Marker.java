// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker. It only carries what the
// map stand-in reads back: position, title and snippet.
package com.google.android.gms.maps.model;

/** A marker placed by GoogleMap.addMarker. */
public final class Marker {

    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
