/*
 * Shows nearby places of one chosen category on a map, around the position reported by GPSTracker.
 * Each category button stores a Places type string in type and restyles every button so only the
 * chosen one looks active. It then asks the map fragment for its map again, which makes onMapReady
 * the single place where a search starts. onMapReady queries the Google Places nearby-search
 * endpoint, and its response handler clears the map, caches the raw results and places one marker
 * per result with a category icon. The shared progress field lets each new search dismiss the
 * previous loading dialog before showing its own.
 */
package it.velteno.fmi.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.velteno.fmi.R;
import it.velteno.fmi.tool.GPSTracker;

import java.io.UnsupportedEncodingException;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundMeActivity extends AppCompatActivity implements OnMapReadyCallback {
    GPSTracker gpsTracker;
    /**
     * The map handed over by the latest onMapReady call; the response handler draws on this field,
     * not on the method parameter.
     */
    private GoogleMap mMap;
    /**
     * Places type sent as the type query parameter and read again in onSuccess to pick the marker
     * icon; it is read when each response arrives, not captured when the request is sent.
     */
    private String type;
    private JSONArray jArrayElement;
    private Button btn1, btn2, btn3, btn4,btnRestaurant,btnOfficina,btnHotel;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_me);

        findViewById(R.id.imageView4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All seven buttons are kept in fields because every click handler resets the backgrounds
        // of all of them, not only its own.
        btn1 = (Button) findViewById(R.id.tabuno);
        btn2 = (Button) findViewById(R.id.tabdue);
        btn3 = (Button) findViewById(R.id.tabtre);
        btn4 = (Button) findViewById(R.id.tabquattro);
        btnOfficina = (Button) findViewById(R.id.officina);
        btnHotel  = (Button) findViewById(R.id.hotel);
        btnRestaurant  = (Button) findViewById(R.id.restaurant);

        // The starting look matches the default category car_repair set below: the workshop button
        // uses its highlighted image and the others their inactive ones.
        btnOfficina.setBackgroundResource(R.mipmap.meccanico);
        btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
        btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
        btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
        btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
        btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
        btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);

        // Latitude and longitude are read from this tracker each time onMapReady builds a search
        // URL, so every search uses the position known at that moment.
        gpsTracker = new GPSTracker(AroundMeActivity.this);

        gpsTracker.canGetLocation();

        // The map is requested in both branches, so the first search starts whether or not the
        // location permissions are already granted; requestPermissions only shows the system
        // prompt and does not wait for the answer.
        if (ContextCompat.checkSelfPermission(AroundMeActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(AroundMeActivity.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(AroundMeActivity.this);
        } else {
            ActivityCompat.requestPermissions(this,new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},0);
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(AroundMeActivity.this);

        }

        // Default category for the first search; each button below overwrites it before asking for
        // the map again.
        type = "car_repair";

        // Every handler follows the same three steps: set type, give one button its active image
        // and the rest their inactive ones, then call getMapAsync so onMapReady runs a new search.
        // A new category needs a reset line for its button in every other handler as well.
        findViewById(R.id.officina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "car_repair";
                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico);
                btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });

        findViewById(R.id.hotel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "lodging";
                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico_no_line);
                btnHotel.setBackgroundResource(R.mipmap.hotel);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });

        findViewById(R.id.tabuno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "cafe";
                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_on);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico_no_line);
                btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });

        findViewById(R.id.restaurant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "restaurant";
                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico_no_line);
                btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant_line);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });

        findViewById(R.id.tabdue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "shopping_mall";
                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_on);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico_no_line);
                btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });

        findViewById(R.id.tabtre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "museum";

                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_on);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_off);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico_no_line);
                btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });

        findViewById(R.id.tabquattro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "gas_station";
                btn1.setBackgroundResource(R.mipmap.intorno_a_te_bar_off);
                btn2.setBackgroundResource(R.mipmap.intorno_a_te_supermercati_off);
                btn3.setBackgroundResource(R.mipmap.intorno_a_te_musei_off);
                btn4.setBackgroundResource(R.mipmap.intorno_a_te_benzinaio_on);
                btnOfficina.setBackgroundResource(R.mipmap.meccanico_no_line);
                btnHotel.setBackgroundResource(R.mipmap.hotel_no_line);
                btnRestaurant.setBackgroundResource(R.mipmap.icone_restaurant);
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(AroundMeActivity.this);
            }
        });
    }

    /**
     * Runs once per getMapAsync call, that is once at start and once per category click. Each run
     * sends its own request without cancelling an earlier one, so the response that arrives last
     * decides which markers are shown.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // This dialog is closed in onSuccess after the markers are placed (or when the answer cannot
        // be read), in onFailure, or here when the next search starts before the answer.
        if (progress != null) progress.dismiss();
        // Indeterminate dialog with an empty title; this four-argument show makes it
        // non-cancelable, so it stays until one of the dismiss calls runs.
        progress = ProgressDialog.show(AroundMeActivity.this, "",
                "Caricamento in corso.", true);
        mMap = googleMap;
        // A new client per search; its handler callbacks run on the thread that created it, here
        // the main thread, so they can touch the map and the dialog directly.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Nearby search within 5000 metres of the current position, limited to one Places type,
        // for example location=41.9,12.5&radius=5000&type=cafe.
        asyncHttpClient.get("https://maps.googleapis.com/maps/api/place/nearbysearch/json?location=" + gpsTracker.getLatitude() + "," + gpsTracker.getLongitude() + "&radius=5000&type=" + type + "&key=YOUR_API_KEY", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onRetry(int retryNo) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = null;
                try {
                    responseString = new String(
                            responseBody,
                            "UTF-8");
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Markers of the previous category are removed only after a parsable answer
                    // arrives, so a failed request leaves the old markers on screen.
                    mMap.clear();
                    ACache mCache = ACache.get(getApplicationContext());
                    // The raw results array is stored under json_ar in ACache, replacing what the
                    // previous search stored; if results is missing, a JSONException is thrown
                    // here with the map already cleared.
                    mCache.put("json_ar", jsonObject.getJSONArray("results").toString());
                    // Icon chosen by category; ic_launcher stays as the icon for any type not
                    // listed below.
                    int location_on = R.mipmap.ic_launcher;
                    if (type == "cafe") {
                        location_on = R.mipmap.cafe_icon;
                    }
                    if (type == "shopping_mall") {
                        location_on = R.mipmap.shopping_icon;
                    }
                    if (type == "museum") {
                        location_on = R.mipmap.museum_icon;
                    }
                    if (type == "gas_station") {
                        location_on = R.mipmap.gas_station_icon;
                    }
                    if (type == "lodging") {
                        location_on = R.mipmap.lodging_icon;
                    }
                    if (type == "car_repair") {
                        location_on = R.mipmap.car_repair;
                    }
                    if (type == "restaurant") {
                        location_on = R.mipmap.restaurant_71;
                    }
                    // Each entry needs geometry.location.lat and lng, name and vicinity; if one is
                    // missing, the JSONException ends the loop and the markers placed so far stay
                    // on the map.
                    for (int i = 0; i < jsonObject.getJSONArray("results").length(); i++) {
                        JSONObject data = jsonObject.getJSONArray("results").getJSONObject(i);
                        LatLng position = new LatLng(data.getJSONObject("geometry").getJSONObject("location").getDouble("lat"), data.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                        mMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromResource(location_on))
                                .position(position)
                                .title(data.getString("name"))
                                .snippet(data.getString("vicinity")));
                        // The camera jumps to each marker in turn at zoom 12 and ends on the last
                        // result; with an empty results array no marker is added and the camera
                        // does not move.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12));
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
                // HTTP errors and network failures only close the dialog, and the map keeps its
                // current markers.
                progress.dismiss();
            }
        });

    }
}
