/*
 * Shows one image per element of a JSON array. Each element's Base64 "foto" string is decoded into
 * bytes and handed to Glide, which shows the launcher icon as a placeholder until the bitmap is
 * ready. The stored activity scopes each Glide request to that activity's lifecycle.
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

import com.bumptech.glide.Glide;

import it.velteno.fmi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterFoto extends BaseAdapter {

	private JSONArray json;
	private Activity a;
	private static LayoutInflater inflater = null;

	public AdapterFoto(Activity a, JSONArray json) {
		this.a = a;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.json=json;
	}

	@Override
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		View vi=convertView;

		if(convertView==null)
			vi = inflater.inflate(R.layout.item_foto, null);


		ImageView imgprofile = (ImageView) vi.findViewById(R.id.fotomoto);

		JSONObject result;
		try {
			result = json.getJSONObject(position);
			// The string must be valid Base64, because malformed input makes decode throw
			// IllegalArgumentException, which this handler does not catch.
			byte[] decodedString = Base64.decode(result.getString("foto"), Base64.DEFAULT);

			// asBitmap makes Glide decode the bytes as a single still image.
			Glide.with(a).load(decodedString).asBitmap().placeholder(R.mipmap.ic_launcher).into(imgprofile);


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vi;
	}

}
