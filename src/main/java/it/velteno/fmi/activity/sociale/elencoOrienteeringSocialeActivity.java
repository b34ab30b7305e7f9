/*
 * Lists the orienteering events of one level and opens the detail screen for the event the user
 * taps. Each onResume sets the badge from the cached "icona" and the title from the "idLivello"
 * extra. It then shows a progress dialog and starts a background SOAP request with that level, the
 * cached "idAnagrafica" and "codiceMotoClub", and "soloCacceInCorso" set to true. The response's
 * "elencoOrienteering" property fills listaSoapObject, which the adapter and the click listener
 * share, and its "livelloAnagrafica" fills the level label. A tap caches the event's start and end
 * dates, which the detail screen reads back, and passes the event's code, year, description and
 * title as extras.
 */
package it.velteno.fmi.activity.sociale;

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
import it.velteno.fmi.adapter.AdapterMacroCatOrient;
import it.velteno.fmi.app.MainApplication;

import java.io.IOException;
import java.util.ArrayList;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class elencoOrienteeringSocialeActivity extends AppCompatActivity {

    private static final String NAMESPACE = "http://ws.sportfed.example/";
    private static final String METHOD_NAME = "elencoOrienteeringNew";
    private static final String SOAP_ACTION = "http://ws.sportfed.example/elencoOrienteeringNew";


    /**
     * Rebuilt on every request. Its index equals the row position used by both the adapter and the
     * click listener.
     */
    private ArrayList<SoapObject> listaSoapObject;

    private ListView listaMacro;
    private ProgressDialog progress;

    private TextView textView2;

    private TextView textLivello;

    @Override
    public void onResume() {
        super.onResume();

        // The views are looked up here because onCreate only sets the layout, so every return to
        // the foreground redoes this setup and fetches the list again.
        textLivello=findViewById(R.id.livello);

        ACache mCache = ACache.get(getApplicationContext());


        // The cached "icona" values "1" to "4" pick the badge. Any other value leaves the layout's
        // own image, whereas the detail screen falls back to the block image.
        if(mCache.getAsString("icona").equalsIgnoreCase("1")) {
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_regionale);

        }
        else if(mCache.getAsString("icona").equalsIgnoreCase("2")){

            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_completo);
        }
        else if(mCache.getAsString("icona").equalsIgnoreCase("3")){

            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_internazionale);
        }
        else if(mCache.getAsString("icona").equalsIgnoreCase("4")){

            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.sociale_block);

        }

        listaMacro = (ListView) findViewById(R.id.listamacro);

        textView2=(TextView) findViewById(R.id.textView2);

        // imageView4 works as a back button.
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The idLivello extra chooses the title (and the level asked of the service); values outside
        // "1" to "4" keep the layout's text.
        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("1")){

            textView2.setText("ORIENTEERING REGIONALE");
        }

        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("2")){

            textView2.setText("ORIENTEERING NAZIONALE");
        }

        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("3")){

            textView2.setText("ORIENTEERING INTERNAZIONALE");
        }

        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("4")){

            textView2.setText("ORIENTEERING SOCIALE");
        }

        progress=ProgressDialog.show(this, "","Loading.", true);

        new AsynTaskMacroEventi().execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. All view wiring and loading happen in onResume.
        setContentView(R.layout.activity_lista_eventi_tipologia_orien);

    }

    /**
     * Runs the SOAP call off the main thread and posts label, adapter and toast updates back with
     * runOnUiThread.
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

            // The level sent to the service is the idLivello extra, the one the title shows.
            soapObjectRequest.addProperty("idLivello", getIntent().getExtras().getString("idLivello"));

            // The member and club codes come from the cache, and the request fails to carry them
            // if they were never stored.
            soapObjectRequest.addProperty("idAnagrafica",mCache.getAsString("idAnagrafica"));
            soapObjectRequest.addProperty("soloCacceInCorso", true);
            soapObjectRequest.addProperty("codiceMotoClub",mCache.getAsString("codiceMotoClub"));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            Element[] header = new Element[1];
            MainApplication application = new MainApplication();
            // The envelope carries exactly one header element, the authentication header built for
            // this namespace.
            header[0] = application.buildAuthHeader(NAMESPACE);
            envelope.headerOut = header;

            envelope.implicitTypes = true;

            envelope.setOutputSoapObject(soapObjectRequest);
            envelope.dotNet = true;

            HttpTransportSE aht = new HttpTransportSE("https://ws.sportfed.example/ws/turismo/ElencoOrienteeringNew.asmx");
            aht.debug = true;

            //callsoap
            try {
                // Transport and parse errors are only logged, and execution goes on. The envelope
                // checks below then decide the outcome.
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
                // Here the response itself is the root, while the detail screen takes the
                // response's first property.
                result = (SoapObject) envelope.getResponse();

                if (result == null) return servizioNonDisponibile();

                Log.d("result",result.toString());

                listaSoapObject = new ArrayList<SoapObject>();

                listaSoapObject.clear();

                if (result.hasProperty("elencoOrienteering")) {
                    SoapObject array = (SoapObject) result
                            .getProperty("elencoOrienteering");
                    // Children are copied from index 1 onward, so index 0 never becomes a row. For
                    // example, a list with 4 children yields 3 rows, taken from indexes 1, 2 and
                    // 3.
                    for (int i = 1; i < array.getPropertyCount(); i++) {
                        listaSoapObject.add((SoapObject) array.getProperty(i));
                    }
                }

                // Looks the same property up again for the level label. If "elencoOrienteering" is
                // absent, the list stays empty and the label keeps its previous text.
                if (result.hasProperty("elencoOrienteering")) {
                    final SoapObject array = (SoapObject) result
                            .getProperty("elencoOrienteering");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the value as "LIVELLO" followed by the livelloAnagrafica text.
                            textLivello.setText("LIVELLO " + array.getProperty("livelloAnagrafica").toString());
                        }
                    });

                }


            } catch (SoapFault e2) {
                e2.printStackTrace();
                // A fault returned by the service closes the dialog and shows the failure toast,
                // the same as an empty response.
                return servizioNonDisponibile();
            }

            progress.dismiss();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    AdapterMacroCatOrient adapterTipoCacce= new AdapterMacroCatOrient(elencoOrienteeringSocialeActivity.this, listaSoapObject);
                    listaMacro.setAdapter(adapterTipoCacce);
                }
            });

            listaMacro.setOnItemClickListener (new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View vw, int position, long id) {

                    // Row position n maps to listaSoapObject element n, which is child n+1 of
                    // "elencoOrienteering" because of the copy offset above.
                    SoapObject objetipologia= listaSoapObject.get(position);

                    ACache mCache = ACache.get(getApplicationContext());

                    // The detail screen reads these cached dates back and reformats them from
                    // yyyy-MM-dd, so they must be stored in that layout.
                    mCache.put("dataInizio", objetipologia.getProperty("dataInizio").toString());
                    mCache.put("dataFine", objetipologia.getProperty("dataFine").toString());


                    Intent intent = new Intent(elencoOrienteeringSocialeActivity.this, dettaglioOrienteeringSocialeActivity.class);
                    // The service's codiceOrienteering and descrizioneTipologia are renamed to the
                    // "codice" and "tipologia" extras. "codice" and "anno" key the detail screen's
                    // request.
                    intent.putExtra("codice",objetipologia.getProperty("codiceOrienteering").toString());
                    intent.putExtra("anno",objetipologia.getProperty("anno").toString());
                    intent.putExtra("descrizioneOrienteering",objetipologia.getProperty("descrizioneOrienteering").toString());
                    intent.putExtra("tipologia",objetipologia.getProperty("descrizioneTipologia").toString());

                    // The level title chosen in onResume goes along as "titolo". The detail screen
                    // puts it in front of the event description.
                    intent.putExtra("titolo",textView2.getText().toString());

                    if(objetipologia.hasProperty("haRisultato")){

                        intent.putExtra("haRisultato",objetipologia.getProperty("haRisultato").toString());

                    }

                    // "oraRisultato" is read only inside this check, so it is expected whenever
                    // "dataRisultato" is present.
                    if(objetipologia.hasProperty("dataRisultato")){

                        intent.putExtra("dataRisultato",objetipologia.getProperty("dataRisultato").toString());
                        intent.putExtra("oraRisultato",objetipologia.getProperty("oraRisultato").toString());
                    }


                    startActivity(intent);

                }

            });

            return null;
        }

    }

}
