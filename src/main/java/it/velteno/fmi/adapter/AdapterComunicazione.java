/*
 * Feeds a list widget from a JSON array, one row per element. Each row shows the element's "data",
 * "titolo" and "link" strings, plus an image that Picasso loads from its "foto" string. The
 * constructor stores the array and sets the class-wide inflater, and getCount and getView then
 * read the array by row position.
 */
package it.velteno.fmi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.velteno.fmi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterComunicazione extends BaseAdapter {

	private JSONArray json;
	private Activity a;
	/**
	 * Static, so each new instance's constructor replaces the inflater that every instance of this
	 * class uses.
	 */
	private static LayoutInflater inflater = null;

	public AdapterComunicazione(Activity a, JSONArray json) {
		this.a = a;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.json=json;
	}

	@Override
	public int getCount() {
		return json.length();
	}

	private Context mContext;
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View vi=convertView;

		// A recycled row keeps its inflated layout, and only its widgets are refilled below.
		if(convertView==null)
			vi = inflater.inflate(R.layout.item_comunicazione, null);

		TextView titolo = (TextView) vi.findViewById(R.id.titolo); 
		TextView sottotitolo = (TextView) vi.findViewById(R.id.sottotitolo); 
		ImageView imgprofile = (ImageView) vi.findViewById(R.id.foto);
		TextView linkreg = (TextView) vi.findViewById(R.id.link);

		JSONObject result;
		try {
			result = json.getJSONObject(position);

			// Setting all values in listview
			titolo.setText(result.getString("data"));
			sottotitolo.setText(result.getString("titolo"));
			linkreg.setText(result.getString("link"));

			// Picasso loads the image off the main thread and sets it into the view when it
			// arrives.
			Picasso.get().load(result.getString("foto")).into(imgprofile);

		} catch (JSONException e) {
			// If a key is missing, the text views set before the failing lookup keep their new
			// text and the later ones keep what the row already showed.
			e.printStackTrace();
		}


		return vi;
	}

}
