/*
 * Feeds a store picker with one row per store from a JSON array, showing name, location and a
 * picture named by the store's "slika" value. Each row gets a MarketiClikListener carrying that
 * store's id, name and picture, so tapping a row returns the store to the calling screen and
 * closes the picker.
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

public class MarketsLazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private JSONArray markets;
    /**
     * Static, replaced on each construction and shared by all instances.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
    public ImageLoader imageLoaderProdavnica;
    private int i=0;
    
    public MarketsLazyAdapter(Activity a, JSONArray markets2) throws JSONException {
        activity = a;
        markets=markets2;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return markets.length();
    }

    /**
     * Returns the position, not the store object; getItemId does the same as a long.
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
		    	// Getting market object from market array list
	    		JSONObject market = markets.getJSONObject(position);
	
	    		// Only inflation depends on this check; the click setup after it runs for every
	    		// row.
	    		if(convertView == null)
	    		vi = inflater.inflate(R.layout.item_marketi, null);
                vi.setClickable(true);
                
                
                String naziv_prodavnice = market.getString("naziv_prodavnice");
                // Replaced on every call so a recycled row returns its current store; "id" must be
                // an integer string, as a NumberFormatException from Integer.parseInt is not
                // caught here.
                vi.setOnClickListener(new MarketiClikListener(activity, naziv_prodavnice,Integer.parseInt(market.getString("id")), market.getString("slika") ));

            
	    	// Locate the views in item_marketi.xml
	
	    		TextView nazivMarketa = (TextView) vi.findViewById(R.id.naziv_marketa);    //1.red
	     		ImageView slika_prodavnice = (ImageView) vi.findViewById(R.id.slika_prodavnice);
	     		TextView lokacija = (TextView) vi.findViewById(R.id.lokacija);
	     		
	    		nazivMarketa.setText(market.getString("naziv_prodavnice"));
	    		lokacija.setText(market.getString("lokacija"));
	    		
	    		
	    		//SLIKA PRODAVNICE
	    		imageLoader.DisplayImage(Resources.slike_prodavnica_url+market.getString("slika"), slika_prodavnice);

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	i++;
    return vi;
    }
}
