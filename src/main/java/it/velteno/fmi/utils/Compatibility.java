package it.velteno.fmi.utils;

import android.hardware.Camera;

import java.util.List;

/**
 * Camera calls that CameraView makes through one place.
 */
public class Compatibility {

    /** The preview sizes the camera supports. */
    public static List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
        return parameters.getSupportedPreviewSizes();
    }
}
