/*
 * Feeds a list with one row per store price of a product, showing store name with location, price
 * in KM and date. The row whose price equals the lowest price given to the constructor is coloured
 * and ticked, while every other row gets both reset, which matters because rows are recycled.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LazyAdapter3 extends BaseAdapter {
    
    private Activity activity;
    /**
     * Lowest price kept as text and parsed again on each getView call.
     */
    private String min; 
    private JSONArray cijene;
    private static LayoutInflater inflater=null;

    
    public LazyAdapter3(Activity a, JSONArray cijene2, String min2) throws JSONException {
        min=min2;
    	activity = a;
        cijene=cijene2;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return cijene.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
		    	// Getting price object from price array list
	    		JSONObject cijena = cijene.getJSONObject(position);
	
	    		// Only the inflate line depends on this check; the lines after it run for every
	    		// row.
	    		if(convertView == null)
	    		vi = inflater.inflate(R.layout.item_cijena, null);
                vi.setClickable(true);
                
	    	// Locate the views in item_cijena.xml
	     		TextView ime_i_lokacija = (TextView) vi.findViewById(R.id.ime_i_lokacija);
	     		TextView tekst_cijene = (TextView) vi.findViewById(R.id.cijena);
	     		TextView datum = (TextView) vi.findViewById(R.id.datum);
	     		ImageView tick = (ImageView) vi.findViewById(R.id.tick);
	     		
	    		// A store "X" at location "Y" reads "X (Y)".
	    		ime_i_lokacija.setText(cijena.getString("ime_prodavnice")+" ("+cijena.getString("lokacija_prodavnice")+")");
	    		datum.setText(cijena.getString("datum"));
	    		// Najniza cijena se istice bojom i kvacicom
	    		if (Float.parseFloat(cijena.getString("cijena")) == Float.parseFloat(min)){
	    			tekst_cijene.setText(cijena.getString("cijena")+" KM");
	    			tekst_cijene.setTextColor(0xff547d1f);
	    			tick.setVisibility(View.VISIBLE);
	    		}else{
	    			tekst_cijene.setText(cijena.getString("cijena")+" KM");
	    			// A recycled row may have shown the lowest price: back to the date's colour, no tick.
	    			tekst_cijene.setTextColor(datum.getTextColors());
	    			tick.setVisibility(View.GONE);
	    		}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    return vi;
    }
}
