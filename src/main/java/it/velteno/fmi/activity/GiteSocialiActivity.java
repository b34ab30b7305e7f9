/*
 * Lists the social trips of the member's moto club. Each onResume shows a loading dialog and
 * starts AsynTaskGiteSociali, which calls the elencoGiteSociali SOAP method with an auth header
 * from MainApplication and the cached club code. It collects every child of giteSocialiElenco into
 * listaSoapObject and binds them through AdapterGite on the UI thread. Item taps open
 * DettaglioGitaSocialeActivity with the tapped trip's idGitaSociale. The progress field is shared
 * between onResume, onDestroy and the task.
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
import it.velteno.fmi.adapter.AdapterGite;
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

public class GiteSocialiActivity extends AppCompatActivity {

    /**
     * Filled by the background task and read by the adapter and the click listener; a list
     * position is an index into it.
     */
    private ArrayList<SoapObject> listaSoapObject;
    private TextView textLivello;
    private ListView listaGite;
    private ProgressDialog progress;
    private static final String NAMESPACE = "http://soap.example/";
    private static final String METHOD_NAME = "elencoGiteSociali";

    private static final String SOAP_ACTION = "http://soap.example/elencoGiteSociali";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gite_sociali);
        listaGite = (ListView)findViewById(R.id.listagite);

        this.findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });



    }


    @Override
    public void onResume()
    {
        // Runs on every resume, including on return from the detail screen, so the list is fetched
        // again each time.
        super.onResume();
        if (progress != null) {
            progress.dismiss(); // a load still running from the last resume: its dialog goes before the new one
        }
        progress = ProgressDialog.show(GiteSocialiActivity.this,"","Loading.",true);

        AsynTaskGiteSociali a = new AsynTaskGiteSociali();
        a.execute();

    }

    @Override
    protected void onDestroy() {
        // the task may dismiss it later, when this window is gone: closed here, while it is still attached
        if (progress != null) {
            progress.dismiss();
        }
        super.onDestroy();
    }


    private class AsynTaskGiteSociali extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... voids) {

            ACache aCache = ACache.get(getApplicationContext());



            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            MainApplication application = new MainApplication();
            // The authentication header MainApplication builds for this namespace becomes the only
            // outgoing SOAP header element.
            Element auth_header = application.buildAuthHeader(NAMESPACE);
            envelope.headerOut = new Element[]{auth_header};
            envelope.implicitTypes = true;

            envelope.dotNet = true;

            //Crea il SoapObject passandogli i NAMESPACE e il nome del METHOD da chimare
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);



            request.addProperty("codiceMotoclub", aCache.getAsString("codiceMotoClub"));
            request.addProperty("soloGiteInCorso", false);
            // setOutputSoapObject just below sets bodyOut as well, so the request is the body
            // either way.
            envelope.bodyOut = request;



            envelope.setOutputSoapObject(request);
            HttpTransportSE httpTransport = new HttpTransportSE("https://soap.example/ws/turismo/gitesocialielenco.asmx");
            httpTransport.debug = true;

            // Transport and parse errors are only logged; the null-response check below handles a
            // call that produced nothing.
            try {
                httpTransport.call(SOAP_ACTION, envelope);
            }catch (HttpResponseException r) {
                Log.e("HTTPLOG",r.getMessage());
                r.printStackTrace();


            }catch (IOException ex)
            {
                Log.e("IOLOG",ex.getMessage());
                ex.printStackTrace();
            }
            catch (XmlPullParserException ex1)
            {
                Log.e("XMLLOG",ex1.getMessage());
                ex1.printStackTrace();
            }
            try
            {
                SoapObject result = (SoapObject) envelope.getResponse();
                // no response (network error): nothing to show
                if (result == null) {
                    progress.dismiss();
                    return null;
                }
                Log.d("result", result.toString());
                // A fresh list for each load, so entries from an earlier resume are not kept; when
                // giteSocialiElenco is absent it stays empty and the adapter gets no rows.
                listaSoapObject = new ArrayList<SoapObject>();
                listaSoapObject.clear();
                if (result.hasProperty("giteSocialiElenco"))
                {

                    SoapObject o = (SoapObject)result.getProperty("giteSocialiElenco");
                    // Each child of giteSocialiElenco is one trip and is cast to SoapObject.
                    for(int i=0; i < o.getPropertyCount();i++)
                    {

                        SoapObject object = (SoapObject) o.getProperty(i);
                        listaSoapObject.add(object);

                    }


                }

            }
            catch (SoapFault e) {
                e.printStackTrace();
            }

            progress.dismiss();
            // The adapter is built on the UI thread from the list just filled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdapterGite adpater = new AdapterGite(GiteSocialiActivity.this,listaSoapObject);
                    listaGite.setAdapter(adpater);
                }
            });


            // The listener is set once the list has been loaded; each tap reads listaSoapObject at
            // the tapped position and sends its idGitaSociale as a string extra.
            listaGite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    SoapObject ob = listaSoapObject.get(i);
                    Intent intent = new Intent(GiteSocialiActivity.this, DettaglioGitaSocialeActivity.class);
                    intent.putExtra("idGitaSociale",ob.getProperty("idGitaSociale").toString());
                    startActivity(intent);
                }
            });


            return null;
        }
    }
}
