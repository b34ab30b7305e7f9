/*
 * Profile screen that opens the user's data, card and photo screens and lists their motorbikes.
 * The list is fetched again on every onResume from a backend script keyed by the cached card
 * number, so it is refreshed whenever the screen comes back, e.g. after the editor closes. The
 * downloaded JSONArray is kept in moto and used both by the adapter and by the row click, which
 * passes the selected object as JSON text to EditAddMotoActivity; the add button passes "#"
 * instead.
 */
package it.velteno.fmi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterFotoMoto;

import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Profile of the logged-in user: the way to their data, digital card and added photos, and their
 * garage of motorbikes.
 */
public class ProfiloActivity extends AppCompatActivity {

    private ListView listaMoto;
    /**
     * Last array from the server; row positions index into it, so it must be the same array the
     * adapter was built from.
     */
    private JSONArray moto;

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
        findViewById(R.id.tessera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfiloActivity.this, FMICardActivity.class));
            }
        });
        // An empty codiceMotoClub hides the card entry; its listener stays set but the view is
        // gone.
        if (mCache.getAsString("codiceMotoClub").length()==0){
            findViewById(R.id.tessera).setVisibility(View.GONE);
        }
        findViewById(R.id.foto_aggiunte).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfiloActivity.this, FotoAggiunteProfiloActivity.class));
            }
        });
        findViewById(R.id.aggiungi_moto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ProfiloActivity.this, EditAddMotoActivity.class);
                // "#" marks a new motorbike; a row click sends the motorbike's JSON instead.
                it.putExtra("json", "#");
                startActivity(it);
            }
        });

        listaMoto = (ListView) findViewById(R.id.lista_moto);
        listaMoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(ProfiloActivity.this, EditAddMotoActivity.class);
                try {
                    // Position i indexes moto directly, matching the adapter built from the same
                    // array; on a JSON error the editor is not opened.
                    it.putExtra("json", moto.getJSONObject(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                startActivity(it);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume, so changes made in other screens show up on return.
        getGarage(ACache.get(this).getAsString("tessera"));
    }

    public void getGarage(String numero_tessera) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler's callbacks run on the thread that created the client, here the UI thread,
        // so setAdapter can be called directly.
        client.get("http://app.example/ws_fmi/lista_moto_utente.php?numero_tessera=" + numero_tessera, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body must be a JSON array; anything else leaves moto and the shown list
                    // unchanged.
                    moto = new JSONArray(new String(responseBody, "UTF-8"));
                    listaMoto.setAdapter(new AdapterFotoMoto(ProfiloActivity.this, moto));
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP errors only print the trace; the list keeps what it showed
                // before.
                error.printStackTrace();
            }
        });
    }
}
