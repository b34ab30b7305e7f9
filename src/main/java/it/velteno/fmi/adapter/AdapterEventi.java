/*
 * Shows one row per child of a SOAP response. Each row holds the child's "dataManifestazioneA"
 * date after reformatting, plus its organizing club, region and province code. getView reads the
 * child at the row's position and fills four text views. The date goes through
 * formateDateFromstring, which converts between two SimpleDateFormat patterns.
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
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

public class AdapterEventi extends BaseAdapter {

	private SoapObject soap;
	private Activity a;
	private static LayoutInflater inflater = null;

	public AdapterEventi(Activity a, SoapObject soap) {
		this.a = a;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.soap=soap;
	}

	@Override
	public int getCount() {
		return soap.getPropertyCount();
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
			vi = inflater.inflate(R.layout.item_evento, null);

		TextView data = (TextView) vi.findViewById(R.id.dataevento); 

		// The cast requires each child property to be a SoapObject.
		SoapObject result = (SoapObject) soap
				.getProperty(position);

		// The year-month-day input comes out as day-month-year. A value that does not parse leaves
		// the date view empty.
		data.setText(formateDateFromstring("yyyy-MM-dd", "dd-MM-yyyy",result.getProperty("dataManifestazioneA").toString()));

		TextView  motoclub = (TextView) vi.findViewById(R.id.motoclub);
		TextView reg = (TextView) vi.findViewById(R.id.reg);
		TextView prov = (TextView) vi.findViewById(R.id.prov);

		motoclub.setText(""+result.getProperty("descrizioneMotoClubOrganizzatore").toString());
		reg.setText(""+result.getProperty("regioneManifestazione").toString());
		prov.setText(result.getProperty("siglaProvinciaManifestazione").toString());

		return vi;
	}

	/**
	 * Parses inputDate with inputFormat and formats the resulting Date with outputFormat, both in
	 * the default locale, and returns "" on a ParseException. SimpleDateFormat is lenient by
	 * default, so month 13 of one year rolls over to January of the next instead of failing.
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
