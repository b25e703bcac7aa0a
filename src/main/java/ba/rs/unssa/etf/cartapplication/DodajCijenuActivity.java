/*
 * A form that posts a price for the barcode from the launching intent. The shop is chosen through
 * IzborMarketaActivity, launched for result. onActivityResult stores the shop's id, name and logo
 * and sets the static validacija flag, which is reset in each onCreate. Save needs that flag and a
 * non-empty price before it starts UploadData. UploadData posts barkod, cijena and id_prodavnice
 * to url_create_price and finishes the activity only when the JSON reply's success equals 1. A
 * result code 33 from the picker reopens the picker, so a newly added shop can be chosen.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DodajCijenuActivity extends Activity {

	/** UI controls */
	EditText cijena;
	Button btnIzaborProdavnice;
	ImageView slika_prodavnice_slika;
	
	/** Globals */
	final Context context = this;
	String naziv_prodavnice;
	String slika_prodavnice_url;
	/**
	 * Stays 0 until a shop is picked; Save is blocked by validacija until then, so 0 is never
	 * posted from this form.
	 */
	int marketId;
	
	/** request codes */
	private static final int MARKET = 20;
	
	/** Promjenljiva koja kaze da li je izabran market ili ne */
	static boolean validacija;
	
	/** vriendost barkoda */
	private String barkod_vrijednost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. The launching intent must carry extras with "barkod",
		// because getExtras() returns null otherwise.
		barkod_vrijednost = getIntent().getExtras().getString("barkod");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.dodaj_cijenu);
		/** derklariraj custom title*/
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle);
		/** validacija */
		validacija = false;
	
		cijena = (EditText) findViewById(R.id.cijena);
		btnIzaborProdavnice = (Button) findViewById(R.id.btnIzborProdavnice);
		slika_prodavnice_slika = (ImageView) findViewById(R.id.slika_prodavnice);
		
		Button btnSacuvaj = (Button) findViewById(R.id.btnSacuvaj);
        Button btnOdustani = (Button) findViewById(R.id.btnOdustani);
		
		btnIzaborProdavnice.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	 Intent marketi = new Intent(DodajCijenuActivity.this, IzborMarketaActivity.class);
                 // The MARKET request code is what onActivityResult matches to accept the chosen
                 // shop.
                 startActivityForResult(marketi, MARKET);
            }
        });
		
		btnSacuvaj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				/**provjera pristupa mreze*/
				if (!Resources.isOnline(context))
				{
		    		Resources.noConnDialog(context).show();
		    	}
				else 
				{
					// Both conditions must pass: with a shop picked but an empty price field, the
					// toast is shown and nothing is sent.
					if ((DodajCijenuActivity.validacija == false) || cijena.getText().toString().length() == 0 )
					{
						/** Toast Message*/
						Resources.validationToast(context, 
								"    Molimo Vas unesite sva polja.    ");
	
					}else
					{
						
						/**iniciranje asynctaska za background proces*/
						new UploadData().execute((String[])null);
					}
				}
			}
		});
        
        btnOdustani.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
		
    	// Make sure the request was successful
    	if (requestCode == MARKET && resultCode == RESULT_OK) 
    	{
    		/**dobijene vrijednosti zapamti u lokalne varijable */
    		marketId = data.getExtras().getInt("marketId");
    		// These extras keys must match what the picker puts in its RESULT_OK intent.
    		naziv_prodavnice = data.getExtras().getString("naziv_prodavnice");
    		slika_prodavnice_url= data.getExtras().getString("slika_url");
    		btnIzaborProdavnice.setText(naziv_prodavnice);
    		
    		/** Ucitaj logo prodavnice */
    		ImageLoader imageLoader = new ImageLoader(getApplicationContext());
    		// The logo URL is the shop-images base plus the "slika_url" value, e.g. base +
    		// "logo.png".
    		String url = Resources.slike_prodavnica_url +
    					 slika_prodavnice_url;
    		imageLoader.DisplayImage(url, slika_prodavnice_slika);
    		/** validacija */
    		validacija = true;
    		/** Ako je kliknuto dugme dodaj ponovo pokreni interni drugi activity i dodaj novi market */
        }
    	// The picker answers 33 after its add-shop screen closes. The request code is still
    	// MARKET, but the first branch is skipped because 33 is not RESULT_OK, so this opens a
    	// fresh picker whose list includes the new shop.
    	if (resultCode == 33)
    	{
    		Intent marketi = new Intent(DodajCijenuActivity.this, IzborMarketaActivity.class);
            startActivityForResult(marketi, MARKET);
    	}
    }

	/**Upload data on background*/
    private class UploadData extends AsyncTask<String, List<NameValuePair>, Object>
	{
		// Shown until the server answers, so Save is not tapped again meanwhile.
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Resources.showProgresBar(context);
		}


		@Override
        protected Object doInBackground(String... arg0) 
        {
            ArrayList<NameValuePair> parovi_za_post = new ArrayList<NameValuePair>();
            parovi_za_post.add(new BasicNameValuePair("barkod", barkod_vrijednost));
            parovi_za_post.add(new BasicNameValuePair("cijena", cijena.getText().toString()));
            // The id is sent as a decimal string, e.g. 7 becomes "7".
            parovi_za_post.add(new BasicNameValuePair("id_prodavnice", Integer.toString(marketId)));
            
            try{
            	
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Resources.url_create_price);
                // UTF-8 form encoding keeps non-ASCII characters in the values intact.
                httppost.setEntity(new UrlEncodedFormEntity(parovi_za_post, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                // Stored only when the service answers success 1.
                return new JSONObject(EntityUtils.toString(response.getEntity())).getInt(Resources.SUCCESS) == 1;
            } catch( Exception e){
                // Any failure (network error, a body that is not JSON, or a missing success key)
                // ends here and yields false.
                System.out.println("Error in http connection " + e.toString());
            }
            return false;
		}

		@Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Resources.hideProgressBar();
            // Only a Boolean true counts as success; false or any other value shows the retry
            // toast.
            if (Boolean.TRUE.equals(result))
            {
            	/** Toast Message*/
            	Resources.validationToast(context, 
            			"    Uspješno unijeta cijena.    ");
            	
            	// Finishes once the server has stored the price.
            	finish();
            }
            else
            {
            	// The form stays open, so the price can be saved again.
            	Resources.validationToast(context, 
            			"    Cijena nije sačuvana, pokušajte ponovo.    ");
            }
        }
	}

}
