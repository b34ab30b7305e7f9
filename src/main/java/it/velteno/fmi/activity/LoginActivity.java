/*
 * Runs the app's login screen. It signs a user in through one of two services, stores the returned
 * profile in ACache and then opens HomeActivity. With the utenteFmi switch on, the login button
 * starts AsynTaskLogin, a SOAP call that also sends consent flags and applies a minimum-age check;
 * with it off, ws_login sends an HTTP GET and reads a JSON reply. The registration and
 * credential-recovery dialogs write the card number and tax code into tessera_str and
 * codicefiscale_str, then start SOAP tasks that read those fields on a worker thread. onCreate
 * shows a one-time notice, restores cached credentials and may start the SOAP login without a tap,
 * and the progress field is set just before each login starts and dismissed by that login's result
 * handling.
 */
package it.velteno.fmi.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.medialablk.easytoast.EasyToast;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Holds the spinner of the login in progress. It is assigned on the UI thread right before
     * AsynTaskLogin or ws_login starts and is dismissed from their result paths, so those paths
     * rely on it having been set first.
     */
    ProgressDialog progress;

    //utente fmi switch
    private Switch utenteFmi;

    /**
     * Both login paths read these fields, and AsynTaskLogin reads them from its worker thread.
     * After a successful SOAP login their text is cached as "email" and "password", so onCreate
     * can refill them on the next launch.
     */
    private EditText mEmailView;
    private EditText mPasswordView;

    /**
     * Used by AsynTaskLogin. The SOAP action ends in "login" while the operation element is named
     * loginConsensi, and both are sent exactly as written here.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ACTION = "http://tempuri.org/login";
    private static final String METHOD_NAME = "loginConsensi";

    /**
     * Used only by AsynTaskRecuperoCredenziali, for the request element and the SOAP action
     * header.
     */
    private static final String SOAP_ACTION_RECUPERA_CREDENZIALI = "http://portal.example/recuperoPassword";
    private static final String NAMESPACE_RECUPERA_CREDENZIALI = "http://portal.example/";
    private static final String METHOD_NAME_RECUPERA_CREDENZIALI = "recuperoPassword";

    /**
     * Used only by AsynTaskRegistrati, for the request element and the SOAP action header.
     */
    private static final String SOAP_ACTION_VERIFICA_TESSERA = "http://portal.example/webservices/verificaTessera";
    private static final String NAMESPACE_VERIFICA_TESSERA = "http://portal.example/webservices/";
    private static final String METHOD_NAME_VERIFICA_TESSERA = "verificaTessera";

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Shared between a dialog's positive button and the task it starts. The button writes both on
     * the UI thread and the task reads them later in doInBackground, so a second submission before
     * the first task runs would overwrite the values that task sends.
     */
    private String tessera_str;
    private String codicefiscale_str;

    /**
     * Shows the notice dialog from R.layout.dialog_new. Only the chiudi_alert button stores
     * "alert" = "si" in ACache, and onCreate skips the automatic display once that key exists.
     * Closing the dialog any other way, for example with the back key, leaves it to reappear on
     * the next launch.
     */
    private void alert_dialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_new);
        dialog.setTitle("");
        dialog.findViewById(R.id.chiudi_alert).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                dialog.dismiss();
                ACache mCache = ACache.get(getApplicationContext());
                mCache.put("alert","si");
            }
        });
        dialog.show();
    }
    /**
     * Divides a pixel count by the density factor densityDpi/160 and truncates toward zero. For 5
     * px at 160 dpi the factor is 1 and the result is 5. At 480 dpi the factor is 3, and 5/3 =
     * 1.67 is returned as 1.
     */
    public static int convertPixelsToDp(float px, Context context){
        return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Views are looked up only after setContentView has inflated activity_login; before that,
        // findViewById finds none of them.
        utenteFmi = (Switch) findViewById(R.id.utenteFmi);
        mEmailView = (EditText) findViewById(R.id.editText);
        mPasswordView = (EditText) findViewById(R.id.editText2);

        // Opens the registration dialog, built in code as two EditText fields in a vertical
        // LinearLayout set as the AlertDialog's view. Nothing is sent until the positive button is
        // pressed.
        findViewById(R.id.registrati).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("REGISTRATI");
                builder.setMessage("Se sei Tesserato FMI inserisci il tuo numero di Tessera Federale per la stagione in corso (solo la parte numerica di 8 caratteri: es. 20000001).\n" +
                        "Se sei un Commissario di gara scrivi il numero di tessera preceduto dalla lettera C (es. C00001).\n" +
                        "Se sei un Direttore di gara scrivi il numero di tessera preceduto dalla lettera D (es. D00001)");

                final LinearLayout layout = new LinearLayout(LoginActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // One LayoutParams object is shared by both fields: a raw 40 px left margin and a
                // top margin from convertPixelsToDp(5), e.g. 5 at 160 dpi or 1 at 480 dpi.
                params.setMargins(40, convertPixelsToDp(5, LoginActivity.this), 0, 0);

                final EditText tessera = new EditText(LoginActivity.this);
                tessera.setHint("Inserisci numero di tessera");
                tessera.setLayoutParams(params);
                layout.addView(tessera);

                final EditText codiceFiscale = new EditText(LoginActivity.this);
                codiceFiscale.setHint("Inserisci codice fiscale");
                codiceFiscale.setLayoutParams(params);
                layout.addView(codiceFiscale);

                builder.setView(layout);

                builder.setPositiveButton("Verifica tessera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        tessera_str = tessera.getText().toString();
                        codicefiscale_str = codiceFiscale.getText().toString();
                        // Both fields must be non-empty before AsynTaskRegistrati starts. The
                        // AlertDialog closes on the button press either way, so on empty input the
                        // user sees only the error toast and must reopen the dialog.
                        if (tessera_str.length() > 0 && codicefiscale_str.length() > 0){
                            new AsynTaskRegistrati().execute();
                        } else {
                            EasyToast.error(getApplicationContext(), "Dati non compilati.");
                        }
                    }
                });
                builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // canceled.
                    }
                });
                builder.show();
            }
        });
        // Opens the credential-recovery dialog, laid out like the registration one but with a
        // "Richiedi" button.
        findViewById(R.id.recupera_credenziali).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("RECUPERO CREDENZIALI");
                builder.setMessage("Se sei Tesserato FMI inserisci il tuo numero di Tessera Federale per la stagione in corso (solo la parte numerica di 8 caratteri: es. 20000001).\n" +
                        "Se sei un Commissario di gara scrivi il numero di tessera preceduto dalla lettera C (es. C00001).\n" +
                        "Se sei un Direttore di gara scrivi il numero di tessera preceduto dalla lettera D (es. D00001)");


                final LinearLayout layout = new LinearLayout(LoginActivity.this);
                layout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(40, convertPixelsToDp(5, LoginActivity.this), 0, 0);

                final EditText tessera = new EditText(LoginActivity.this);
                tessera.setHint("Inserisci numero di tessera");
                tessera.setLayoutParams(params);
                layout.addView(tessera);

                final EditText codiceFiscale = new EditText(LoginActivity.this);
                codiceFiscale.setHint("Inserisci codice fiscale");
                codiceFiscale.setLayoutParams(params);
                layout.addView(codiceFiscale);

                builder.setView(layout);

                builder.setPositiveButton("Richiedi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Unlike registration, no emptiness check is made here, so empty strings
                        // go to the recovery service and its reply message is what the user sees.
                        tessera_str = tessera.getText().toString();
                        codicefiscale_str = codiceFiscale.getText().toString();
                        new AsynTaskRecuperoCredenziali().execute();
                    }
                });
                builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // canceled.
                    }
                });
                builder.show();
            }
        });
        // Reopens the notice on demand, whatever the cached "alert" marker holds.
        findViewById(R.id.textView13).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog();
            }
        });
        // The notice shows automatically until its close button has stored the "alert" marker.
        final ACache mCache = ACache.get(getApplicationContext());
        if (mCache.getAsString("alert") == null){
            alert_dialog();
        }
        // Auto-login needs a cached "email" and a "logout" value that is present and not "true"
        // (case ignored). AsynTaskLogin writes "logout" = "false" on success, so after one
        // successful SOAP login later launches sign in again at once. This path starts the SOAP
        // login whatever the switch shows.
        if (mCache.getAsString("email") != null){
            mEmailView.setText(mCache.getAsString("email"));
            mPasswordView.setText(mCache.getAsString("password"));

            if (mCache.getAsString("logout") != null) {
                if (!mCache.getAsString("logout").equalsIgnoreCase("true")){
                    // The spinner is created before the task starts so AsynTaskLogin has one to
                    // dismiss.
                    progress = ProgressDialog.show(LoginActivity.this, "", "Login in corso con MYFMI.", true);
                    new LoginActivity.AsynTaskLogin().execute();
                }
            }
        }
        // The login button needs text in both fields. The switch then picks the SOAP login when
        // checked or the JSON web login when unchecked, each with its own spinner text.
        findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEmailView.getText().length() > 0 && mPasswordView.getText().length() > 0){
                    if (utenteFmi.isChecked()){

                        progress = ProgressDialog.show(LoginActivity.this, "", "Login in corso con MYFMI.", true);
                        new LoginActivity.AsynTaskLogin().execute();

                    } else {
                        progress = ProgressDialog.show(LoginActivity.this, "", "Login in corso.", true);
                        ws_login();
                    }
                } else {
                    EasyToast.error(getApplicationContext(), "Form non compilata.");
                }
            }
        });

    }
    /**
     * Sends email and password as URL-encoded query parameters and reads a JSON object whose
     * "utente" member carries "code", "message" and the profile. A code of "200" (case ignored)
     * caches the profile and opens HomeActivity, and any other code finishes this activity. loopj
     * delivers these callbacks on the thread that made the request, here the UI thread, so the
     * toasts and cache writes need no runOnUiThread.
     */
    public void ws_login(){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://backend.example/ws_fmi/login.php?password="+encode(mPasswordView.getText().toString())+"&email="+encode(mEmailView.getText().toString()), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
                try {
                    // Decodes the body as UTF-8. A missing key throws JSONException, which is only
                    // printed, so the toast and progress.dismiss below are skipped and the spinner
                    // stays open.
                    String str = new String(response, "UTF-8");
                    JSONObject json = new JSONObject(str);
                    if (json.getJSONObject("utente").getString("code").equalsIgnoreCase("200")){
                        final ACache mCache = ACache.get(getApplicationContext());
                        mCache.put("username", json.getJSONObject("utente").getString("nome")+" "+json.getJSONObject("utente").getString("cognome"));
                        mCache.put("descrizioneUtente", json.getJSONObject("utente").getString("nome")+" "+json.getJSONObject("utente").getString("cognome"));
                        // These keys are not read from the reply and are written as empty strings,
                        // replacing any values an earlier SOAP login left.
                        mCache.put("profilo", "");
                        mCache.put("cognome", json.getJSONObject("utente").getString("cognome"));
                        mCache.put("nome", json.getJSONObject("utente").getString("nome"));
                        mCache.put("dataNascita", json.getJSONObject("utente").getString("data_di_nascita"));
                        mCache.put("comuneNascita","");
                        mCache.put("codiceMotoClub", "");
                        // The user's "id" is stored under "tessera", the key the SOAP login fills
                        // with the card number.
                        mCache.put("tessera", json.getJSONObject("utente").getString("id"));
                        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(i);
                    } else {
                        // finish() closes the login screen itself on a rejected login, and the
                        // message toast and spinner dismissal below still run after it.
                        finish();
                    }
                    EasyToast.info(getApplicationContext(), json.getJSONObject("utente").getString("message"));
                    progress.dismiss();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404), with no body when the server could not be reached
                if (errorResponse == null) {
                    progress.dismiss();
                    EasyToast.error(getApplicationContext(), "Servizio non disponibile, riprova.");
                    return;
                }
                try {
                    // A non-2xx reply with a body is handled exactly like onSuccess, so the JSON
                    // "code" decides and not the HTTP status: a body with code "200" still logs
                    // the user in.
                    String str = new String(errorResponse, "UTF-8");

                    JSONObject json = new JSONObject(str);
                    if (json.getJSONObject("utente").getString("code").equalsIgnoreCase("200")){
                        final ACache mCache = ACache.get(getApplicationContext());
                        mCache.put("username", json.getJSONObject("utente").getString("nome")+" "+json.getJSONObject("utente").getString("cognome"));
                        mCache.put("descrizioneUtente", json.getJSONObject("utente").getString("nome")+" "+json.getJSONObject("utente").getString("cognome"));
                        mCache.put("profilo", "");
                        mCache.put("cognome", json.getJSONObject("utente").getString("cognome"));
                        mCache.put("nome", json.getJSONObject("utente").getString("nome"));
                        mCache.put("dataNascita", json.getJSONObject("utente").getString("data_di_nascita"));
                        mCache.put("comuneNascita","");
                        mCache.put("codiceMotoClub", "");
                        mCache.put("tessera", json.getJSONObject("utente").getString("id"));
                        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(i);
                    } else {
                        finish();
                    }
                    EasyToast.info(getApplicationContext(), json.getJSONObject("utente").getString("message"));
                    progress.dismiss();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    /**
     * Returns whether the person is at least 14 years old today. It parses a yyyy-MM-dd string,
     * where any other format throws ParseException to the caller, subtracts the birth year from
     * the current year, then subtracts one more if this year's birthday is still ahead. Example:
     * for someone born in June of year Y-14 and checked in March of year Y, diff = 14, and the
     * birthday moved to year Y falls after now, so diff becomes 13 and the result is false.
     * Checked in July, diff stays 14 and the result is true.
     */
    public boolean controlloDataDiNascita(String dataNascita) throws ParseException {
        Date data = new SimpleDateFormat("yyyy-MM-dd").parse(dataNascita);
        int dataInt = Integer.valueOf(new SimpleDateFormat("yyyy").format(data));
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int diff = year - dataInt;
        Calendar compleanno = Calendar.getInstance();
        compleanno.setTime(data);
        compleanno.set(Calendar.YEAR, year);
        // The moved birthday keeps midnight from the parse while now carries the current time, so
        // on the birthday itself compleanno is before now and the year counts as completed.
        if (compleanno.after(now)){
            diff--; // birthday not reached yet this year
        }
        Log.i("annoNascita",""+dataInt);
        Log.i("anno",""+year);
        Log.i("diff",""+diff);
        // The limit is inclusive, so exactly 14 years passes.
        if  (diff >= 14){
            return true;
        } else {
            return false;
        }
    }
    /**
     * Reports the logged-in card number, full name and the three cached privacy values to the
     * backend with an HTTP GET, each value URL-encoded so that null becomes "null". The reply has
     * no effect on the screen and failures produce no message, so the login flow goes on whatever
     * this call returns.
     */
    public void setLogin(String tessera, String nome_cognome, String privacy1, String privacy2, String privacy3){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://backend.example/ws_fmi/update_user_login.php?n_t="+encode(tessera)+"&username="+encode(nome_cognome)+"&privacy_1="+encode(privacy1)+"&privacy_2="+encode(privacy2)+"&privacy_3="+encode(privacy3), new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started

            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String str = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }
            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }
    // URL-encodes a query parameter value; null becomes "null"
    private static String encode(String value){
        try {
            // URLEncoder applies form encoding, so a space becomes "+" and "@" becomes "%40".
            // UTF-8 is a charset every Java platform must support, so the fallback branch is not
            // reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }
    // tells the user that the service could not be reached or did not answer
    private void servizioNonDisponibile(){
        // Posts the toast to the UI thread, so the SOAP tasks can call it straight from
        // doInBackground.
        runOnUiThread(new Runnable() {
            public void run() {
                EasyToast.error(LoginActivity.this, "Servizio non disponibile, riprova.");
            }
        });
    }
    /**
     * Checks a card number and tax code with the verification service. An answer carrying
     * "messaggioErrore" is shown as a toast, and otherwise the returned identity fields are passed
     * as extras to RegistratiActivity. Nothing is cached here.
     */
    private class AsynTaskRegistrati extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            // Both strings were set from EditText text before execute(), so they are non-null
            // here, though they may be empty.
            Log.d("tessera",tessera_str);
            Log.d("codicefiscale",codicefiscale_str);

            SoapObject request = new SoapObject(NAMESPACE_VERIFICA_TESSERA, METHOD_NAME_VERIFICA_TESSERA);
            request.addProperty("tessera", tessera_str);
            request.addProperty("codiceFiscale", codicefiscale_str);

            // Builds a SOAP 1.2 envelope. implicitTypes leaves out xsi:type attributes on the
            // parameters, and dotNet = true makes ksoap2 write the body in the .NET style it
            // offers.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transportSE = new HttpTransportSE("https://portal.example/WS/Login/VerificaTesseraLogin.asmx");

            // keep request and response dumps for debugging
            transportSE.debug = true;
            // Transport and parse failures are only logged. Control then falls through to
            // envelope.getResponse(), whose result decides whether the user sees anything.
            try {
                transportSE.call(SOAP_ACTION_VERIFICA_TESSERA, envelope);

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
                // getResponse throws SoapFault when the service answered with a fault, and that
                // case is printed only, with no toast.
                final SoapObject response = (SoapObject) envelope.getResponse();
                if (response == null) {
                    servizioNonDisponibile();
                    return null;
                }
                Log.d("response", response.toString());
                Log.d("response", response.toString());
                // doInBackground runs on a worker thread, so the toast and startActivity are
                // posted to the UI thread.
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (response.hasProperty("messaggioErrore")){
                            EasyToast.info(LoginActivity.this, response.getPrimitivePropertyAsString("messaggioErrore"), 25);
                        } else {
                            Intent i  = new Intent(LoginActivity.this, RegistratiActivity.class);
                            // idAnagrafica, tipologiaAnagrafica and username are read with
                            // getPrimitiveProperty(...).toString(), so the reply must carry them.
                            // tipologiaAnagrafica is passed on under the extra name
                            // "tipologiaUtente".
                            i.putExtra("idAnagrafica", response.getPrimitiveProperty("idAnagrafica").toString());
                            i.putExtra("tipologiaUtente", response.getPrimitiveProperty("tipologiaAnagrafica").toString());
                            i.putExtra("username", response.getPrimitiveProperty("username").toString());
                            i.putExtra("email", response.getPrimitivePropertyAsString("email"));
                            i.putExtra("nome", response.getPrimitivePropertyAsString("nome"));
                            i.putExtra("cognome", response.getPrimitivePropertyAsString("cognome"));
                            startActivity(i);
                        }
                    }
                });
            } catch (SoapFault e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Sends the card number and tax code to the recovery service and shows its "messaggio" text as
     * a toast. Unlike registration, the reply is not checked for a "messaggioErrore" field.
     */
    private class AsynTaskRecuperoCredenziali extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            Log.d("tessera",tessera_str);
            Log.d("codicefiscale",codicefiscale_str);

            SoapObject request = new SoapObject(NAMESPACE_RECUPERA_CREDENZIALI, METHOD_NAME_RECUPERA_CREDENZIALI);
            request.addProperty("tessera", tessera_str);
            request.addProperty("codiceFiscale", codicefiscale_str);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transportSE = new HttpTransportSE("https://portal.example/WS/Login/recuperoPassword.asmx");

            // keep request and response dumps for debugging
            transportSE.debug = true;
            try {
                transportSE.call(SOAP_ACTION_RECUPERA_CREDENZIALI, envelope);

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
                final SoapObject response = (SoapObject) envelope.getResponse();
                if (response == null) {
                    servizioNonDisponibile();
                    return null;
                }
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        EasyToast.info(LoginActivity.this, response.getPrimitivePropertyAsString("messaggio"), 15);
                    }
                });
            } catch (SoapFault e) {
                e.printStackTrace();
            }
            return null;
        }
    }
    /**
     * Performs the SOAP login, which also sends the user's three consent values. On codiceErrore
     * "0" it applies the age check, caches credentials and profile, reports the login through
     * setLogin and opens HomeActivity; otherwise it shows the service's message.
     */
    private class AsynTaskLogin extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The consent-update flag comes from default SharedPreferences. It is false only when
            // "privacy1" there equals "1" (case ignored), and true when that key is missing or
            // holds anything else. The consent values themselves are read from ACache below, which
            // is a separate store.
            boolean stato_aggiorna_consensi = false;
            if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("privacy1","").equalsIgnoreCase("1")){
                stato_aggiorna_consensi = true;
            }
            final ACache mCache = ACache.get(getApplicationContext());
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("username", mEmailView.getText().toString());
            request.addProperty("password", mPasswordView.getText().toString());
            request.addProperty("aggiornaConsesi", stato_aggiorna_consensi); // boolean
            request.addProperty("serviziApp", mCache.getAsString("privacy1"));
            request.addProperty("localizzazione", mCache.getAsString("privacy2"));
            request.addProperty("materialePubblicitario", mCache.getAsString("privacy3"));

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);

            Element auth = new Element().createElement(NAMESPACE, "AuthHeader");

            Element et = new Element().createElement(NAMESPACE, "username");
            et.addChild(Node.TEXT, "YOUR_SERVICE_USERNAME");
            auth.addChild(Node.ELEMENT, et);

            et = new Element().createElement(NAMESPACE, "password");
            et.addChild(Node.TEXT, "YOUR_SERVICE_PASSWORD");
            auth.addChild(Node.ELEMENT, et);


            envelope.implicitTypes = true;
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;

            HttpTransportSE transportSE = new HttpTransportSE("https://portal.example/ws/Login/Login.asmx");

            // keep request and response dumps for debugging
            transportSE.debug = true;
            try {
                transportSE.call(SOAP_ACTION, envelope);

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
                final SoapObject response = (SoapObject) envelope.getResponse();
                // The spinner is closed before the reply is checked, so each outcome below starts
                // with it gone. Dialog.dismiss may be called from this worker thread because it
                // hands the work to the dialog's own handler.
                progress.dismiss();
                if (response == null) {
                    servizioNonDisponibile();
                    return null;
                }
                // The operation's result object is the first property of the response, and the
                // fields below are read from it.
                final SoapObject finalResult = (SoapObject)response.getProperty(0);
                Log.i("xml ",response.toString());
                Log.d("xml ",response.toString());
                // "0" in codiceErrore means the login was accepted. Any other value sends
                // messaggioErrore to the user, and nothing is cached.
                if (finalResult.getProperty("codiceErrore").toString().equalsIgnoreCase("0")){
                    // An accepted login of someone under 14 is turned away before anything is
                    // cached, so no auto-login is set up for them.
                    if (controlloDataDiNascita(finalResult.getProperty("dataNascita").toString())){
                        // These three keys are stored without a lifetime and are what onCreate
                        // uses to refill the form and sign in automatically.
                        mCache.put("email",mEmailView.getText().toString());
                        mCache.put("password",mPasswordView.getText().toString());
                        mCache.put("logout","false");

                        // Each optional field is cached only if the reply has it, with a lifetime
                        // of ACache.TIME_DAY * 200, i.e. 200 days. A field absent now keeps any
                        // value cached by an earlier login.
                        if (finalResult.hasProperty("username")){
                            mCache.put("username", finalResult.getProperty("username").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("descrizioneUtente")){
                            mCache.put("descrizioneUtente", finalResult.getProperty("descrizioneUtente").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("profilo")){
                            mCache.put("profilo", finalResult.getProperty("profilo").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("cognome")){
                            mCache.put("cognome", finalResult.getProperty("cognome").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("nome")){
                            mCache.put("nome", finalResult.getProperty("nome").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("dataNascita")){
                            mCache.put("dataNascita", finalResult.getProperty("dataNascita").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("comuneNascita")){
                            mCache.put("comuneNascita", finalResult.getProperty("comuneNascita").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("motoClub")){
                            mCache.put("motoClub", finalResult.getProperty("motoClub").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("tessera")){
                            mCache.put("tessera", finalResult.getProperty("tessera").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("idAnagrafica")){
                            mCache.put("idAnagrafica", finalResult.getProperty("idAnagrafica").toString(), ACache.TIME_DAY*200);
                        }
                        if (finalResult.hasProperty("utenzaLimitata")){
                            mCache.put("utenzaLimitata", finalResult.getProperty("utenzaLimitata").toString(), ACache.TIME_DAY*200);
                        }
                        // These three are read without a hasProperty check, so the reply must
                        // contain tessera, codiceMotoClub and descrizioneMotoClub. The card number
                        // ends up stored twice, under "tessera" above and "numero_tessera" here.
                        mCache.put("numero_tessera",finalResult.getProperty("tessera").toString(), ACache.TIME_DAY*200);
                        mCache.put("codiceMotoClub", finalResult.getProperty("codiceMotoClub").toString(), ACache.TIME_DAY*200);
                        mCache.put("descrizioneMotoClub", finalResult.getProperty("descrizioneMotoClub").toString(), ACache.TIME_DAY*200);

                        // setLogin is started on the UI thread together with the success toast, so
                        // its loopj callbacks are delivered there. The toast text comes from
                        // messaggioErrore even on this success path.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                EasyToast.success(LoginActivity.this, finalResult.getProperty("messaggioErrore").toString());
                                String nome_cognome = finalResult.getProperty("nome").toString() +" "+finalResult.getProperty("cognome").toString();
                                setLogin(finalResult.getProperty("tessera").toString(), nome_cognome, mCache.getAsString("privacy1"), mCache.getAsString("privacy2"), mCache.getAsString("privacy3"));
                            }
                        });
                        // LoginActivity is not finished here, so going back from HomeActivity
                        // returns to it.
                        Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                        startActivity(i);
                    } else {
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                EasyToast.error(LoginActivity.this, "E' vietato l'utilizzo dell'App ai minori di anni 14");
                            }
                        });
                    }
                } else {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            EasyToast.error(LoginActivity.this, finalResult.getProperty("messaggioErrore").toString());
                        }
                    });

                }
            } catch (SoapFault e) {
                // A SOAP fault skips the dismiss at the top of the try block, so the spinner is
                // closed here before the generic error toast.
                e.printStackTrace();
                progress.dismiss();
                servizioNonDisponibile();
            } catch (ParseException e) {
                // A birth date not in yyyy-MM-dd form ends here. The spinner was already
                // dismissed, and no credentials have been cached.
                e.printStackTrace();
                servizioNonDisponibile();
            }
            return null;
        }
    }

}
