/*
 * Camera preview surface for ARView. It opens the device camera when its surface is created and
 * shares the Camera object with ARView through arView.camera. When the surface size is known it
 * picks a preview size and starts the preview, and it stops and releases the camera when the
 * surface goes away. The constructing Context must be an ARView, because it is cast to one.
 */
package it.velteno.fmi.activity;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import it.velteno.fmi.utils.Compatibility;

import java.util.Collections;
import java.util.List;

class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    Camera camera;
    SurfaceHolder holder;
    ARView arView;

    public CameraView(Context context) {
        super(context);
        arView = (ARView) context;
        holder = getHolder();
        holder.addCallback(this);
        // The push-buffer type is needed for camera preview on older Android releases and is
        // ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceChanged(SurfaceHolder hw, int format, int width, int height) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            try {
                List<Camera.Size> psize = Compatibility.getSupportedPreviewSizes(parameters);
                // Store each size as its offset from the surface size so the sort picks the closest one
                for (int i = 0; i < psize.size(); i++) {
                    psize.get(i).width -= width;
                    psize.get(i).height -= height;
                }
                Collections.sort(psize, new ResolutionsOrder());
                // Adding the surface size back to the offsets of the last size after sorting gives
                // that supported size again. For example, a surface of 800x480 stores sizes
                // 640x480 and 1280x720 as -160,0 and 480,240. An empty list makes the index -1,
                // and the catch below falls back to the screen size.
                parameters.setPreviewSize(width + psize.get(psize.size() - 1).width, height + psize.get(psize.size() - 1).height);
            } catch (Exception ex) {
                parameters.setPreviewSize(arView.screenWidth, arView.screenHeight);
            }
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A camera left from an earlier surface is stopped and released first, since
            // Camera.open fails while the camera is still held.
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception ex) {
                }
                try {
                    camera.release();
                } catch (Exception ex) {
                }
                camera = null;
            }
            // Camera.open opens the first back-facing camera and returns null on devices without
            // one; setPreviewDisplay then throws, and the cleanup below runs.
            camera = Camera.open();
            arView.camera = camera;
            camera.setPreviewDisplay(holder);
        } catch (Exception ex) {
            try {
                if (camera != null) {
                    try {
                        camera.stopPreview();
                    } catch (Exception ex2) {
                    }
                    try {
                        camera.release();
                    } catch (Exception ex2) {
                    }
                    camera = null;
                }
            } catch (Exception ex2) {
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Exception ex) {
                }
                try {
                    camera.release();
                } catch (Exception ex) {
                }
                camera = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
