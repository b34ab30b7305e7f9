/*
 * Shows one communication passed in the json intent extra as a JSON object string. Its data,
 * titolo and descrizione fill three text views, and its foto URL is loaded into the image view
 * with Picasso.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import it.velteno.fmi.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioComunicazioneActivity extends AppCompatActivity {
    private TextView titolo,descrizione,data;
    private ImageView foto;
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dettaglio_comunicazione);
        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The date text goes to the view with id titolo and the title to the one with id
        // sottotitolo.
        data = (TextView)findViewById(R.id.titolo);
        titolo = (TextView)findViewById(R.id.sottotitolo);
        descrizione = (TextView)findViewById(R.id.descrizione);
        foto = (ImageView) findViewById(R.id.foto);
        // Fields are filled in order, so a missing key keeps the texts set before it and leaves
        // the rest as the layout defines them; the JSONException is only printed.
        try {
            JSONObject jsonObject = new JSONObject(getIntent().getExtras().getString("json"));
            data.setText(jsonObject.getString("data"));
            titolo.setText(jsonObject.getString("titolo"));
            descrizione.setText(jsonObject.getString("descrizione"));
            // Picasso loads the image in the background and sets it on foto when it arrives, after
            // onCreate has returned.
            Picasso.get().load(jsonObject.getString("foto")).into(foto);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
