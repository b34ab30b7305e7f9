/*
 * Shows a form for a motorbike's model, engine, size and plate. It is either read-only for an
 * existing entry passed as JSON in the "json" extra, or editable with a photo picker for a new
 * one. onCreate picks the mode and wires the buttons, and the pick dialog delivers its image to
 * onPickResult, which puts it into imageMoto. The save button reads that ImageView's bitmap back,
 * JPEG-and-Base64 encodes it through getEncoded64ImageStringFromBitmap, and setFotoMoto posts it
 * with the text fields and the cached card number. The screen closes once the server answers with
 * valid JSON, and the progress field is shared between setFotoMoto and its response callbacks.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.medialablk.easytoast.EasyToast;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.app.App;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAddMotoActivity extends AppCompatActivity  implements IPickResult {


    private EditText editModello;
    private EditText editMotore;
    private EditText editDimenioni;
    private EditText editTarga;
    private ImageView imageMoto;
    private ProgressDialog progress;
    private Button btnAddMoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_add_moto);

        imageMoto = (ImageView)findViewById(R.id.fotomoto);
        editModello = (EditText)findViewById(R.id.textView6);
        editMotore = (EditText)findViewById(R.id.textView8);
        editDimenioni = (EditText)findViewById(R.id.textView10);
        editTarga  = (EditText)findViewById(R.id.textView12);

        // The caller must supply a "json" string extra; the literal "#" keeps the blank, editable
        // form, and any other value is parsed as the moto's JSON and shown read-only.
        Bundle b = getIntent().getExtras();
        String s = b.getString("json");
        if(!s.equalsIgnoreCase("#"))
        {

            try{

                JSONObject json = new JSONObject(s);
                // In view mode the save (button3) and photo (button4) buttons are hidden and all
                // four text fields are disabled, so the screen only displays stored values.
                this.findViewById(R.id.button3).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.button4).setVisibility(View.INVISIBLE);
                editModello.setText(json.getString("modello"));
                editMotore.setText(json.getString("motore"));
                editDimenioni.setText(json.getString("dimensioni"));
                editTarga.setText(json.getString("targa"));
                editTarga.setEnabled(false);
                editModello.setEnabled(false);
                editMotore.setEnabled(false);
                editDimenioni.setEnabled(false);

                // The photo arrives as a Base64 string under "foto"; flag 0 is Base64.DEFAULT, and
                // Glide decodes the resulting bytes into the ImageView, showing the launcher icon
                // until it is ready.
                byte[] decodedBytes = Base64.decode(json.getString("foto"),0);
               Glide.with(this).load(decodedBytes).asBitmap().placeholder(R.mipmap.ic_launcher).into(imageMoto);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }





        // The back arrow just closes this screen without saving.
        this.findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        this.findViewById(R.id.button4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A default PickSetup is used; this activity implements IPickResult, where the
                // chosen image arrives.
                PickSetup setup = new PickSetup();





                PickImageDialog.build(setup).show(EditAddMotoActivity.this);

            }
        });


        this.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The card number stored in ACache under "tessera" is sent along to tie the moto
                // to its owner.
                ACache aCache = ACache.get(EditAddMotoActivity.this);

               // The photo is read back from whatever the ImageView currently holds; the cast
               // needs a BitmapDrawable, which is what setImageBitmap in onPickResult leaves
               // there.
               Bitmap bitmap = ((BitmapDrawable) imageMoto.getDrawable()).getBitmap();
               setFotoMoto(aCache.getAsString("tessera"),getEncoded64ImageStringFromBitmap(bitmap));




            }
        });


    }

    @Override
    public void onPickResult(PickResult r) {



        // A successful pick replaces the shown image; on error the library's message is shown as a
        // long toast and the image is left unchanged.
        if (r.getError() == null) {
           this.imageMoto.setImageBitmap(r.getBitmap());

        } else {
            //Handle possible errors
            Toast.makeText(this, r.getError().getMessage(), Toast.LENGTH_LONG).show();
        }




    }



    /**
     * Posts the moto as form parameters: "foto" is the Base64 JPEG, "tessera" the card number, and
     * the other four are read from the text fields at call time. The modal progress dialog stays
     * up until a response callback dismisses it.
     */
    public  void setFotoMoto(String tessera,String image)
    {

        progress = ProgressDialog.show(EditAddMotoActivity.this,"","Inserimento in corso.",true);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("foto",image);
        params.put("tessera",tessera);
        params.put("modello",editModello.getText().toString());
        params.put("motore",editMotore.getText().toString());
        params.put("dimensioni",editDimenioni.getText().toString());
        params.put("targa",editTarga.getText().toString());

        client.post("https://app.example/ws_fmi/caricamento_foto_moto.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The reply is read as UTF-8; only a body that parses as JSON counts as
                    // success, showing a toast and closing the screen, while any other body just
                    // drops the dialog and leaves the form open.
                    String s = new String(responseBody, "UTF-8");
                    App app = new App(getApplicationContext());
                    if(app.isJSONValid(s))
                    {
                        EasyToast.info(getApplicationContext(),"Caricamento dati moto effettuato.");
                        finish();
                    }
                    progress.dismiss();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // no body when the request could not reach the server
                if (responseBody == null) {
                    progress.dismiss();
                    return;
                }
                // On an error status, a body that parses as JSON is reported with an error toast;
                // a non-JSON body only closes the dialog.
                try {
                    String s = new String(responseBody, "UTF-8");
                    App app = new App(getApplicationContext());
                    if(app.isJSONValid(s))
                    {
                        EasyToast.error(getApplicationContext(),"Caricamento dati moto non riuscito.");
                    }
                    progress.dismiss();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }

            }

            // Upload progress is ignored, since the dialog is indeterminate.
            @Override
            public void onProgress(long bytesWritten, long totalSize) {

            }
        });



    }




    // Encode string of image to be sent on server
    public String getEncoded64ImageStringFromBitmap(Bitmap bitmap) {
        // Compresses to JPEG at quality 70 in memory, then Base64-encodes with NO_WRAP so the
        // string has no line breaks inside the single form value.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        byte[] byteFormat = stream.toByteArray();
        // get the base 64 string
        String imgString = com.loopj.android.http.Base64.encodeToString(byteFormat, com.loopj.android.http.Base64.NO_WRAP);

        return imgString;
    }


}
