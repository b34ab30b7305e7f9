/*
 * Shows one stop of a route on a map together with its details, using values from the launching
 * intent plus two cached flags. onCreate fills the texts and picks a badge from the cached icona
 * value. It then shows either the result date or the start button depending on haRisultato, sets
 * up the buttons, stores both descriptions in ACache and requests the map. onMapReady places a
 * marker at the intent's coordinates and centres the camera there.
 */
package it.velteno.fmi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import it.velteno.fmi.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.afinal.simplecache.ACache;

public class DettaglioMappaTappaActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Assigned only in onMapReady, so it is null until the map has loaded.
     */
    private GoogleMap mMap;
    private TextView textDescrizione;
    private TextView textDescrizione2;
    private TextView textView2;
    private TextView titolo2;


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Coordinates arrive as strings in the extras latitudine and longitudine and are parsed as
        // floats here; text that is not a number throws NumberFormatException.
        LatLng latLng = new LatLng(Float.parseFloat(getIntent().getExtras().getString("latitudine")), Float.parseFloat(getIntent().getExtras().getString("longitudine")));

        // The marker uses the app's pin icon, and the stop description serves as both its title
        // and its snippet.
        mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher_pin))
                .position(latLng)
                .title(getIntent().getExtras().getString("descrizioneTappa"))
                .snippet(getIntent().getExtras().getString("descrizioneTappa")));

        // Centres on the stop at Maps zoom level 12, where larger numbers zoom in closer.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));

    }
    /**
     * Returns the empty string when inputDate does not match inputFormat. This screen uses it to
     * turn yyyy-MM-dd into dd/MM/yyyy.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){

        Date parsed;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());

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

        setContentView(R.layout.activity_dettaglio_mappa_tappa);
        titolo2 = (TextView)findViewById(R.id.titolo2);
        textView2 = (TextView)findViewById(R.id.textView2);
        textView2.setText(getIntent().getExtras().getString("titolo"));

        ACache mCache = ACache.get(getApplicationContext());
        // Only logs the cached flag; the screen does not change because of it.
        Log.d("ultimaMappa", mCache.getAsString("flagUltimaTappa"));

        // The cached icona value 1, 2 or 3 picks one of three badges; any other value leaves the
        // image's background as it was.
        if (mCache.getAsString("icona").equalsIgnoreCase("1")){
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_regionale);

        }else if (mCache.getAsString("icona").equalsIgnoreCase("2")){
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_completo);

        }else if (mCache.getAsString("icona").equalsIgnoreCase("3")){
            findViewById(R.id.imageView45).setBackgroundResource(R.mipmap.orienteering_internazionale);

        }


        // Only the text true, in any case, counts as a recorded result. That hides the start
        // button and shows the result date in dd/MM/yyyy followed by oraRisultato as given.
        // Otherwise the result block is hidden.
        if (getIntent().getExtras().getString("haRisultato").equalsIgnoreCase("true")) {
            findViewById(R.id.avvia_caccia).setVisibility(View.GONE);
            String date = formateDateFromstring("yyyy-MM-dd", "dd/MM/yyyy", getIntent().getExtras().getString("dataRisultato"));
            titolo2.setText("il "+date+" alle "+getIntent().getExtras().getString("oraRisultato"));
        } else {

            findViewById(R.id.ob_rag).setVisibility(View.GONE);
        }

        // The same coordinates are parsed again as doubles for the navigation link; final lets the
        // click handler capture them.
        final Double latitude = Double.parseDouble(getIntent().getExtras().getString("latitudine"));
        final Double longitude = Double.parseDouble(getIntent().getExtras().getString("longitudine"));

        findViewById(R.id.intorno_a_te).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AroundMeActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.avvia_caccia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the rest of this handler still runs and can
                // read this screen's intent. The AR screen then replaces this one instead of
                // stacking on top of it.
                finish();

                Intent i = new Intent(getApplicationContext(), ARActivity.class);
                i.putExtra("lat", getIntent().getExtras().getString("latitudine"));
                i.putExtra("lng", getIntent().getExtras().getString("longitudine"));
                i.putExtra("idTappa", getIntent().getExtras().getString("idTappa"));
                startActivity(i);
            }
        });

        findViewById(R.id.naviga_verso).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf on a Double always prints a decimal point, so a latitude of 45
                // appears as 45.0 in loc:latitude,longitude. The intent is limited to the Google
                // Maps app.
                String uri = "http://maps.google.com/maps?q=loc:" + String.valueOf(latitude) + "," + String.valueOf(longitude);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.setPackage("com.google.android.apps.maps");
                startActivity(intent);
            }
        });

        textDescrizione = (TextView) findViewById(R.id.descrizione);
        textDescrizione2 = (TextView) findViewById(R.id.descrizione2);
        textDescrizione.setText(getIntent().getExtras().getString("descrizione"));
        textDescrizione2.setText(getIntent().getExtras().getString("descrizioneTappa"));

        // The values are read back from the views, and TextView shows a null as empty text, so a
        // missing extra is stored as an empty string rather than null.
        mCache.put("descrizione",textDescrizione.getText().toString());
        mCache.put("descrizioneTappa",textDescrizione2.getText().toString());



        // getMapAsync calls onMapReady on this activity once the map is ready; the layout must
        // hold a SupportMapFragment with the id map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
