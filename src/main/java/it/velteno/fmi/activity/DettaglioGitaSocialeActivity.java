/*
 * Fetches a social trip and its stops from a SOAP service that requires an authentication header.
 * onCreate binds the views, shows a loading dialog and starts a background task. The task sends
 * the trip id from the launching intent and copies each stop object into listaSoapObject. It then
 * sets the description, date range and list adapter on the UI thread. The task dismisses the
 * dialog on each of its exits, and onDestroy dismisses it as well.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.Adaptertappe;
import it.velteno.fmi.app.MainApplication;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class DettaglioGitaSocialeActivity extends AppCompatActivity {
    private static final String NAMESPACE = "http://gestioneweb.federation.example/";
    private static final String METHOD_NAME = "dettaglioGitaSociale";
    /**
     * The action must equal this namespace followed by the method name.
     */
    private static final String SOAP_ACTION = "http://gestioneweb.federation.example/dettaglioGitaSociale";
    private ProgressDialog progress;
    private ListView listatappe;
    private TextView codice_gita;
    private TextView descrizione_gita;
    private TextView data_inzio_gita;
    private TextView data_fine_gita;
    private TextView textLivello;


    /**
     * Filled in doInBackground and handed to the adapter built in the UI runnable; it stays null
     * until a response arrives.
     */
    private ArrayList<SoapObject> listaSoapObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_gita_sociale);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listatappe = (ListView) findViewById(R.id.listaTappe);
        descrizione_gita = (TextView) findViewById(R.id.descrizione_gita);
        data_inzio_gita = (TextView) findViewById(R.id.data_inzio_gita);
        data_fine_gita = (TextView) findViewById(R.id.data_fine_gita);


        // Shown before the task starts. The task dismisses it, or onDestroy if the screen goes first.
        progress = ProgressDialog.show(this, "", "Loading.", true);
        new AsynTaskDettaglioGitaSociale().execute();

    }

    @Override
    protected void onDestroy() {
        // the task may dismiss it later, when this window is gone: closed here, while it is still attached
        progress.dismiss();
        super.onDestroy();
    }

    /**
     * Parses with inputFormat and prints with outputFormat in the default locale. It returns the
     * empty string when the text does not parse, and any text after a matching date is ignored.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {

        Date parsed;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {

        }

        return outputDate;

    }

    /**
     * All network and parsing work runs in doInBackground; views are touched only through
     * runOnUiThread.
     */
    private class AsynTaskDettaglioGitaSociale extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            ACache mCache = ACache.get(getApplicationContext());

            // Create SOAP Envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            // Header di autenticazione richiesto dal servizio
            envelope.headerOut = new Element[1];
            // The single header slot holds the element that MainApplication builds for this
            // namespace.
            envelope.headerOut[0] = new MainApplication().buildAuthHeader(NAMESPACE);

            envelope.implicitTypes = true;
            envelope.dotNet = true;

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
            // The trip id must be present in the launching intent's extras under idGitaSociale.
            Request.addProperty("idGitaSociale", getIntent().getExtras().getString("idGitaSociale"));

            envelope.bodyOut = Request;
            // SetOut object
            envelope.setOutputSoapObject(Request);
            // call service
            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://gestioneweb.federation.example/ws/turismo/gitesocialidettaglio.asmx");
            androidHttpTransport.debug = true;

            // Transport errors are logged and execution carries on to the response read below.
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);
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

            SoapObject response = null;

            try {
                response = (SoapObject) envelope.getResponse();

                // no response (network error): nothing to show
                if (response == null) {
                    progress.dismiss();
                    return null;
                }

                // The response nests the trip under dettaglioGitaSociale and its stops under
                // tappeGitaSociale.
                SoapObject dettaglioGitaSociale = (SoapObject) response.getProperty("dettaglioGitaSociale");

                SoapObject proper = (SoapObject) dettaglioGitaSociale.getProperty("tappeGitaSociale");

                listaSoapObject = new ArrayList<>();
                listaSoapObject.clear();

                Log.d("tappeGitaSociale", proper.toString());

                // Each child of tappeGitaSociale is one stop, copied in order; with zero children
                // the list stays empty.
                for (int i = 0; i < proper.getPropertyCount(); i++) {
                    listaSoapObject.add((SoapObject) proper.getProperty(i));
                }
            } catch (SoapFault e) {
                e.printStackTrace();
                // a fault answer: nothing to show either
                progress.dismiss();
                return null;
            }

            // Fields are read by position: child 0 of the response is the trip, and its properties
            // 0, 1 and 2 are used below.
            final SoapObject result = (SoapObject) response.getProperty(0);

            // The success path dismisses the dialog here, as the two early returns above do.
            progress.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Depends on the service sending description, start date and end date as the
                    // first three properties, in that order.
                    descrizione_gita.setText(result.getProperty(0).toString());

                    String startDate = formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy", result.getProperty(1).toString());
                    String endDate = formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy", result.getProperty(2).toString());

                    // Both dates, already in dd-MM-yyyy form, are joined into one view as "Dal
                    // start al end".
                    data_inzio_gita.setText("Dal " + startDate + " al " + endDate);
                    // The adapter gets the stop list that was filled on the background thread. It
                    // is created here because the ListView may only be changed on the main thread.
                    Adaptertappe adapter_lista = new Adaptertappe(DettaglioGitaSocialeActivity.this, listaSoapObject);
                    listatappe.setAdapter(adapter_lista);

                }
            });

            return null;
        }

    }
}
