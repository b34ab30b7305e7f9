/*
 * Lets a member whose card was already checked choose a username, email and password, and sends
 * them to a SOAP registration service together with the idAnagrafica and tipologiaUtente extras
 * the screen was started with. onCreate fills the name, username and email from the starting
 * intent and wires the back and register buttons. The register click validates the fields and
 * starts AsynTaskRegistrazione only when they pass. That task builds and sends the request off the
 * main thread, then hands the reply to the UI thread, where a success message closes the screen.
 */
package it.velteno.fmi.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.medialablk.easytoast.EasyToast;

import it.velteno.fmi.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Creates the account of a member whose card was verified by LoginActivity.
 */
public class RegistratiActivity extends AppCompatActivity {

    /**
     * These three must match the service's operation: SOAP_ACTION is NAMESPACE followed by
     * METHOD_NAME.
     */
    private static final String NAMESPACE = "http://portal.example/webservices/";
    private static final String METHOD_NAME = "registrazioneUtente";
    private static final String SOAP_ACTION = "http://portal.example/webservices/registrazioneUtente";

    /**
     * The click check and the background task both read these fields, so the task sends whatever
     * they hold when it runs, not when the button was pressed.
     */
    private EditText username, email, password, ripeti_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrati);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titolo)).setText("Registrazione");
        ((TextView) findViewById(R.id.nome_cognome)).setText(getIntent().getStringExtra("nome") + " " + getIntent().getStringExtra("cognome"));
        username = (EditText) findViewById(R.id.username);
        email = (EditText) findViewById(R.id.email);
        password = (EditText) findViewById(R.id.password);
        ripeti_password = (EditText) findViewById(R.id.ripeti_password);
        // Prefilled from the extras; a missing extra gives null, which a TextView shows as empty
        // text.
        username.setText(getIntent().getStringExtra("username"));
        email.setText(getIntent().getStringExtra("email"));

        findViewById(R.id.registrati).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here and ripeti_password is left out of it, but an
                // empty repeat still fails the equality test below whenever password is filled in.
                if (username.getText().length() == 0 || email.getText().length() == 0 || password.getText().length() == 0) {
                    EasyToast.error(getApplicationContext(), "Dati non compilati.");
                } else if (!password.getText().toString().equals(ripeti_password.getText().toString())) {
                    EasyToast.error(getApplicationContext(), "Le password non coincidono.");
                } else {
                    // A new task is built for each click because an AsyncTask instance can be
                    // executed only once.
                    new AsynTaskRegistrazione().execute();
                }
            }
        });
    }

    private class AsynTaskRegistrazione extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The property names are the service's parameter names; the two ids come straight from
            // the starting intent and the rest from the fields.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("idAnagrafica", getIntent().getStringExtra("idAnagrafica"));
            request.addProperty("tipologiaUtente", getIntent().getStringExtra("tipologiaUtente"));
            request.addProperty("username", username.getText().toString());
            request.addProperty("email", email.getText().toString());
            request.addProperty("password", password.getText().toString());

            // SOAP 1.2 envelope with dotNet set, so parameters are written the way an ASP.NET
            // service expects; implicitTypes leaves out the xsi:type attributes.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transportSE = new HttpTransportSE("https://portal.example/WS/Login/Registrazione.asmx");
            try {
                // HTTP, network and XML errors are only logged, and execution goes on to read the
                // response step below in every case.
                transportSE.call(SOAP_ACTION, envelope);
            } catch (HttpResponseException e) {
                Log.e("HTTPLOG", e.getMessage());
            } catch (IOException e) {
                Log.e("IOLOG", e.getMessage());
            } catch (XmlPullParserException e) {
                Log.e("XMLLOG", e.getMessage());
            }

            try {
                // The cast expects the reply body to be an object with named properties; a SOAP
                // fault is thrown here instead, and the catch below puts nothing on screen.
                final SoapObject response = (SoapObject) envelope.getResponse();
                // Toasts and finish must run on the UI thread, so the result is posted there from
                // the background thread.
                RegistratiActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (response == null) {
                            EasyToast.error(RegistratiActivity.this, "Servizio non disponibile, riprova.");
                        } else if (response.hasProperty("messaggioErrore")) {
                            EasyToast.error(RegistratiActivity.this, response.getPrimitivePropertyAsString("messaggioErrore"));
                        } else {
                            // Only a reply without messaggioErrore closes the screen, going back
                            // to the one that started it.
                            EasyToast.success(RegistratiActivity.this, response.getPrimitivePropertyAsString("messaggio"));
                            finish();
                        }
                    }
                });
            } catch (SoapFault e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
