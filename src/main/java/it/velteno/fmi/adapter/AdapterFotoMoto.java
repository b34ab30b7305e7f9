/*
 * Fills one row per element of a JSON array with a photo and two text fields. getView writes the
 * element's "modello" and "motore" strings into text views, decodes its Base64 "foto" string to
 * bytes and passes them to Glide, which shows the launcher icon until the bitmap loads. The
 * constructor keeps the activity for Glide and sets the shared inflater.
 */
package it.velteno.fmi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.velteno.fmi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterFotoMoto extends BaseAdapter {

    private JSONArray json;
    private Activity a;
    /**
     * Static, so the latest constructor call decides which inflater every instance uses.
     */
    private static LayoutInflater inflater=null;
    public AdapterFotoMoto(Activity a, JSONArray json) {
        this.a = a;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.json=json;
    }
    public int getCount() {
        return json.length();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_foto_moto, null);


        ImageView imgprofile = (ImageView) vi.findViewById(R.id.fotomoto);
        TextView txtmodello = (TextView) vi.findViewById(R.id.modello);
        TextView txtmotore = (TextView) vi.findViewById(R.id.motore);

        JSONObject result;
        try {
            result = json.getJSONObject(position);
            // The text is set before the photo is decoded, so a missing "foto" key still leaves
            // the model and engine filled in.
            txtmodello.setText(result.getString("modello"));
            txtmotore.setText(result.getString("motore"));


            // Base64.DEFAULT accepts the standard alphabet with line breaks. Invalid input throws
            // IllegalArgumentException, which this handler does not catch.
            byte[] decodedString = Base64.decode(result.getString("foto"), Base64.DEFAULT);

            // Glide loads off the main thread, and a recycled row shows the placeholder until the
            // new bitmap replaces the old one.
            Glide.with(a).load(decodedString).asBitmap().placeholder(R.mipmap.ic_launcher).into(imgprofile);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return vi;
    }

}
