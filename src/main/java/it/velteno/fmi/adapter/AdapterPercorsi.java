/*
 * Lists routes from a JSON array, one row per element. The element's "nome_percorso" goes in the
 * title view with a "Percorso: " prefix, and its "nome_autore" goes in the subtitle view with an
 * "Autore: " prefix. The constructor stores the array and sets the shared inflater that getView
 * uses.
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

public class AdapterPercorsi extends BaseAdapter {

	private JSONArray json;
	private Activity a;
	private static LayoutInflater inflater = null;

	public AdapterPercorsi(Activity a, JSONArray json) {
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
			vi = inflater.inflate(R.layout.item_percorso, null);

		TextView titolo = (TextView) vi.findViewById(R.id.titolo); 
		TextView sottotitolo = (TextView) vi.findViewById(R.id.sottotitolo); 

		JSONObject result;
		try {
			result = json.getJSONObject(position);
			// A route named "Costa" by "Rossi" shows "Percorso: Costa" over "Autore: Rossi".
			titolo.setText("Percorso: "+result.getString("nome_percorso"));
			sottotitolo.setText("Autore: "+result.getString("nome_autore"));

		} catch (JSONException e) {
			// Only JSONException is caught, so a missing key logs a stack trace and the row is
			// still returned.
			e.printStackTrace();
		}


		return vi;
	}

}
