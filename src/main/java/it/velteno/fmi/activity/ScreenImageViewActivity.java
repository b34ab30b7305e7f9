package it.velteno.fmi.activity;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import it.velteno.fmi.R;

/**
 * One added photo full screen, with its text and the place it was taken (extras testo, lat, lng).
 */
public class ScreenImageViewActivity extends AppCompatActivity {

    /** The photo as Base64 text, set by the caller before it starts this screen. */
    public static String foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_image_view);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText("Foto");

        Bundle b = getIntent().getExtras();
        ((TextView) findViewById(R.id.testo)).setText(b.getString("testo"));
        ((TextView) findViewById(R.id.posizione)).setText("Posizione: " + b.getString("lat") + ", " + b.getString("lng"));

        byte[] decodedBytes = Base64.decode(foto, Base64.DEFAULT);
        Glide.with(this).load(decodedBytes).asBitmap().placeholder(R.mipmap.ic_launcher).into((ImageView) findViewById(R.id.immagine));
    }
}
