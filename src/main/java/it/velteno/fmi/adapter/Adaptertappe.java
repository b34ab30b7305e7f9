/*
 * Lists stages held in an ArrayList of SoapObjects, one row per entry. Each row has three text
 * views: the raw "tipologiaTappa" value, the "descrizioneTappa" value with a "DESCRIZIONE : "
 * prefix, and the "comuneTappa" value with a "COMUNE : " prefix. getCount and getView index the
 * same list. formateDateFromstring is a static helper that converts a date string between two
 * SimpleDateFormat patterns.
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

public class Adaptertappe extends BaseAdapter {

    /**
     * Package-private and held by reference, so changes to the caller's list show up here after
     * the list widget refreshes.
     */
    ArrayList<SoapObject> soap;
    private Activity a;
    private static LayoutInflater inflater=null;
    private Context mContext;
    public Adaptertappe(Activity a, ArrayList<SoapObject> soap) {
        this.a = a;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.soap=soap;
    }
    public int getCount() {
        return soap.size();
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
            vi = inflater.inflate(R.layout.item_tappa, null);


        // An index outside the list throws IndexOutOfBoundsException, so the list must not shrink
        // without notifying the widget.
        SoapObject result = soap
                .get(position);
        TextView data = (TextView) vi.findViewById(R.id.tipologiaTappa); 
        // toString on a property whose value is null throws NullPointerException, so every entry
        // needs all three properties.
        data.setText(result.getProperty("tipologiaTappa").toString());

        TextView   descrizioneTappa = (TextView) vi.findViewById(R.id.descrizioneTappa);
        TextView comuneTappa = (TextView) vi.findViewById(R.id.comuneTappa);
        // A description of "Ponte" shows as "DESCRIZIONE : Ponte".
        descrizioneTappa.setText("DESCRIZIONE : "+result.getProperty("descrizioneTappa").toString());
        comuneTappa.setText("COMUNE : "+result.getProperty("comuneTappa").toString());

        return vi;
    }

    /**
     * Parses inputDate with inputFormat and formats the result with outputFormat, both in the
     * default locale. It returns "" when parsing fails. Parsing is lenient by default, so hour 25
     * becomes 01 on the next day rather than an error.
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
        	//Do nothing
        }
        return outputDate;

    }

}
