/*
 * Shows one product's details, looked up by the "barkod" extra of the launching intent. onCreate
 * wires two buttons that pass the same barcode on to DodajCijenuActivity and DodajUtisakActivity.
 * When online, it starts GetJsonObject, which fetches the product JSON off the main thread into
 * the static json field. onPostExecute then reads the first "products" entry for the name, lowest
 * price, average rating and image, and hands the "utisci" and "cijene" arrays to the two list
 * views. When offline, only the no-connection dialog is shown and the lists stay empty.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaljiProizvodaActivity extends Activity{
	
	public ImageLoader imageLoader; 
	
	/** Post params*/
	List<NameValuePair> params;
	/**
	 * Static, so it is shared by every instance of this activity and replaced on each onCreate.
	 * The background task writes the reply here instead of returning it.
	 */
	static JSONObject json;
	
	/**globals*/
	Activity activity;
	static JSONParser parser;
	EditText inputName;
	TextView min;
	ScrollView scrollView1;
	
	final Context context = this;
	
	/** request codes */
	private static final int CONST_SCAN = 2;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        imageLoader=new ImageLoader(getApplicationContext());
		super.onCreate(savedInstanceState);
        // Custom title features must be requested before setContentView, so this order cannot be
        // swapped.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.detalji_proizvoda);
        /** derklariraj custom title*/
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle);
		
		activity = this;
		
		// parser and json are replaced on every onCreate, so a second instance resets the values
		// the first one is still using.
		parser = new JSONParser();
        json = new JSONObject();
        
        Button btnNoviUtisak = (Button) findViewById(R.id.btnDodajUtisak);
        Button btnNovaCijena = (Button) findViewById(R.id.btnDodajCijenu);
        min = (TextView) findViewById(R.id.min);
        scrollView1 = (ScrollView)findViewById(R.id.ScrollView01);
        
        btnNovaCijena.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**dohvati vrijednost barkoda i posalji*/
				 String barkod_vrijednost = getIntent().getExtras().getString("barkod");
                	
                Intent novaCijena = new Intent(DetaljiProizvodaActivity.this,
                							  DodajCijenuActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString ("barkod", barkod_vrijednost );
                novaCijena.putExtras(bundle);
                
				startActivity(novaCijena);
			}
		});
        
        btnNoviUtisak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**dohvati vrijednost barkoda i posalji*/
				 String barkod_vrijednost = getIntent().getExtras().getString("barkod");
                	
                Intent noviUtisak = new Intent(DetaljiProizvodaActivity.this,
                							  DodajUtisakActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString ("barkod", barkod_vrijednost );
                noviUtisak.putExtras(bundle);
                
				startActivity(noviUtisak);
			}
		});
        // Without a connection no request is made, so nothing ever fills the lists.
        if (Resources.isOnline(context))
        {
        	new GetJsonObject().execute(Resources.url_get_product_details);
        }
        else{      		
    		Resources.noConnDialog(context).show();
    	}
        // Bound after execute() yet still in time: onPostExecute runs on the main thread only
        // after onCreate has returned, so list and listCijene are set before the adapters are
        // attached.
        list=(ListView)findViewById(R.id.lista_utisaka);
        listCijene=(ListView)findViewById(R.id.lista_cijena);

        
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onDestroy() 
	{
		// Detaches the adapters before the activity goes away. list and listCijene are always
		// bound in onCreate, so they are not null here.
		list.setAdapter(null);
		listCijene.setAdapter(null);
		super.onDestroy();
	}
	
	/**Get Json Object*/
    private class GetJsonObject extends AsyncTask<String, List<NameValuePair>, Object>
	{
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Resources.showProgresBar(context);
		}
		@Override
		protected Object doInBackground(String... url) 
		{
			List<NameValuePair> params= new ArrayList<NameValuePair>();
			// A reference comparison. It matches only when the caller passes the
			// Resources.url_get_product_details field itself, as onCreate does, and only then is
			// the "term" parameter added.
			if (url[0] == Resources.url_get_product_details){
				String barkod_vrijednost = getIntent().getExtras().getString("barkod");
				params.add(new BasicNameValuePair("term", barkod_vrijednost));
			}
			
			/**getting JSON string from URL */
			json = parser.makeHttpRequest(url[0], "GET", params);
			// The result is unused, because onPostExecute reads the static json field instead.
			return null;
		}
		@Override
		protected void onPostExecute(Object result) 
		{	
			super.onPostExecute(result);
			
			TextView nazivProizvoda = (TextView) findViewById(R.id.naziv_proizvoda);
			ImageView prosjecna_ocjena = (ImageView) findViewById(R.id.prosjecna_ocjena);
			ImageView slika_proizvoda = (ImageView) findViewById(R.id.slika_proizvoda);
			TextView broj_ocjena = (TextView) findViewById(R.id.broj_ocjena);
			// Any JSONException skips the rest of this block, including the list setup; the catch
			// still hides the progress bar.
			try {
				
				// Only the first product in the array is shown, even if more than one is returned.
				JSONObject c1 = json.getJSONArray("products").getJSONObject(0);
				nazivProizvoda.setText(c1.getString("naziv_proizvoda"));
				
				min.setText(c1.getString("min") + " KM");
									
				float zvijezdice = Float.valueOf(c1.getString("avg"));
				// Rounds the average up to the next half star; for example, avg 3.2 is above 3.0
				// and at most 3.5, so zvijezde3ipo is shown. Each lower bound repeats what the
				// earlier branches already excluded, and anything above 4.5 falls to zvijezde5.
				if (zvijezdice <= 0.5)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde0ipo);
				}
				else if(zvijezdice <= 1.0 && zvijezdice > 0.5)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde1);
				}
				else if(zvijezdice <= 1.5 && zvijezdice > 1.0)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde1ipo);
				}
				else if(zvijezdice <= 2.0 && zvijezdice > 1.5)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde2);
				}
				else if(zvijezdice <= 2.5 && zvijezdice > 2.0)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde2ipo);
				}
				else if(zvijezdice <= 3.0 && zvijezdice > 2.5)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde3);
				}
				else if(zvijezdice <= 3.5 && zvijezdice > 3.0)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde3ipo);
				}
				else if(zvijezdice <= 4.0 && zvijezdice > 3.5)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde4);
				}
				else if(zvijezdice <= 4.5 && zvijezdice > 4.0)
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde4ipo);
				}
				else
				{
					prosjecna_ocjena.setBackgroundResource(R.drawable.zvijezde5);
				}
				// The product image is looked up by barcode, e.g. base URL + "123" + ".png".
				String url = Resources.slike_proizvoda_url + c1.getString("barkod") + ".png";
				imageLoader.DisplayImage(url, slika_proizvoda);
				
				broj_ocjena.setText("(" + c1.getString("broj_ocjena") + ")");
				
				adapter=new LazyAdapter2(activity, json.getJSONArray("utisci"));
				// The prices adapter also receives the lowest price as a string, the same value
				// that is shown in min.
				adapterCijene=new LazyAdapter3(activity, json.getJSONArray("cijene"), c1.getString("min"));
				list.setAdapter(adapter);
				// Each list is sized after its adapter is set, so the height follows the rows that
				// were just attached.
				Utility.setListViewHeightBasedOnChildren(list);
				list.invalidate();
				listCijene.setAdapter(adapterCijene);
				Utility.setListViewHeightBasedOnChildren(listCijene);
				listCijene.invalidate();
				
				Resources.hideProgressBar();
				// Scrolls back to the top after the lists have grown, so the product header is
				// visible.
				scrollView1.fullScroll(ScrollView.FOCUS_UP);
				
			} catch (JSONException e) {
				e.printStackTrace();
				Resources.hideProgressBar();
			}
		}	
	}
    LazyAdapter2 adapter;
    LazyAdapter3 adapterCijene;
    ListView list;
    ListView listCijene;
}
