/*
 * Lets the user add items to a route: the current GPS position, sent by GET to one backend script,
 * and photos from a pick dialog, sent by POST to another as Base64 JPEG with their caption,
 * position, cached card number and route id. Both requests share the Risposta handler, which
 * carries a label for the item and appends it as a TextView under aggiunte only when the JSON
 * reply has code "200". The GPSTracker built in onCreate is read at the moment of each addition,
 * and a missing fix cancels the addition with an error toast before anything is sent.
 */
package it.velteno.fmi.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.medialablk.easytoast.EasyToast;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.tool.GPSTracker;

import java.io.ByteArrayOutputStream;

import org.afinal.simplecache.ACache;
import org.json.JSONObject;

/**
 * Records the route created by ListaPercorsiActivity (extra id_percorso, cached nome_percorso):
 * the current position on request and picked photos with their text and position. Each addition
 * the server accepts is listed below the buttons.
 */
public class CreazionePercorsoActivity extends AppCompatActivity implements IPickResult {

    /**
     * Route id from the id_percorso extra, sent with every addition so the server files it under
     * this route.
     */
    private String idPercorso;
    private GPSTracker gps;
    private EditText testoFoto;
    /**
     * Receives one row per addition the server has confirmed; the rows are plain views added at
     * runtime.
     */
    private LinearLayout aggiunte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creazione_percorso);

        final ACache acache = ACache.get(getApplicationContext());
        idPercorso = getIntent().getExtras().getString("id_percorso");
        ((TextView) findViewById(R.id.titolo)).setText(acache.getAsString("nome_percorso"));
        testoFoto = (EditText) findViewById(R.id.testo_foto);
        aggiunte = (LinearLayout) findViewById(R.id.aggiunte);

        // The permission request does not wait for an answer; the tracker below is created right
        // after, whatever the outcome.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        gps = new GPSTracker(this);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.aggiungi_posizione).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fix the addition is dropped before any request is built.
                if (!gps.canGetLocation()) {
                    EasyToast.error(getApplicationContext(), "Posizione non disponibile: attiva il GPS.");
                    return;
                }
                // Captured once as strings so the request and the label shown on success carry the
                // same values.
                final String lat = String.valueOf(gps.getLatitude());
                final String lng = String.valueOf(gps.getLongitude());
                RequestParams params = new RequestParams();
                params.put("id_percorso", idPercorso);
                params.put("lat", lat);
                params.put("lng", lng);
                // The label is fixed now, e.g. "Posizione: 45.1, 9.2", and appears in the list
                // only if the server confirms.
                new AsyncHttpClient().get("http://backend.example/ws_fmi/aggiungi_punto_percorso.php", params,
                        new Risposta("Posizione: " + lat + ", " + lng));
            }
        });

        findViewById(R.id.aggiungi_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen image comes back through onPickResult, since this activity is the
                // IPickResult passed to show.
                PickImageDialog.build(new PickSetup()).show(CreazionePercorsoActivity.this);
            }
        });
    }

    @Override
    public void onPickResult(PickResult r) {
        // A pick error ends the addition with its message; nothing is uploaded.
        if (r.getError() != null) {
            EasyToast.error(this, r.getError().getMessage());
            return;
        }
        if (!gps.canGetLocation()) {
            EasyToast.error(getApplicationContext(), "Posizione non disponibile: attiva il GPS.");
            return;
        }
        String lat = String.valueOf(gps.getLatitude());
        String lng = String.valueOf(gps.getLongitude());
        String testo = testoFoto.getText().toString();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compressed in memory to JPEG at quality 70; the bytes are then Base64-encoded with
        // NO_WRAP so the image travels as one unbroken form field.
        r.getBitmap().compress(Bitmap.CompressFormat.JPEG, 70, stream);

        RequestParams params = new RequestParams();
        params.put("foto", com.loopj.android.http.Base64.encodeToString(stream.toByteArray(), com.loopj.android.http.Base64.NO_WRAP));
        params.put("testo", testo);
        params.put("lat", lat);
        params.put("lng", lng);
        // The card number comes from the cache key tessera, not from the intent.
        params.put("numero_tessera", ACache.get(this).getAsString("tessera"));
        params.put("id_percorso", idPercorso);
        new AsyncHttpClient().post("http://app.example/ws_fmi/caricamento_foto_percorso.php", params,
                new Risposta("Foto: " + testo + " (" + lat + ", " + lng + ")"));
        // Cleared as soon as the request is queued, before the server answers, so after a failed
        // upload the caption must be typed again.
        testoFoto.setText("");
    }

    /** Lists the addition when the server answers code 200, else shows its message. */
    private class Risposta extends AsyncHttpResponseHandler {

        /**
         * Text listed for this addition; each request builds its own handler, so each label
         * belongs to its own reply.
         */
        private final String riga;

        Risposta(String riga) {
            this.riga = riga;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Any exception, such as a non-JSON body or a missing code or message key, ends in the
            // generic toast.
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                // Compared as text; getString turns a numeric 200 into "200" as well, so either
                // form in the JSON counts as success.
                if (json.getString("code").equals("200")) {
                    TextView aggiunta = new TextView(CreazionePercorsoActivity.this);
                    aggiunta.setText(riga);
                    aggiunte.addView(aggiunta);
                } else {
                    EasyToast.error(getApplicationContext(), json.getString("message"));
                }
            } catch (Exception e) {
                EasyToast.error(getApplicationContext(), "Salvataggio non riuscito, riprova.");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // Transport and HTTP-status failures show the same toast as an unreadable reply, and
            // the addition is not listed.
            EasyToast.error(getApplicationContext(), "Salvataggio non riuscito, riprova.");
        }
    }
}
