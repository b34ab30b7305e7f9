/*
 * Lists orienteering entries held in an ArrayList of SoapObjects, one row per entry. Each row's
 * text joins the entry's "livelloOrienteering" and "descrizioneOrienteering" values. getCount and
 * getView both index the same list, so its order is the display order.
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

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class AdapterMacroCatOrient extends BaseAdapter {

    /**
     * The list is held by reference, so the caller's later changes to it show up here.
     */
    private ArrayList<SoapObject> soap;
    private Activity a;
    private static LayoutInflater inflater=null;
    public AdapterMacroCatOrient(Activity a, ArrayList<SoapObject> soap) {
        this.a = a;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.soap=soap;
    }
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_macro_eventi, null);


        TextView txtdescrizione = (TextView) vi.findViewById(R.id.macrocat);
        SoapObject result = soap.get(position);
        // A level of "2" and a description of "Base" give "Livello 2 - Base".
        txtdescrizione.setText("Livello "+result.getProperty("livelloOrienteering").toString()+" - "+result.getProperty("descrizioneOrienteering").toString());
        return vi;
    }

}
