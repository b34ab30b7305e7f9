// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. It only carries the members
// this app calls (clear, addMarker, moveCamera) plus addPolyline for a route screen.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map that draws nothing but text: it keeps its markers, polylines and camera and writes them
 * into the SupportMapFragment's TextView, one per line, after every change:
 * "title - snippet" (or just "title"; "Marker" when untitled) for each marker, "Percorso: N punti"
 * for each polyline, and last "Centro: lat, lng" for the camera target once the camera has moved.
 */
public final class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private LatLng cameraTarget;
    private float zoom = Float.NaN;
    private TextView textView;

    GoogleMap() {
    }

    /** Removes all markers and polylines; the camera stays where it is. */
    public void clear() {
        synchronized (this) {
            markers.clear();
            polylines.clear();
        }
        refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        synchronized (this) {
            markers.add(marker);
        }
        refresh();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        synchronized (this) {
            polylines.add(polyline);
        }
        refresh();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        synchronized (this) {
            if (update.target != null) {
                cameraTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                zoom = update.zoom;
            }
        }
        refresh();
    }

    /** Called by SupportMapFragment when its view is created (view) or destroyed (null). */
    void setTextView(TextView view) {
        textView = view;
        refresh();
    }

    /** The text the map shows. */
    synchronized String describe() {
        StringBuilder sb = new StringBuilder();
        for (Marker marker : markers) {
            String title = marker.getTitle();
            String snippet = marker.getSnippet();
            String line = title != null ? title : "Marker";
            if (snippet != null && !snippet.isEmpty()) {
                line += " - " + snippet;
            }
            sb.append(line).append('\n');
        }
        for (Polyline polyline : polylines) {
            sb.append("Percorso: ").append(polyline.getPoints().size()).append(" punti\n");
        }
        if (cameraTarget != null) {
            sb.append("Centro: ").append(format(cameraTarget.latitude)).append(", ")
                    .append(format(cameraTarget.longitude)).append('\n');
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * A coordinate as text. A value that came from a float (as when parsed with Float.parseFloat)
     * prints as that float, e.g. 45.464 rather than 45.4640007019043; any other value prints as
     * Double.toString does.
     */
    private static String format(double value) {
        float asFloat = (float) value;
        if ((double) asFloat == value) {
            return Float.toString(asFloat);
        }
        return Double.toString(value);
    }

    private void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            draw();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    draw();
                }
            });
        }
    }

    private void draw() {
        TextView view = textView;
        if (view != null) {
            view.setText(describe());
        }
    }
}
