/*
 * Guides the user to one stage of a treasure hunt over the camera view and registers the arrival
 * with a SOAP service. onResume starts a main-thread loop on handler that runs controllaPosizione,
 * which reposts itself every 2 seconds while arrivato is false, and onPause removes the pending
 * run. When the distance from the GPS fix to the stage drops to RAGGIO or below, arrivato stops
 * the loop and AsynTaskRegistraTappa sends idTappa with the cached idAnagrafica. If no readable
 * answer comes back, the task clears arrivato and reposts the check, so the loop starts again.
 */
package it.velteno.fmi.activity;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import it.velteno.fmi.R;
import it.velteno.fmi.tool.GPSTracker;

import java.io.IOException;
import java.util.Locale;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The treasure hunt at one stage (extras lat, lng, idTappa; cached descrizioneTappa): shows how far
 * the GPS fix is from the stage and, within 50 m, records the stage with registraRisultatoTappa.
 */
public class ARActivity extends ARView {

    private static final String NAMESPACE = "http://services.example/";
    private static final String METHOD_NAME = "registraRisultatoTappa";
    private static final String SOAP_ACTION = NAMESPACE + METHOD_NAME;
    /**
     * Arrival radius in metres, compared with the output of Location.distanceBetween; the hint
     * text in controllaPosizione also says 50 m, so the two must change together.
     */
    private static final float RAGGIO = 50;

    private GPSTracker gpsTracker;
    private TextView textDistanza;
    private double latitudine, longitudine;
    /**
     * Set once the user is within RAGGIO; while it is true, controllaPosizione returns without
     * rescheduling. Only the task's no-answer path resets it.
     */
    private boolean arrivato;
    /**
     * Bound to the main looper so controllaPosizione and its TextView updates run on the UI
     * thread, whether the run is posted from onResume or from the background task's runOnUiThread
     * block.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in onPause cancels exactly the check that
     * postDelayed queued.
     */
    private final Runnable controllo = new Runnable() {
        @Override
        public void run() {
            controllaPosizione();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText("CACCIA ALLA TAPPA");
        ((TextView) findViewById(R.id.tappa)).setText(ACache.get(getApplicationContext()).getAsString("descrizioneTappa"));
        textDistanza = (TextView) findViewById(R.id.distanza);

        // Coordinates arrive as strings in the extras and are parsed once; a missing extra throws
        // NullPointerException and a non-numeric one throws NumberFormatException here.
        latitudine = Double.parseDouble(getIntent().getExtras().getString("lat"));
        longitudine = Double.parseDouble(getIntent().getExtras().getString("lng"));
        gpsTracker = new GPSTracker(ARActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the first check immediately on every resume; later checks are scheduled by
        // controllaPosizione itself.
        handler.post(controllo);
    }

    @Override
    protected void onPause() {
        // Cancels the queued check so GPS polling stops while the screen is not in front.
        handler.removeCallbacks(controllo);
        super.onPause();
    }

    /** Compares the newest fix with the stage, then looks again every 2 seconds until arrived. */
    private void controllaPosizione() {
        if (arrivato) {
            return;
        }
        // Without a fix nothing is computed or shown, but the check is still rescheduled below, so
        // polling goes on until a location is available.
        if (gpsTracker.canGetLocation()) {
            float[] metri = new float[1];
            // Writes the metres between the fix and the stage into metri[0].
            Location.distanceBetween(gpsTracker.getLatitude(), gpsTracker.getLongitude(), latitudine, longitudine, metri);
            if (metri[0] <= RAGGIO) {
                arrivato = true;
                textDistanza.setText("Sei arrivato alla tappa: registrazione in corso.");
                // Returns before rescheduling, so no further check runs while the server call is
                // in progress.
                new AsynTaskRegistraTappa().execute();
                return;
            }
            // Whole metres below 1000, otherwise kilometres with one decimal in Italian format:
            // 640.3 gives "640 m" and 2380 gives "2,4 km".
            String distanza = metri[0] < 1000 ? String.format(Locale.ITALY, "%.0f m", metri[0])
                    : String.format(Locale.ITALY, "%.1f km", metri[0] / 1000);
            textDistanza.setText("La tappa è a " + distanza + ": avvicinati a meno di 50 m.");
        }
        // Reached with or without a fix, but not after arrival.
        handler.postDelayed(controllo, 2000);
    }

    /**
     * Sends the registration off the UI thread; doInBackground posts its result itself through
     * runOnUiThread rather than using onPostExecute.
     */
    private class AsynTaskRegistraTappa extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            ACache mCache = ACache.get(getApplicationContext());

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("idTappa", getIntent().getExtras().getString("idTappa"));
            request.addProperty("idAnagrafica", mCache.getAsString("idAnagrafica"));

            // SOAP 1.2 envelope; dotNet is set for the .NET-style parameter serialization the
            // .asmx endpoint expects.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transport = new HttpTransportSE("https://services.example/WS/Turismo/RisultatoTappa.asmx");
            transport.debug = true;
            try {
                // Transport and parse errors are only logged, and execution goes on to read the
                // response either way.
                transport.call(SOAP_ACTION, envelope);
            } catch (HttpResponseException e) {
                Log.e("HTTPLOG", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("IOLOG", e.getMessage());
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.e("XMLLOG", e.getMessage());
                e.printStackTrace();
            }

            String testo = null;
            try {
                SoapObject response = (SoapObject) envelope.getResponse();
                if (response != null) {
                    // A codiceErrore of "0" prefixes the message with "Tappa raggiunta!"; any
                    // other code shows the server's message alone. In both cases testo is
                    // non-null, so arrivato stays true and the loop is not restarted.
                    testo = response.getProperty("codiceErrore").toString().equals("0")
                            ? "Tappa raggiunta! " + response.getProperty("messaggio").toString()
                            : response.getProperty("messaggio").toString();
                }
            } catch (SoapFault e) {
                e.printStackTrace();
            }
            // Final copy so the anonymous Runnable can capture it.
            final String finalTesto = testo;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalTesto != null) {
                        textDistanza.setText(finalTesto);
                    } else {
                        // no answer: try again at the next check
                        textDistanza.setText("Registrazione della tappa non riuscita: nuovo tentativo tra poco.");
                        // Clearing arrivato before reposting lets controllaPosizione measure again
                        // and start a new registration if the user is still in range.
                        arrivato = false;
                        handler.postDelayed(controllo, 2000);
                    }
                }
            });
            return null;
        }
    }
}
