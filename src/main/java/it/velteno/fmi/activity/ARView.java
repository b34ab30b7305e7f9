package it.velteno.fmi.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Base of the augmented reality screens: the camera preview (CameraView) fills the screen and the
 * layout given to setContentView is drawn over it. CameraView sets camera and reads the screen
 * size.
 */
public class ARView extends AppCompatActivity {

    public Camera camera;
    int screenWidth;
    int screenHeight;
    private FrameLayout frame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }

        frame = new FrameLayout(this);
        frame.addView(new CameraView(this));
        super.setContentView(frame);
    }

    /** The screen's own layout goes over the camera preview. */
    @Override
    public void setContentView(int layoutResID) {
        getLayoutInflater().inflate(layoutResID, frame);
    }
}
