/*
 * Lists the orienteering events for one level and opens the detail screen for the chosen event.
 * onCreate only sets the layout, and each onResume binds the views, sets the icon from the cached
 * code and the title from the idLivello extra, then shows a dialog and starts AsynTaskMacroEventi.
 * The task calls elencoOrienteering with the level, the cached idAnagrafica and a true
 * soloCacceInCorso flag. It collects the children of "elencoOrienteering" into listaSoapObject and
 * shows the user's level. A tap caches the event's start and end dates, which the detail screen
 * reads for its header, and passes the event's code, year and texts as extras.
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

import com.medialablk.easytoast.EasyToast;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterMacroCatOrient;

import java.io.IOException;
import java.util.ArrayList;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class elencoOrienteeringActivity  extends AppCompatActivity {

    private ListView listaMacro;
    /**
     * Rebuilt on every load on the background thread; position i in this list is both the adapter
     * row and the index the click listener reads.
     */
    private ArrayList<SoapObject> listaSoapObject;
    private ProgressDialog progress;
    private TextView textLivello,textView2;
    private static final String NAMESPACE = "http://services.example/";
    private static final String SOAP_ACTION = NAMESPACE + "elencoOrienteering";
    private static final String METHOD_NAME = "elencoOrienteering";
    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up on each resume rather than in onCreate; the layout is already set by
        // then because onCreate runs first.
        textLivello = (TextView)findViewById(R.id.livello);

        ACache mCache = ACache.get(getApplicationContext());
        if(mCache.getAsString("icona").equalsIgnoreCase("1"))
        {
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_regionale);
        }
        else
        if(mCache.getAsString("icona").equalsIgnoreCase("2"))
        {
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_completo);
        }
        else
        if(mCache.getAsString("icona").equalsIgnoreCase("3"))
        {
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_internazionale);
        }
        listaMacro = (ListView)findViewById(R.id.listamacro);
        textView2 = (TextView)findViewById(R.id.textView2);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Three independent checks: an idLivello other than "1", "2" or "3" keeps the layout's
        // text. This title goes out as "titolo" at the tap.
        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("1")) {
            textView2.setText("ORIENTEERING REGIONALE");
        }
        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("2")) {
            textView2.setText("ORIENTEERING NAZIONALE");
        }
        if(getIntent().getExtras().getString("idLivello").equalsIgnoreCase("3")) {
            textView2.setText("ORIENTEERING INTERNAZIONALE");
        }
        progress = ProgressDialog.show(this, "", "Loading.", true);
        new AsynTaskMacroEventi().execute();

    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_eventi_tipologia_orien);


    }

    private class AsynTaskMacroEventi extends AsyncTask<Void, Void, Void>  {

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
        protected Void doInBackground(Void... voids) {

            ACache mCache = ACache.get(getApplicationContext());

            Log.d("idlivello",getIntent().getExtras().getString("idLivello"));

            Log.d("idAnagrafica",mCache.getAsString("idAnagrafica"));
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("idLivello", getIntent().getExtras().getString("idLivello"));
            request.addProperty("idAnagrafica", mCache.getAsString("idAnagrafica"));
            // The level and user id are sent as strings; this flag is sent as a boolean, without a
            // type attribute because of implicitTypes.
            request.addProperty("soloCacceInCorso",true);


            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transport = new HttpTransportSE("https://services.example/WS/Turismo/ElencoOrienteering.asmx");
            transport.debug = true;
            try {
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





            try {
                SoapObject result = (SoapObject) envelope.getResponse();
                if (result == null) return servizioNonDisponibile();
                Log.d("result", result.toString());

                // A new list per load keeps repeated resumes from appending duplicate rows.
                listaSoapObject = new ArrayList<SoapObject>();
                listaSoapObject.clear();

                if(result.hasProperty("elencoOrienteering")) {
                    SoapObject resultChilds = (SoapObject) result.getProperty("elencoOrienteering");
                    // the first child is skipped
                    for (int i = 1; i < resultChilds.getPropertyCount(); i++) {
                        SoapObject obj = (SoapObject) resultChilds.getProperty(i);


                        listaSoapObject.add(obj);
                    }
                }


                // The same object also carries livelloAnagrafica; the level label is set only when
                // the list element exists.
                if(result.hasProperty("elencoOrienteering")) {
                    final SoapObject resultChilds = (SoapObject) result.getProperty("elencoOrienteering");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textLivello.setText("LIVELLO " + resultChilds.getProperty("livelloAnagrafica").toString());
                        }
                    });
                }
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
                return servizioNonDisponibile();
            }


            progress.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdapterMacroCatOrient adapter = new AdapterMacroCatOrient(elencoOrienteeringActivity.this, listaSoapObject);
                    listaMacro.setAdapter(adapter);
                }
            });

            listaMacro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    SoapObject itemValore = listaSoapObject.get(i);


                    ACache mCache = ACache.get(getApplicationContext());

                    // The dates are cached raw; the detail screen reformats them from yyyy-MM-dd
                    // and shows an empty date if they don't match.
                    mCache.put("dataInizio",itemValore.getProperty("dataInizio").toString());
                    mCache.put("dataFine",itemValore.getProperty("dataFine").toString());
                    Intent intent = new Intent(elencoOrienteeringActivity.this,dettaglioOrienteeringActivity.class);
                    intent.putExtra("codice",itemValore.getProperty("codiceOrienteering").toString());
                    intent.putExtra("anno",itemValore.getProperty("anno").toString());
                    intent.putExtra("descrizioneOrienteering",itemValore.getProperty("descrizioneOrienteering").toString());
                    intent.putExtra("tipologia",itemValore.getProperty("descrizioneTipologia").toString());
                    intent.putExtra("titolo",textView2.getText().toString());
                    // haRisultato is optional. When dataRisultato is present, oraRisultato is read
                    // as well and both are forwarded.
                    if(itemValore.hasProperty("haRisultato")) {
                        intent.putExtra("haRisultato", itemValore.getProperty("haRisultato").toString());
                    }
                    if(itemValore.hasProperty("dataRisultato")) {
                        intent.putExtra("dataRisultato", itemValore.getProperty("dataRisultato").toString());
                        intent.putExtra("oraRisultato",itemValore.getProperty("oraRisultato").toString());
                    }
                    startActivity(intent);

                }
            });

            return null;
        }
    }
}
