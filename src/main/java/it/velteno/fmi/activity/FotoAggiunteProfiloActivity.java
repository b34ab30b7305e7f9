/*
 * Lists, in a grid, the photos added by the member whose card number is cached. onCreate shows the
 * cached user description, then getGallery fetches the list as a JSON array, stores it in jArray
 * and hands it to AdapterFoto. Tapping a cell reads the jArray entry at that position, passes its
 * photo through the static ScreenImageViewActivity.foto field and its coordinates and text as
 * extras, and opens that viewer. jArray is written only by getGallery's callbacks and must stay
 * the same array the adapter shows, since grid positions index into it.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.adapter.AdapterFoto;

import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FotoAggiunteProfiloActivity extends AppCompatActivity {


    private GridView gridV;
    ProgressDialog progress;
    private TextView nome_cognome;
    /**
     * Same array given to the adapter; a grid position is an index into it.
     */
    JSONArray jArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profilo_foto_aggiunte);
        gridV =(GridView)findViewById(R.id.gridview);

        this.findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ACache aCache = ACache.get(this);
        nome_cognome = (TextView)findViewById(R.id.textView3);
        nome_cognome.setText(aCache.getAsString("descrizioneUtente"));

        getGallery(aCache.getAsString("tessera"));


        gridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                Intent it = new Intent(FotoAggiunteProfiloActivity.this, ScreenImageViewActivity.class);
                try {
                    // The photo goes through a static field rather than the Intent, the other
                    // three values as string extras; if a key is missing the exception is printed
                    // and the viewer still starts with whatever was set before it.
                    ScreenImageViewActivity.foto = jArray.getJSONObject(i).getString("foto");
                    it.putExtra("lat",jArray.getJSONObject(i).getString("lat"));
                    it.putExtra("lng",jArray.getJSONObject(i).getString("lng"));
                    it.putExtra("testo",jArray.getJSONObject(i).getString("testo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(it);


            }
        });



    }



    /**
     * The card number is appended to the query string as is; the modal dialog stays up until a
     * response callback dismisses it.
     */
    public  void getGallery(String numero_tessera)
    {


       progress = ProgressDialog.show(FotoAggiunteProfiloActivity.this,"","Caricamento dati in corso.",true);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://app.example/ws_fmi/lista_foto_utente.php?numero_tessera="+numero_tessera, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"


                try {
                    String s = new String(responseBody, "UTF-8");

                    // isJSONValid also accepts a JSON object; then new JSONArray throws and the
                    // catch below closes the dialog without filling the grid.
                    if (isJSONValid(s)) {
                        JSONArray json2 = new JSONArray(s);
                        jArray = json2;
                        AdapterFoto adapterFoto = new AdapterFoto(FotoAggiunteProfiloActivity.this,json2);
                        gridV.setAdapter(adapterFoto);



                    }
                    progress.dismiss();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 404, 403, 408, etc)

                // no body when the request could not reach the server
                if (responseBody == null) {
                    progress.dismiss();
                    return;
                }
                try {
                    String s = new String(responseBody, "UTF-8");

                    // Error responses go through the same handling, so an error body that is a
                    // JSON array is still shown as the gallery.
                    if (isJSONValid(s)) {
                        JSONArray json2 = new JSONArray(s);
                        jArray = json2;
                        AdapterFoto adapterFoto = new AdapterFoto(FotoAggiunteProfiloActivity.this,json2);
                       gridV.setAdapter(adapterFoto);



                    }
                    progress.dismiss();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.dismiss();
                }



            }

            @Override
            public void onRetry(int retryNo) {

            }


        });
    }










    /**
     * Returns true when the text parses as a JSON object or, failing that, as a JSON array; e.g.
     * "[]" fails as an object, passes as an array and gives true, while plain text fails both and
     * gives false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
