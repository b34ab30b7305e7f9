/*
 * Shows the member's digital card for the current calendar year. onCreate opens a loading dialog,
 * binds the views and starts AsynTaskPngFmiCard, which calls the tesseraDigitale SOAP method with
 * the cached idAnagrafica and the year. On the UI thread it then fills the text views and starts
 * one DownloadImageTask each for the background, QR code and barcode images. Each
 * DownloadImageTask fetches its URL off the main thread and sets the bitmap on the ImageView it
 * was built with.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.medialablk.easytoast.EasyToast;

import it.velteno.fmi.R;
import it.velteno.fmi.app.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.afinal.simplecache.ACache;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class FMICardActivity extends AppCompatActivity {


    ImageView imgFmiCard;
    ImageView imgCodiceBarra;
    ImageView imgQrcode;

    TextView nome;
    TextView cognome;
    TextView nascita;
    TextView motoclub;
    TextView data_rilascio;
    TextView scad_certificato;
    TextView regione;
    TextView orario;
    TextView numeroTessera;


    ProgressDialog progress;
    /**
     * SOAP_ACTION is NAMESPACE followed by METHOD_NAME; the three must agree with the service for
     * the call to be routed.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME = "tesseraDigitale";
    private static final String SOAP_ACTION = "http://tempuri.org/tesseraDigitale";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fmi_card);
        // The dialog opens before the views are bound and stays until the background task
        // dismisses it.
        progress = ProgressDialog.show(this,"","Loading.",true);
        imgFmiCard = (ImageView) findViewById(R.id.fmicard_image);
        imgCodiceBarra = (ImageView) findViewById(R.id.codice_barra);
        imgQrcode = (ImageView) findViewById(R.id.qrcode);
        nome = (TextView) findViewById(R.id.nome);
        cognome = (TextView) findViewById(R.id.cognome);
        nascita = (TextView) findViewById(R.id.nascita);
        motoclub = (TextView) findViewById(R.id.moto_club);
        data_rilascio = (TextView) findViewById(R.id.data_rilascio);
        scad_certificato = (TextView) findViewById(R.id.scad_certificato);
        regione = (TextView) findViewById(R.id.regione);
        orario = (TextView) findViewById(R.id.orario);
        numeroTessera = (TextView) findViewById(R.id.numeroTessera);
        AsynTaskPngFmiCard a = new AsynTaskPngFmiCard();
        a.execute();
    }



    /**
     * Runs the SOAP call off the main thread and posts every view update back through
     * runOnUiThread.
     */
    private class AsynTaskPngFmiCard extends AsyncTask<Void,Void,Void>
    {


        @Override
        protected Void doInBackground(Void... voids) {
            Calendar cal = Calendar.getInstance();
            // The year is taken from the device clock and sent as its decimal string in the "anno"
            // property.
            int year = cal.get(Calendar.YEAR);
            ACache mCache = ACache.get(getApplicationContext());
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("idAnagrafica", mCache.getAsString("idAnagrafica"));
            request.addProperty("anno", String.valueOf(year));
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            // implicitTypes leaves out xsi:type attributes and dotNet makes ksoap2 encode
            // properties in the style an ASP.NET service expects.
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;


            HttpTransportSE httpTransport = new HttpTransportSE("https://soap.example/ws/Tesseramento/tesseraDigitale.asmx");
            httpTransport.debug = true;
            // Transport and XML parse failures are only logged; execution goes on to the response
            // check below, which decides what to show.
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

            SoapObject result = null;
            SoapObject so;

            try {
                result = (SoapObject) envelope.getResponse();
                // The card data is the first child of the response object; a missing response or a
                // SOAP fault both leave so null.
                so = result == null ? null : (SoapObject) result.getProperty(0);
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
                so = null;
            }


            // Dismissed here so the dialog closes for both outcomes that follow.
            progress.dismiss();
            // Without card data an error toast is posted and the task ends, leaving the views
            // empty.
            if (so == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EasyToast.error(FMICardActivity.this, "Servizio non disponibile, riprova.");
                    }
                });
                return null;
            }
            Log.i("result",result.toString());
          // Copied into a final local so the anonymous Runnable can read it.
          final SoapObject finalResult1 = so;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Log.i("sfondo",""+finalResult1.getProperty("immagineSfondo"));
                    // Each image URL gets its own task, and each task sets only the ImageView
                    // passed to its constructor.
                    DownloadImageTask downloadSfondo = new DownloadImageTask(imgFmiCard);
                    downloadSfondo.execute(finalResult1.getProperty("immagineSfondo").toString());
                    DownloadImageTask downloadQrcode = new DownloadImageTask(imgQrcode);
                    downloadQrcode.execute(finalResult1.getProperty("qrCode").toString());
                    DownloadImageTask downloadBarcode = new DownloadImageTask(imgCodiceBarra);
                    downloadBarcode.execute(finalResult1.getProperty("codiceBarre").toString());

                    cognome.setText(finalResult1.getProperty("cognome").toString());
                    nome.setText(finalResult1.getProperty("nome").toString());
                    // Dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy through
                    // App.formateDateFromstring; the birth date is followed by a space and the
                    // birthplace.
                    nascita.setText(App.formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy", finalResult1.getProperty("dataNascita").toString()) + " "+finalResult1.getProperty("comuneNascita").toString());


                    motoclub.setText(finalResult1.getProperty("motoClub").toString());


                    data_rilascio.setText(App.formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy", finalResult1.getProperty("dataInizioValidita").toString()));

                    // A certificate expiry equal to the fixed placeholder date compared here is
                    // shown as an empty field instead of that date.
                    if(App.formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy", finalResult1.getProperty("dataScadenzaCertificato").toString()).equalsIgnoreCase("01-01-1900"))
                    {
                        scad_certificato.setText("");
                    }
                    else
                    {
                        scad_certificato.setText(App.formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy", finalResult1.getProperty("dataScadenzaCertificato").toString()));
                    }
                    regione.setText(finalResult1.getProperty("regione").toString());

                    // Card number and card type are joined with a slash, e.g. number 123 and type
                    // A give "123/A".
                    String contenuto = finalResult1.getProperty("numeroTessera").toString()+"/"+finalResult1.getProperty("tipoTessera").toString();
                    numeroTessera.setText(contenuto);
                    orario.setText(finalResult1.getProperty("oraInizioValidita").toString());





                }
            });




            return null;
        }
    }

    /**
     * Downloads one image and hands it to the ImageView given at construction.
     */
    private class DownloadImageTask extends  AsyncTask<String,Void,Bitmap>

    {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                // Any failure, including a malformed URL, is logged and yields null, so
                // onPostExecute then clears the image view.
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
