/*
 * Shows the stages of one orienteering event and opens a map for stages that carry a result.
 * onCreate fills the header from the cached start/end dates and icon code plus the intent's title
 * and description, and onResume shows a blocking dialog and starts AsynTaskMacroEventi. The task
 * sends the event code, the cached idAnagrafica and the year to the dettaglioOrienteering SOAP
 * method, and hands the response's first property to AdapterDettaglioCatOrient. A row tap reads
 * the same object by position, so row i is child i. It expects the list screen to have cached
 * dataInizio and dataFine and passed codice, anno, titolo and descrizioneOrienteering.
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
import it.velteno.fmi.adapter.AdapterDettaglioCatOrient;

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
import org.xmlpull.v1.XmlPullParserException;

public class dettaglioOrienteeringActivity extends AppCompatActivity {

    private ListView listaMacro;
    private ProgressDialog progress;

    private static final String NAMESPACE = "http://services.example/";
    private static final String SOAP_ACTION = NAMESPACE + "elencoOrienteering";
    private static final String METHOD_NAME = "dettaglioOrienteering";

    private TextView descrizione, textView2, descrizione1;

    @Override
    public void onResume() {
        super.onResume();
        progress = ProgressDialog.show(this, "", "Loading.", true);
        new AsynTaskMacroEventi().execute();

    }
    /**
     * Reparses a date string from one pattern into another using the default locale. A
     * ParseException is swallowed and the empty string is returned, so the header then shows a
     * blank date. For example, a value in yyyy-MM-dd form comes back as dd/MM/yyyy.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed = null;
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
        String oldDataInizio = mCache.getAsString("dataInizio");
        String oldDataFine = mCache.getAsString("dataFine");

        String dataInizio = formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", oldDataInizio);
        String dataFine = formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", oldDataFine);
        // The cached icon code selects one of three images; any other code leaves the layout's own
        // background on imageView45.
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

        descrizione = (TextView)findViewById(R.id.descrizione);
        descrizione1 = (TextView)findViewById(R.id.descrizione1);
        // This combined title and description is forwarded unchanged to the map screen as
        // "descrizione" when a stage is tapped.
        descrizione1.setText(getIntent().getExtras().getString("titolo")+ " " + getIntent().getExtras().getString("descrizioneOrienteering"));
        descrizione.setText("Data inizio : " + dataInizio + "\n" + "Data fine : " + dataFine +"\n" ) ;
        textView2 = (TextView)findViewById(R.id.textView2);
        textView2.setText("ORIENTEERING");

        listaMacro = (ListView)findViewById(R.id.listamacro);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



    }

    /**
     * Runs the SOAP call off the UI thread, then posts the adapter setup back to the UI thread; it
     * is started afresh on every onResume.
     */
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

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

            // Parameter names must match the service's operation: codice and anno come from the
            // launching intent, idAnagrafica from the cache.
            request.addProperty("codice",getIntent().getExtras().getString("codice"));
            request.addProperty("idAnagrafica", mCache.getAsString("idAnagrafica"));
            request.addProperty("anno",getIntent().getExtras().getString("anno"));

            // SOAP 1.2 envelope; implicitTypes omits xsi:type attributes and dotNet makes ksoap2
            // namespace-qualify the parameters, as .NET asmx services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transport = new HttpTransportSE("https://services.example/WS/Turismo/dettaglioOrienteering.asmx");
            transport.debug = true;
            // Transport errors are only logged, and execution still reaches getResponse below; a
            // null response there goes through servizioNonDisponibile.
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



            SoapObject result = null;

            try {
                SoapObject resultData;
                resultData = (SoapObject) envelope.getResponse();
                if (resultData == null) return servizioNonDisponibile();
                // The stage list is the response's first property; each of its children is one
                // row, and the click handler indexes it directly.
                result = (SoapObject) resultData.getProperty(0);
                Log.d("response", result.toString());
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
                return servizioNonDisponibile();
            }


            progress.dismiss();
            // Final copy so the adapter runnable and the click listener can capture the same
            // result object.
            final SoapObject finalResult = result;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdapterDettaglioCatOrient adapter = new AdapterDettaglioCatOrient(dettaglioOrienteeringActivity.this, finalResult);
                    listaMacro.setAdapter(adapter);
                }
            });

            listaMacro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    SoapObject itemValore = (SoapObject)finalResult.getProperty(i);

                    String haRisultato = itemValore.getProperty("risultato").toString();

                    // Only stages whose risultato is "1" or "2" react to a tap; any other value
                    // ignores the click.
                    if(haRisultato.equalsIgnoreCase("1") || haRisultato.equalsIgnoreCase("2"))
                    {
                        ACache mCache = ACache.get(getApplicationContext());

                        // Marks whether the tapped stage is the last child. With 5 stages, tapping
                        // position 4 stores "S" and positions 0 to 3 store "N".
                        if(i == finalResult.getPropertyCount()-1)
                            mCache.put("flagUltimaTappa", "S");
                        else
                            mCache.put("flagUltimaTappa", "N");
                        Intent intent = new Intent(dettaglioOrienteeringActivity.this,DettaglioMappaTappaActivity.class);
                        intent.putExtra("latitudine",itemValore.getProperty("latitudine").toString());
                        intent.putExtra("longitudine",itemValore.getProperty("longitudine").toString());
                        intent.putExtra("idTappa",itemValore.getProperty("idTappa").toString());
                        intent.putExtra("descrizioneTappa",itemValore.getProperty("descrizioneTappa").toString());
                        intent.putExtra("haRisultato",itemValore.getProperty("haRisultato").toString());
                        intent.putExtra("titolo",textView2.getText().toString());
                        intent.putExtra("descrizione",descrizione1.getText().toString());
                        // dataRisultato and oraRisultato are optional in the response and are
                        // forwarded only when present.
                        if(itemValore.hasProperty("dataRisultato")) {
                            intent.putExtra("dataRisultato", itemValore.getProperty("dataRisultato").toString());
                        }
                        if(itemValore.hasProperty("oraRisultato")) {
                            intent.putExtra("oraRisultato", itemValore.getProperty("oraRisultato").toString());
                        }
                        startActivity(intent);
                    }






                }
            });

            return null;
        }
    }
}
