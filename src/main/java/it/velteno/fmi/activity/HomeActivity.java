/*
 * Home screen that wires each button to its section's screen and to the shared left menu from App.
 * The four orienteering buttons are set up in one loop: each passes its position plus one as the
 * level, both in the cache under icona and as the idLivello extra, and level 4 opens the social
 * list instead of the standard one. The two event buttons open the same championship list with
 * filtro N or R. onResume creates another App for this activity each time it comes back to the
 * front.
 */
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

    /**
     * Kept so the menu button can open the menu attached in onCreate.
     */
    private App app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The menu is attached once here; openMenu below acts on this same App instance.
        app = new App(HomeActivity.this);
        app.attach_menu_left(HomeActivity.this);

        // Final so the level click handlers below can capture it.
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
        findViewById(R.id.intorno_a_te).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, AroundMeActivity.class));
            }
        });
        // Array order sets the level: regional 1, national 2, international 3, social 4;
        // reordering the ids changes which level each button sends.
        int[] livelli = {R.id.orienteering_regionale, R.id.orienteering_nazionale, R.id.orienteering_internazionale, R.id.orienteering_sociale};
        for (int i = 0; i < livelli.length; i++) {
            // Fixed per iteration in a final local, so each listener keeps its own level instead
            // of the loop counter.
            final String livello = String.valueOf(i + 1);
            findViewById(livelli[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the orienteering screens read the level's badge from the cache
                    mCache.put("icona", livello);
                    // Only level 4 goes to the social list; the national button (i = 1) sends "2"
                    // and opens elencoOrienteeringActivity.
                    Intent intent = new Intent(HomeActivity.this, livello.equals("4")
                            ? it.velteno.fmi.activity.sociale.elencoOrienteeringSocialeActivity.class : elencoOrienteeringActivity.class);
                    intent.putExtra("idLivello", livello);
                    startActivity(intent);
                }
            });
        }
        findViewById(R.id.eventi_nazionali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filtro extra decides the championship list's title and is forwarded by it to
                // the event list.
                startActivity(new Intent(HomeActivity.this, ListaCampionatiActivity.class).putExtra("filtro", "N"));
            }
        });
        findViewById(R.id.eventi_regionali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ListaCampionatiActivity.class).putExtra("filtro", "R"));
            }
        });
        findViewById(R.id.gite_sociali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, GiteSocialiActivity.class));
            }
        });
        findViewById(R.id.comunicazioni).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ListaComunicazioneActivity.class));
            }
        });
        findViewById(R.id.notifiche).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ListaNotificheActivity.class));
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
