/*
 * Lists championships from a SOAP response behind one fixed leading row. Row 0 shows the
 * full-calendar label and row n shows the "descrizioneCampionato" of child n-1. getCount adds one
 * to the child count so the two stay aligned.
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

import org.ksoap2.serialization.SoapObject;

public class AdapterMacroCatEventi extends BaseAdapter {

	private SoapObject soap;
	private Activity a;
	private static LayoutInflater inflater = null;

	public AdapterMacroCatEventi(Activity a, SoapObject soap) {
		this.a = a;
		inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.soap=soap;
	}

	// The first row is the full calendar entry
	@Override
	public int getCount() {
		// Three children give four rows, and an empty response still shows the single fixed row.
		return soap.getPropertyCount()+1;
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
			vi = inflater.inflate(R.layout.item_macro_eventi, null);


		TextView txtdescrizione = (TextView) vi.findViewById(R.id.macrocat);
		if(position==0){
			txtdescrizione.setText("CALENDARIO COMPLETO");
		}else{
			// Shifted by one because row 0 has no child, so row 1 reads child 0 and the last row
			// reads the last child.
			SoapObject result = (SoapObject) soap.getProperty(position-1);
			txtdescrizione.setText(result.getProperty("descrizioneCampionato").toString());
		}

		return vi;
	}

}
