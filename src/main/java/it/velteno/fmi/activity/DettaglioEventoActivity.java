/*
 * Fetches one event's details from a SOAP service and shows them. onCreate binds the views, shows
 * a modal loading dialog and starts a background task. The task sends the event id from the
 * launching intent and the user id from ACache, then dismisses the dialog. On the UI thread it
 * fills the texts and sets up the registration, navigation, rules and programme buttons.
 * formateDateFromstring turns the service's dates into display dates.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import it.velteno.fmi.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class DettaglioEventoActivity extends AppCompatActivity{
    /**
     * The action has to be the namespace followed by the method name, because the service matches
     * calls on it.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME = "dettaglioManifestazione";
    private static final String SOAP_ACTION = "http://tempuri.org/dettaglioManifestazione";

    /**
     * These views are filled only by the runnable the task posts once a response has arrived.
     */
    private TextView codiceManifestazione;
    private TextView descrizioneMotoClubOrganizzatore;
    private TextView denominazioneManifestazione;
    private TextView tipologiaManifestazione;
    private TextView dataManifestazioneDa;
    private TextView dataManifestazioneA;
    private TextView luogoManifestazione;
    private TextView titolo;

    private ImageView iscritto_no;
    private ImageView iscritto_si;
    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_evento);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The four-argument show gives an indeterminate dialog that the user cannot cancel, so it
        // stays up until the task dismisses it.
        progress =  ProgressDialog.show(this, "", "Loading.", true);

        codiceManifestazione = (TextView)findViewById(R.id.codiceManifestazione);
        descrizioneMotoClubOrganizzatore = (TextView)findViewById(R.id.descrizioneMotoClubOrganizzatore);
        denominazioneManifestazione = (TextView)findViewById(R.id.denominazioneManifestazione);
        tipologiaManifestazione = (TextView)findViewById(R.id.tipologiaManifestazione);
        dataManifestazioneDa = (TextView)findViewById(R.id.dataManifestazioneDa);
        dataManifestazioneA = (TextView)findViewById(R.id.dataManifestazioneA);
        luogoManifestazione = (TextView)findViewById(R.id.luogoManifestazione);
        titolo = (TextView)findViewById(R.id.titoloEvento);

        // Only this image is looked up; its picture and click behaviour wait until the
        // registration flag in the response is known.
        iscritto_si = (ImageView) findViewById(R.id.iscritto_si);


        // The SOAP call runs off the main thread; results come back through runOnUiThread, not
        // onPostExecute.
        new AsynTaskDettaglioEvento().execute();
    }

    /**
     * Parses inputDate with inputFormat and prints it with outputFormat, both in the default
     * locale, so a year-month-day value under yyyy-MM-dd comes back as day-month-year under
     * dd-MM-yyyy. DateFormat.parse reads from the start of the string and need not consume all of
     * it, so a trailing time part is ignored.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed;
        // Stays empty when parsing fails, so the caller shows a blank date instead of getting an
        // exception.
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

    private class AsynTaskDettaglioEvento extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // The user id comes from the cache key idAnagrafica, not from the intent.
            ACache mCache = ACache.get(getApplicationContext());

            SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);

            // This screen must be opened with idSportivaCalendario in its extras, since the event
            // id is read from there.
            Request.addProperty("idSportivaCalendario", getIntent().getExtras().getString("idSportivaCalendario"));
            Request.addProperty("idAnagrafica",  mCache.getAsString("idAnagrafica"));

            // SOAP 1.2 is used. Turning dotNet on makes ksoap2 shape the parameters the way
            // ASP.NET services expect, and implicitTypes leaves out the xsi:type attributes.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;

            envelope.setOutputSoapObject(Request);
            envelope.dotNet = true;

            HttpTransportSE androidHttpTransport = new HttpTransportSE("https://gestioneweb.federation.example/WS/Sportiva/DettaglioManifestazione.asmx");
            // With debug on, the transport keeps the raw request and response text.
            androidHttpTransport.debug = true;

            // Transport failures are only logged, not rethrown, so the task goes on to read
            // whatever the envelope holds.
            try
            {
                androidHttpTransport.call(SOAP_ACTION, envelope);
            }
            catch (HttpResponseException e)
            {
                Log.e("HTTPLOG",e.getMessage());
                e.printStackTrace();
            }
            catch (IOException e)
            {
                Log.e("IOLOG",e.getMessage());
                e.printStackTrace();
            }
            catch (XmlPullParserException e)
            {
                Log.e("XMLLOG",e.getMessage());
                e.printStackTrace();
            }

            SoapObject response = null;

            // A SOAP fault is printed and leaves response null, which ends the task at the check
            // below.
            try
            {
                response = (SoapObject) envelope.getResponse();
            }
            catch (SoapFault e)
            {
                e.printStackTrace();
            }

            // Dismissing before the null check closes the dialog on both the empty path and the
            // successful path.
            progress.dismiss();

            // no response (network error or fault): nothing to show
            if (response == null) {
                return null;
            }

            // The first child of the response wraps the event's named fields that are read below.
            final SoapObject result = (SoapObject)response.getProperty(0);

            // Views may only be changed on the main thread, so all binding and listener setup is
            // posted there. result is final so the runnable and its click handlers can capture the
            // same object.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    codiceManifestazione.setText(result.getProperty("codiceManifestazione").toString());
                    descrizioneMotoClubOrganizzatore.setText(result.getProperty("descrizioneMotoClubOrganizzatore").toString());
                    denominazioneManifestazione.setText(result.getProperty("denominazioneManifestazione").toString());
                    tipologiaManifestazione.setText(result.getProperty("tipologiaManifestazione").toString());

                    // Both dates go from yyyy-MM-dd to dd-MM-yyyy. The first view shows the whole
                    // range as "Dal start al end", and the second view shows the end date alone.
                    String startDate = formateDateFromstring("yyyy-MM-dd","dd-MM-yyyy",result.getProperty("dataManifestazioneDa").toString());
                    String endDate = formateDateFromstring("yyyy-MM-dd","dd-MM-yyyy",result.getProperty("dataManifestazioneA").toString());
                    dataManifestazioneDa.setText(" Dal "+startDate+" al "+endDate);
                    dataManifestazioneA.setText(endDate);
                    luogoManifestazione.setText(result.getProperty("luogoManifestazione").toString());
                    titolo.setText(result.getProperty("denominazioneManifestazione").toString());

                    // The registration flag arrives as text. Only False, in any case, counts as
                    // not registered; any other value shows the registered picture.
                    if (result.getProperty("iscritto").toString().equalsIgnoreCase("False")) {
                        iscritto_si.setImageResource(R.mipmap.bottone_iscrizione_x);
                        // Only in the not-registered branch does this code add a listener, which
                        // opens the portal login page in the browser.
                        findViewById(R.id.iscritto_si).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.federation.example/myfmi/myfmilogon.aspx"));
                                startActivity(browserIntent);

                            }
                        });

                    }
                    else {
                        iscritto_si.setImageResource(R.mipmap.bottone_iscrizione_ok);

                    }


                    findViewById(R.id.naviga_verso).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // geo:0,0 with a q parameter asks the map app to search for the place
                            // text instead of a coordinate. Uri.encode stops spaces and commas in
                            // the place name from breaking the URI.
                            Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(result.getProperty("luogoManifestazione").toString()));
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                            // Setting the package sends the intent straight to the Google Maps
                            // app, with no app chooser.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            startActivity(mapIntent);

                        }
                    });


                    findViewById(R.id.regolamento).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // anyType{} is how ksoap2 prints an empty element, so it means no
                            // rules document; any other value is opened as a URL in the browser.
                            if(result.getProperty("regolamentoParticolare").toString().equalsIgnoreCase("anyType{}")){
                                Toast.makeText(getApplicationContext(), "Documento non disponibile.", Toast.LENGTH_SHORT).show();
                            }else{
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getProperty("regolamentoParticolare").toString()));
                                startActivity(browserIntent);
                            }


                        }
                    });

                    findViewById(R.id.programma).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The same empty-element check as above, applied to the programme
                            // document.
                            if(result.getProperty("programmaManifestazione").toString().equalsIgnoreCase("anyType{}")){
                                Toast.makeText(getApplicationContext(), "Documento non disponibile.", Toast.LENGTH_SHORT).show();
                            }else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getProperty("programmaManifestazione").toString()));
                                startActivity(browserIntent);
                            }
                        }
                    });

                }
            });

            return null;
        }

    }
}
