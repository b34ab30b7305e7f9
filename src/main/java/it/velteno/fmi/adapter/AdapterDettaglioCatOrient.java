/*
 * Lists stages from a SOAP response, one row per child property, numbered from 1. Each child's
 * "risultato" code picks the row's icon and decides whether its "descrizioneTappa" text is shown.
 * "1" shows a check icon, "2" hides the icon, and "3" shows a lock and masks the text unless
 * "visibile" parses as true. The constructor stores the response and sets the shared inflater that
 * getView uses.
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

import it.velteno.fmi.R;

import org.ksoap2.serialization.SoapObject;

public class AdapterDettaglioCatOrient extends BaseAdapter {

    private SoapObject soap;
    private Activity a;
    private static LayoutInflater inflater=null;
    public AdapterDettaglioCatOrient(Activity a, SoapObject soap) {
        this.a = a;
        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.soap=soap;
    }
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.item_macro_eventi_orienteering, null);


        TextView txtdescrizione = (TextView) vi.findViewById(R.id.macrocat);
        ImageView lock = (ImageView) vi.findViewById(R.id.imglock);

        // The cast requires every child property of the response to be a SoapObject itself.
        SoapObject result = (SoapObject) soap
                .getProperty(position);
        String risultato = result.getProperty("risultato").toString();
        // For these digit strings equalsIgnoreCase matches exactly, so only "1", "2" and "3" are
        // handled. Any other code leaves the text and icon as the inflated or recycled row already
        // had them.
        if(risultato.equalsIgnoreCase("1")){
            lock.setVisibility(View.VISIBLE);
            lock.setImageResource(R.mipmap.check);
            // The empty prefix turns the row number into text before the dot is added, so position
            // 0 with the description "Start" shows "1. Start".
            txtdescrizione.setText(""+(position+1)+". "+result.getProperty("descrizioneTappa").toString());
        }
        else if(risultato.equalsIgnoreCase("2")){
            // INVISIBLE keeps the icon's space in the layout, so the text lines up with rows that
            // show an icon.
            lock.setVisibility(View.INVISIBLE);
            txtdescrizione.setText(""+(position+1)+". "+result.getProperty("descrizioneTappa").toString());
        }
        else if(risultato.equalsIgnoreCase("3")){
            lock.setVisibility(View.VISIBLE);
            lock.setImageResource(R.mipmap.lock);

            // Boolean.parseBoolean is true only for "true" in any letter case. Any other
            // "visibile" value masks the description.
            boolean visibile = Boolean.parseBoolean(result.getProperty("visibile").toString());
            // Locked stages that are not visible hide their description
            if(!visibile) {
                // The row number stays visible and only the description is replaced by the mask.
                txtdescrizione.setText(""+(position+1)+". "+"#######");
            }else {
                txtdescrizione.setText(""+(position+1)+". "+result.getProperty("descrizioneTappa").toString());
            }


        }
        return vi;
    }

}
