package it.velteno.fmi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;

import org.afinal.simplecache.ACache;

/**
 * Profile of the logged-in user, with the way to their data.
 */
public class ProfiloActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilo);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText("Profilo");
        final ACache mCache = ACache.get(ProfiloActivity.this);
        ((TextView) findViewById(R.id.nome_cognome)).setText(mCache.getAsString("descrizioneUtente"));

        findViewById(R.id.dati_utente).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfiloActivity.this, DatiUtenteActivity.class));
            }
        });
    }
}
