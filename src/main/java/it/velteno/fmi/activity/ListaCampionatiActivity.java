/*
 * Loads the current year's championships from a SOAP service so the user can pick one before the
 * event list. onCreate shows a progress dialog and starts AsynTaskCampionati, which calls
 * elencoCampionati with a fixed specialty code and the current year, then hands the raw response
 * to AdapterMacroCatEventi on the UI thread. A click stores the chosen code in the cache under
 * codiceCampionato and opens ListaEventiActivity with the filtro extra this screen received.
 * filtro only sets the title and is forwarded; it is not part of the request.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterMacroCatEventi;

import java.io.IOException;
import java.util.Calendar;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The championships of one level (extra "filtro", N or R), after a "CALENDARIO COMPLETO" row. A row
 * caches its championship's code ("" for the full calendar) and opens ListaEventiActivity.
 */
public class ListaCampionatiActivity extends AppCompatActivity {

    private static final String NAMESPACE = "http://ws.example/";
    private static final String METHOD_NAME = "elencoCampionati";
    /**
     * Equal to NAMESPACE + METHOD_NAME, so the three constants change together.
     */
    private static final String SOAP_ACTION = "http://ws.example/elencoCampionati";

    private ListView listaCampionati;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_campionati);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText("N".equals(getIntent().getStringExtra("filtro"))
                ? "Eventi nazionali" : "Eventi regionali");

        listaCampionati = (ListView) findViewById(R.id.listaCampionati);
        // Indeterminate; the task dismisses it whether or not a response arrives.
        progress = ProgressDialog.show(this, "", "Loading.", true);
        new AsynTaskCampionati().execute();
    }

    private class AsynTaskCampionati extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The specialty code is fixed; only the year varies between calls.
            request.addProperty("codiceSpecialita", "TU");
            // Current year from the device clock, sent as text.
            request.addProperty("anno", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            HttpTransportSE transport = new HttpTransportSE("https://ws.example/WS/Sportiva/ElencoCampionati.asmx");
            try {
                // Transport and parse errors are only logged; execution goes on to read whatever
                // the envelope holds.
                transport.call(SOAP_ACTION, envelope);
            } catch (IOException e) {
                Log.e("IOLOG", "" + e.getMessage());
            } catch (XmlPullParserException e) {
                Log.e("XMLLOG", "" + e.getMessage());
            }

            // Stays null when getResponse throws a SoapFault; the list is then left without an
            // adapter and no message is shown.
            SoapObject response = null;
            try {
                response = (SoapObject) envelope.getResponse();
            } catch (SoapFault e) {
                e.printStackTrace();
            }
            progress.dismiss();
            if (response == null) {
                return null;
            }

            // Final copy captured by both the Runnable and the click listener, which keep using
            // this response object.
            final SoapObject campionati = response;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listaCampionati.setAdapter(new AdapterMacroCatEventi(ListaCampionatiActivity.this, campionati));
                    listaCampionati.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Row 0 is the full calendar, so rows sit one ahead of the response:
                            // position 3 reads property 2, and the full calendar stores an empty
                            // code.
                            String codice = position == 0 ? "" : ((SoapObject) campionati.getProperty(position - 1))
                                    .getProperty("codiceCampionato").toString();
                            // The code travels through the cache, not the intent; only filtro goes
                            // as an extra.
                            ACache.get(getApplicationContext()).put("codiceCampionato", codice);
                            Intent intent = new Intent(ListaCampionatiActivity.this, ListaEventiActivity.class);
                            intent.putExtra("filtro", getIntent().getStringExtra("filtro"));
                            startActivity(intent);
                        }
                    });
                }
            });
            return null;
        }
    }
}
