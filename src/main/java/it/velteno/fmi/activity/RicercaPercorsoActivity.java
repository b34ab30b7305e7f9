/*
 * Searches routes by the word in the parola extra and lists them, and a tapped row opens
 * MappaKMLActivity with that route's klm and id. getRicerca shows a progress dialog and issues an
 * asynchronous GET. The success and failure callbacks both hand their bytes to mostra, which
 * closes the dialog, parses the body as a JSON array into jPercorsi and sets the list adapter. The
 * click listener indexes jPercorsi by row position, so it relies on the adapter having been built
 * from that same array.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterPercorsi;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The routes whose name contains the "parola" extra (ricerca_percorsi.php); a tap opens the route
 * on the map as in ListaPercorsiActivity.
 */
public class RicercaPercorsoActivity extends AppCompatActivity {

    private ListView listaPercorsi;
    private TextView risultato;
    /**
     * The last parsed result; row positions from the list index straight into it.
     */
    private JSONArray jPercorsi;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricerca_percorso);

        // The word is both shown in the title and sent as the query.
        final String parola = getIntent().getExtras().getString("parola");
        ((TextView) findViewById(R.id.titolo)).setText("Ricerca: " + parola);
        risultato = (TextView) findViewById(R.id.risultato);
        listaPercorsi = (ListView) findViewById(R.id.lista_percorsi);

        listaPercorsi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentMap = new Intent(RicercaPercorsoActivity.this, MappaKMLActivity.class);
                // A row lacking klm or id is caught here, and the map screen still starts with
                // whichever extras were set before the failure.
                try {
                    intentMap.putExtra("klm", jPercorsi.getJSONObject(position).getString("klm"));
                    intentMap.putExtra("id", jPercorsi.getJSONObject(position).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intentMap);
            }
        });

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getRicerca(parola);
    }

    public void getRicerca(String parola) {
        progress = ProgressDialog.show(this, "", "Ricerca in corso.", true);

        RequestParams params = new RequestParams();
        params.put("parola", parola);

        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.get("http://backend.example/ws_fmi/ricerca_percorsi.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mostra(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Failure takes the same path: an error body that is not a JSON array ends in
                // mostra's catch and shows the retry message.
                mostra(errorResponse);
            }
        });
    }

    private void mostra(byte[] risposta) {
        // Dismissed before parsing, so the dialog closes whatever the outcome.
        progress.dismiss();
        try {
            // A null body becomes empty text, which is not a JSON array, so no reply shows the
            // retry message rather than "none found". A body of [] gives length 0 and "Nessun
            // percorso trovato."; a two-element array gives "Percorsi trovati: 2".
            jPercorsi = new JSONArray(risposta == null ? "" : new String(risposta, "UTF-8"));
            listaPercorsi.setAdapter(new AdapterPercorsi(RicercaPercorsoActivity.this, jPercorsi));
            risultato.setText(jPercorsi.length() == 0 ? "Nessun percorso trovato."
                    : "Percorsi trovati: " + jPercorsi.length());
        } catch (UnsupportedEncodingException | JSONException e) {
            // not a list of routes
            risultato.setText("Ricerca non riuscita, riprova.");
        }
    }
}
