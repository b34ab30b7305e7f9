/*
 * Shows one orienteering event and its list of stages. onCreate fills the header from the cached
 * "dataInizio", "dataFine" and "icona" values and from the "titolo" and "descrizioneOrienteering"
 * extras. Each onResume shows a progress dialog and starts a background SOAP request built from
 * the "codice" and "anno" extras and the cached "idAnagrafica". The first property of the response
 * becomes the list's data, one row per child. Tapping a row whose "risultato" is "1" or "2"
 * records in the cache whether it is the last stage, then opens the map detail screen with that
 * stage's fields.
 */
package it.velteno.fmi.activity.sociale;

import android.annotation.SuppressLint;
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

import com.medialablk.easytoast.EasyToast;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterDettaglioCatOrient;
import it.velteno.fmi.app.MainApplication;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class dettaglioOrienteeringSocialeActivity extends AppCompatActivity {

    private static final String NAMESPACE = "http://ws.sportfed.example/";
    private static final String METHOD_NAME = "dettaglioOrienteering";
    private static final String SOAP_ACTION = "http://ws.sportfed.example/elencoOrienteering";

    private ListView listaMacro;
    private ProgressDialog progress;
    private TextView textView2;
    private TextView descrizione;

    private TextView descrizione1;

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is shown on every resume. The task closes it on success, and
        // servizioNonDisponibile closes it on failure.
        progress = ProgressDialog.show(this, "","Loading.", true);

        new AsynTaskMacroEventi().execute();
    }

    @SuppressLint("SimpleDateFormat")
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
        // The result stays empty when parsing fails, because the ParseException is swallowed, so a
        // bad date shows as blank text.
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());

        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);

        } catch (ParseException e) {

        }

        return outputDate;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_eventi_tipologia_orien_item);

        ACache mCache = ACache.get(getApplicationContext());

        // These dates are put in the cache by the list screen when one of its rows is tapped. They
        // must be in the yyyy-MM-dd layout, or they show as empty.
        String dataInizio = formateDateFromstring("yyyy-MM-dd","dd/MM/yyyy",mCache.getAsString("dataInizio"));
        String dataFine = formateDateFromstring("yyyy-MM-dd","dd/MM/yyyy",mCache.getAsString("dataFine"));

        // The badge is chosen by the cached "icona": "1", "2" and "3" pick three orienteering
        // images, and any other value falls back to the block image. The value must be present,
        // since equalsIgnoreCase is called on it.
        if(mCache.getAsString("icona").equalsIgnoreCase("1")) {
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_regionale);
        }
        else if(mCache.getAsString("icona").equalsIgnoreCase("2")){
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_completo);
        }
        else if(mCache.getAsString("icona").equalsIgnoreCase("3")){
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_internazionale);
        }
        else{
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.sociale_block);
        }

        descrizione = findViewById(R.id.descrizione);

        descrizione1 = findViewById(R.id.descrizione1);

        // Joins the title and description extras with a space. This text is later forwarded as the
        // "descrizione" extra when a stage is opened.
        descrizione1.setText(getIntent().getExtras().getString("titolo") + " " +  getIntent().getExtras().getString("descrizioneOrienteering"));

        descrizione.setText("Data inizio : " + dataInizio + "\n" + "Data fine : " + dataFine + "\n");

        textView2 = findViewById(R.id.textView2);
        // This fixed title is also forwarded as the "titolo" extra to the stage screen.
        textView2.setText("ORIENTEERING");

        listaMacro = findViewById(R.id.listamacro);

        // imageView4 works as a back button and closes this screen.
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Runs the SOAP call on a worker thread and hands adapter and toast work to the main thread
     * through runOnUiThread. It returns nothing, so no onPostExecute step follows.
     */
    private class AsynTaskMacroEventi extends AsyncTask<Void, Void, Void> {

        /** Closes the dialog and tells the user that the service did not answer. */
        private Void servizioNonDisponibile() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.dismiss();
                    EasyToast.error(getApplicationContext(), "Servizio non disponibile, riprova.");
                }
            });
            return null;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ACache mCache = ACache.get(getApplicationContext());

            SoapObject soapObjectRequest;

            soapObjectRequest = new SoapObject(NAMESPACE, METHOD_NAME);

            // The event is identified by the "codice" and "anno" extras passed in by the list
            // screen. The user is identified by the cached "idAnagrafica".
            soapObjectRequest.addProperty("codice", getIntent().getExtras().getString("codice"));
            soapObjectRequest.addProperty("idAnagrafica", mCache.getAsString("idAnagrafica"));
            soapObjectRequest.addProperty("anno", getIntent().getExtras().getString("anno"));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            Element[] header = new Element[1];
            // The envelope carries exactly one header element, the authentication header built for
            // this namespace.
            MainApplication application = new MainApplication();
            header[0] = application.buildAuthHeader(NAMESPACE);
            envelope.headerOut = header;

            envelope.implicitTypes = true;

            envelope.setOutputSoapObject(soapObjectRequest);
            envelope.dotNet = true;

            HttpTransportSE aht = new HttpTransportSE("https://ws.sportfed.example/ws/turismo/dettaglioorienteering.asmx");
            aht.debug = true;

            //callsoap
            try {
                // Transport and parse errors are only logged, and execution goes on. The envelope
                // checks below then decide between showing the list and the failure toast.
                aht.call(SOAP_ACTION, envelope);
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

            SoapObject result = null;

            try {
                SoapObject response = (SoapObject) envelope.getResponse();

                if (response == null) return servizioNonDisponibile();

                // The stages are the children of the response's first property. Both the adapter
                // and the click listener index into this object.
                result = (SoapObject) response.getProperty(0);

                Log.d("response",result.toString());

            } catch (SoapFault e2) {
                e2.printStackTrace();
                return servizioNonDisponibile();
            }

            progress.dismiss();

            // A final copy is needed so the anonymous Runnable and listener can capture the
            // result.
            final SoapObject finalResult = result;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AdapterDettaglioCatOrient adapterTipoCacce= new AdapterDettaglioCatOrient(dettaglioOrienteeringSocialeActivity.this, finalResult);
                    listaMacro.setAdapter(adapterTipoCacce);
                }
            });

            listaMacro.setOnItemClickListener (new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View vw, int position, long id) {

                    // The row position indexes the result's children directly, so rows must keep
                    // the same order as the service returned them.
                    SoapObject objetipologia= ((SoapObject) finalResult.getProperty(position));

                    String hasrisultato=objetipologia.getProperty("risultato").toString();

                    // Only stages whose "risultato" is "1" or "2" react to a tap. Any other value
                    // ignores the tap.
                    if(hasrisultato.equalsIgnoreCase("1") || hasrisultato.equalsIgnoreCase("2")) {

                        ACache mCache = ACache.get(getApplicationContext());

                        // With five stages, position 4 is the last one and stores "S". Positions 0
                        // to 3 store "N".
                        if(position==finalResult.getPropertyCount()-1){

                            mCache.put("flagUltimaTappa", "S");

                        }else{

                            mCache.put("flagUltimaTappa", "N");

                        }

                        Intent intent = new Intent(dettaglioOrienteeringSocialeActivity.this, it.velteno.fmi.activity.DettaglioMappaTappaActivity.class);
                        // The latitude, longitude, id, description and "haRisultato" properties
                        // are read without a presence check. By contrast, "dataRisultato" and
                        // "oraRisultato" are forwarded only when the stage has them.
                        intent.putExtra("latitudine", objetipologia.getProperty("latitudine").toString());
                        intent.putExtra("longitudine", objetipologia.getProperty("longitudine").toString());
                        intent.putExtra("idTappa", objetipologia.getProperty("idTappa").toString());
                        intent.putExtra("descrizioneTappa", objetipologia.getProperty("descrizioneTappa").toString());

                        intent.putExtra("haRisultato", objetipologia.getProperty("haRisultato").toString());

                        intent.putExtra("titolo", textView2.getText().toString());
                        intent.putExtra("descrizione", descrizione1.getText().toString());

                        if(objetipologia.hasProperty("dataRisultato")){

                            intent.putExtra("dataRisultato", objetipologia.getProperty("dataRisultato").toString());

                        }

                        if(objetipologia.hasProperty("oraRisultato")){

                            intent.putExtra("oraRisultato", objetipologia.getProperty("oraRisultato").toString());

                        }

                        startActivity(intent);

                    }

                }

            });

            return null;
        }

    }

}
