/*
 * Shows one notification per element of a JSON array, putting the element's "titolo" string in the
 * title view and its "descrizione" string in the subtitle view. The constructor stores the array
 * and sets the shared inflater. getCount returns the array length and getView reads the element at
 * the row position.
 */
package it.velteno.fmi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.velteno.fmi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterNotifiche extends BaseAdapter {

	private JSONArray json;
	private Activity a;
	/**
	 * Shared by all instances, so each constructor call overwrites it.
	 */
	private static LayoutInflater inflater = null;

	public AdapterNotifiche(Activity a, JSONArray json) {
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

		if(convertView==null)
			vi = inflater.inflate(R.layout.item_notifica, null);

		TextView titolo = (TextView) vi.findViewById(R.id.titolo); 
		TextView sottotitolo = (TextView) vi.findViewById(R.id.sottotitolo); 

		JSONObject result;
		try {
			result = json.getJSONObject(position);
			// The title is set first, so a missing "descrizione" key still leaves the new title
			// while the subtitle keeps its previous text.
			titolo.setText(result.getString("titolo"));
			sottotitolo.setText(result.getString("descrizione"));

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return vi;
	}

}
