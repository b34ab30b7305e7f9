/*
 * Draws a KML route on a Google Map once two independent async steps have both finished: the map
 * callback and the download of the file named by the klm extra. Each completion stores its result
 * and calls disegna, which returns until both mMap and kml are set, so the drawing happens on the
 * second completion in whichever order they arrive. disegna walks the KML with a pull parser,
 * tracking the current tag, the last geometry type and the current placemark's name and
 * description. Each coordinates text becomes a marker for a Point or a blue polyline otherwise,
 * and the camera then centres on the first coordinate found.
 */
package it.velteno.fmi.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.medialablk.easytoast.EasyToast;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Shows a route on the map: downloads the KML at the "klm" extra and draws its LineString path
 * and a marker for each Point placemark (title name, snippet description).
 */
public class MappaKMLActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Null until onMapReady; disegna checks it.
     */
    private GoogleMap mMap;
    /**
     * Raw KML text, null until the download succeeds.
     */
    private String kml;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappa_kml);

        ((TextView) findViewById(R.id.titolo)).setText("Percorso");

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Dismissed on both download success and failure.
        progress = ProgressDialog.show(this, "", "Caricamento percorso in corso.", true);
        AsyncHttpClient myClient = new AsyncHttpClient();
        myClient.get(getIntent().getExtras().getString("klm"), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                progress.dismiss();
                // Decoded with the platform default charset, since none is given.
                kml = new String(responseBody);
                disegna();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progress.dismiss();
                EasyToast.error(getApplicationContext(), "Percorso non disponibile.");
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        disegna();
    }

    /** Draws the KML once both the map and the file are there. */
    private void disegna() {
        // Whichever of the two callbacks comes first returns here; the second one draws.
        if (mMap == null || kml == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(kml));
            // tag is the element whose text is being read and is reset on every end tag, so text
            // after a closing tag is not attributed to it; geometria keeps the last Point or
            // LineString seen.
            String tag = "", geometria = "", nome = null, descrizione = null;
            LatLng primo = null;
            for (int evento = parser.getEventType(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
                if (evento == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // A new placemark clears name and description so a marker never inherits the
                    // previous placemark's.
                    if (tag.equals("Placemark")) {
                        nome = null;
                        descrizione = null;
                    } else if (tag.equals("Point") || tag.equals("LineString")) {
                        geometria = tag;
                    }
                } else if (evento == XmlPullParser.END_TAG) {
                    tag = "";
                } else if (evento == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
                    // Whitespace-only text between tags is skipped by the condition above; the
                    // trimmed text is used below.
                    String testo = parser.getText().trim();
                    // Depth counts open elements, so kml > Document > name has its text at depth
                    // 3, while a placemark's name lies at depth 4 or more.
                    if (tag.equals("name") && parser.getDepth() <= 3) {
                        // kml > Document > name: the route's name
                        ((TextView) findViewById(R.id.titolo)).setText(testo);
                    } else if (tag.equals("name")) {
                        nome = testo;
                    } else if (tag.equals("description")) {
                        descrizione = testo;
                    } else if (tag.equals("coordinates")) {
                        // Each coordinates block becomes its own line; points are split on
                        // whitespace and each is lng,lat[,alt] in KML order, so "9.19,45.46,0"
                        // becomes LatLng(45.46, 9.19).
                        PolylineOptions linea = new PolylineOptions().color(Color.BLUE).width(8);
                        for (String punto : testo.split("\\s+")) {
                            String[] c = punto.split(",");
                            linea.add(new LatLng(Double.parseDouble(c[1]), Double.parseDouble(c[0])));
                        }
                        // Only the document's very first coordinate is kept for the camera.
                        if (primo == null) {
                            primo = linea.getPoints().get(0);
                        }
                        // A Point uses only its first coordinate, as a marker with the name and
                        // description read so far in its placemark.
                        if (geometria.equals("Point")) {
                            mMap.addMarker(new MarkerOptions().position(linea.getPoints().get(0)).title(nome).snippet(descrizione));
                        } else {
                            mMap.addPolyline(linea);
                        }
                    }
                }
            }
            if (primo != null) {
                // Zoom 11 on the first coordinate; with no coordinates the camera stays where it
                // was.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(primo, 11));
            }
        } catch (Exception e) {
            // A parse or number error stops drawing midway; markers and lines already added stay
            // on the map.
            e.printStackTrace();
            EasyToast.error(getApplicationContext(), "Percorso non leggibile.");
        }
    }
}
