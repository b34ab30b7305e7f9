// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline: the line added by
// GoogleMap.addPolyline, with its points, color and width.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line placed by GoogleMap.addPolyline. */
public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
