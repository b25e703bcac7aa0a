/*
 * Feeds a list with one non-clickable row per impression from a JSON array, showing the author's
 * name, text, date and a star image picked from that impression's "ocjena". getView reads the
 * object at the given position, inflates or reuses a row and fills it; no click listener is
 * attached, so rows only display.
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

public class LazyAdapter2 extends BaseAdapter {
    
    private Activity activity;
    private JSONArray utisci;
    /**
     * Static and replaced by every constructor call, so all instances share the last inflater
     * obtained.
     */
    private static LayoutInflater inflater=null;

    
    public LazyAdapter2(Activity a, JSONArray utisci2) throws JSONException {
        activity = a;
        utisci=utisci2;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Read live from the array, so the row count follows changes to that same array object.
     */
    public int getCount() {
        return utisci.length();
    }

    /**
     * Returns the position, not the impression object.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        try {
		    	// Getting impression object from impression array list
	    		JSONObject utisak = utisci.getJSONObject(position);
	
	    		// The check covers only the inflate line; setClickable(false) below runs on every
	    		// row, new or recycled.
	    		if(convertView == null)
	    		vi = inflater.inflate(R.layout.item_utisak, null);
                vi.setClickable(false);
                
	    	// Locate the views in item_utisak.xml
	    		TextView ime = (TextView) vi.findViewById(R.id.ime);
	     		ImageView prosjecna_ocjena = (ImageView) vi.findViewById(R.id.prosjecna_ocjena);
	     		TextView tekst =(TextView) vi.findViewById(R.id.tekst);
	     		TextView datum = (TextView) vi.findViewById(R.id.datum);
	     		
	    		ime.setText(utisak.getString("ime"));
	    		
	    		tekst.setText(utisak.getString("tekst"));
	    		datum.setText(utisak.getString("datum"));
	    		//OCJENA UTISKA
	    		float zvijezdice= Float.valueOf(utisak.getString("ocjena"));
	    		// Same half-star buckets as the product list: an "ocjena" of 4 is above 3.5 and at
	    		// most 4, giving zvijezde4; values above 4.5 get zvijezde5 and values at or below
	    		// 0.5 the lowest image. The text must parse as a float, since only JSONException
	    		// is caught.
	    		if (zvijezdice<=0.5){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde0ipo);
	    		}else if (zvijezdice<=1 && zvijezdice>0.5){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde1);
	    		}else if (zvijezdice<=1.5 && zvijezdice>1){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde1ipo);
	    		}else if (zvijezdice<=2 && zvijezdice>1.5){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde2);
	    		}else if (zvijezdice<=2.5 && zvijezdice>2){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde2ipo);
	    		}else if (zvijezdice<=3 && zvijezdice>2.5){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde3);
	    		}else if (zvijezdice<=3.5 && zvijezdice>3){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde3ipo);
	    		}else if (zvijezdice<=4 && zvijezdice>3.5){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde4);
	    		}else if (zvijezdice<=4.5 && zvijezdice>4){
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde4ipo);
	    		}else {
	    			prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde5);
	    		}
			
		} catch (JSONException e) {
			// A failed read leaves the row with whatever was set before it.
			e.printStackTrace();
		}
    return vi;
    }
}
