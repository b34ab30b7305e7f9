package it.velteno.fmi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;
import it.velteno.fmi.app.App;

import org.afinal.simplecache.ACache;

/**
 * Home screen: the left menu of App and one button per section.
 */
public class HomeActivity extends AppCompatActivity {

    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        app = new App(HomeActivity.this);
        app.attach_menu_left(HomeActivity.this);

        final ACache mCache = ACache.get(getApplicationContext());
        ((TextView) findViewById(R.id.utente)).setText(mCache.getAsString("descrizioneUtente"));

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.openMenu();
            }
        });
        findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, IntroVideoActivity.class));
            }
        });
        findViewById(R.id.percorsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ListaPercorsiActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the menu starts its screens from App's shared context, which other screens replace
        // with the application context: point it back at this activity
        new App(HomeActivity.this);
    }
}
