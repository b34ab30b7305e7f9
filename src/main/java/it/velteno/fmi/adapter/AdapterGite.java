/*
 * Lists trips held in an ArrayList of SoapObjects, one row per entry, with each entry's
 * "descrizioneGita" text in the dataevento view. getCount and getView read the same list, so its
 * size and order define the rows. formateDateFromstring is a static helper that converts a date
 * string between two SimpleDateFormat patterns.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class AdapterGite extends BaseAdapter {

	/**
	 * Package-private, so classes in the same package can reach the list. getCount reads its size
	 * on each call, so changes show after notifyDataSetChanged.
	 */
	ArrayList<SoapObject>  soap;
	private Activity a;
	private static LayoutInflater inflater = null;

	public AdapterGite(Activity a, ArrayList<SoapObject> soap) {
		this.a = a;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.soap=soap;
	}

	@Override
	public int getCount() {
		return soap.size();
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
			vi = inflater.inflate(R.layout.item_gita, null);

		// get throws IndexOutOfBoundsException if the list shrank without the widget being told.
		SoapObject result = soap
				.get(position);
		TextView data = (TextView) vi.findViewById(R.id.dataevento); 
		data.setText(result.getProperty("descrizioneGita").toString());

		return vi;
	}

	/**
	 * Parses inputDate with inputFormat and reformats it with outputFormat in the default locale.
	 * A ParseException yields "". Because parsing is lenient by default, day 32 of a month rolls
	 * over into the next month.
	 */
	public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate){
		Date parsed = null;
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

}
