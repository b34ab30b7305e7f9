package it.velteno.fmi.activity;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders preview sizes held as offsets from the surface size: the farthest first, the closest
 * last (CameraView takes the last one).
 */
class ResolutionsOrder implements Comparator<Camera.Size> {

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        return Integer.compare(Math.abs(b.width) + Math.abs(b.height), Math.abs(a.width) + Math.abs(a.height));
    }
}
