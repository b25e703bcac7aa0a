/*
 * Feeds a product list with one row per object in a JSON array: name, lowest price, store name,
 * date, a star image picked from the average rating, and two pictures loaded from URLs. getView
 * reads the object at the given position, inflates or reuses a row, fills its views and attaches a
 * listener that opens the detail screen for that row's barcode. The array is kept by reference, so
 * its current length sets the row count.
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

public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private JSONArray products;
    /**
     * Static, so each new adapter replaces the inflater that all instances of this class share.
     */
    private static LayoutInflater inflater=null;
    /**
     * Loads the product picture; imageLoaderNew below loads the store picture.
     */
    public ImageLoader imageLoader;
    public ImageLoaderNew imageLoaderNew;
    private int i=0;
    
    public LazyAdapter(Activity a, JSONArray products2) throws JSONException {
        activity = a;
        products=products2;
        
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        imageLoaderNew= new ImageLoaderNew(activity.getApplicationContext());
    }

    /**
     * Read live from the array on each call, so it follows changes made to that same array object.
     */
    public int getCount() {
        return products.length();
    }

    /**
     * Returns the position itself, boxed, not the product object; getItemId does the same as a
     * long.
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
		    	// Getting product object from product array list
	    		JSONObject product = products.getJSONObject(position);
	
	    		// Only the inflate line depends on this check; the lines after it run for new and
	    		// recycled rows alike.
	    		if(convertView == null)
	    		vi = inflater.inflate(R.layout.item, null);
                vi.setClickable(true);
                
                String barkod_od_pro = product.getString("barkod");
                // A new listener is set on every call, replacing the one a recycled row carried
                // for its earlier product.
                vi.setOnClickListener(new MyClikListener(activity, barkod_od_pro));

            
	    	// Locate the views in item.xml
	
	    		TextView nazivProizvoda = (TextView) vi.findViewById(R.id.naziv_proizvoda);    //1.red
	     		ImageView prosjecna_ocjena = (ImageView) vi.findViewById(R.id.prosjecna_ocjena); //1.red
	     		TextView najniza_cijena = (TextView) vi.findViewById(R.id.najniza_cijena);
	     		ImageView slika_prodavnice = (ImageView) vi.findViewById(R.id.slika_prodavnice);	
	     		ImageView image = (ImageView) vi.findViewById(R.id.slika_proizvoda);
	     		TextView prodavnica_text =(TextView) vi.findViewById(R.id.naziv_prodavnice); 	
	     		TextView datum = (TextView) vi.findViewById(R.id.datum);
	     		
	    		nazivProizvoda.setText(product.getString("naziv_proizvoda"));
	    		najniza_cijena.setText(product.getString("min")+" KM");
	    		prodavnica_text.setText(product.getString("naziv_prodavnice"));
	    		datum.setText(product.getString("datum"));
	    		//PROSJECNE OCJENE PROIZVODA
	    		float zvijezdice= Float.valueOf(product.getString("avg"));
	    		// Half-star buckets, each closed at its upper bound: an "avg" of 3.2 is above 3
	    		// and at most 3.5, so zvijezde3ipo; anything at or below 0.5 gets the lowest image
	    		// and anything above 4.5 the full one. "avg" must parse as a float, since only
	    		// JSONException is caught below.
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
	    		
	    		//SLIKA PROIZVODA
	     		imageLoader.DisplayImage(Resources.slike_proizvoda_url+product.getString("barkod")+".png", image);
	     		//SLIKA PRODAVNICE
	     		imageLoaderNew.DisplayImage(Resources.slike_prodavnica_url+product.getString("prodavnica.slika"), slika_prodavnice);

		} catch (JSONException e) {
			// On a JSON error the row is returned as filled up to the failing read.
			e.printStackTrace();
		}
    	i++;
    return vi;
    }
}
