/*
 * A form that creates a new shop from a name and a location. Save first checks connectivity and
 * that both fields are non-empty, then Upload posts naziv_prodavnice and lokacija, form-encoded as
 * UTF-8, to url_create_market off the main thread. When the JSON reply's success equals 1, the
 * activity sets a result and finishes back to the picker that opened it. Any other reply or error
 * leaves the form open, with a retry toast.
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

public class DodajMarketActivity extends Activity{
	
	/**
	 * Both fields are read on the background thread when the upload runs, not when Save is tapped.
	 */
	EditText nazivProdavnice; 
	EditText lokacija;
	final Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.dodaj_market);
		/** derklariraj custom title*/
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle);
		
		nazivProdavnice = (EditText) findViewById(R.id.market_ime);
		lokacija = (EditText) findViewById(R.id.market_lokacija);

		Button btnSacuvaj = (Button) findViewById(R.id.btnSacuvaj);
        Button btnOdustani = (Button) findViewById(R.id.btnOdustani);
		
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
					// Either field empty blocks the upload; for example, a name with a blank
					// location only shows the toast.
					if (nazivProdavnice.getText().toString().length() == 0 || lokacija.getText().toString().length() == 0 )
					{
						/** Toast Message*/
						Resources.validationToast(context, 
								"    Molimo Vas unesite sva polja.    ");
	
					}else
					{
						/**iniciranje asynctaska za background proces*/
						new Upload().execute((String[])null);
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

	/** Send data to server*/
	private class Upload extends AsyncTask<String, List<NameValuePair>, Object>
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
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    // These keys are the form field names the create-shop service reads.
		    nameValuePairs.add(new BasicNameValuePair("naziv_prodavnice",
		    		nazivProdavnice.getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("lokacija",
		    		lokacija.getText().toString()));
            
            try{
            	
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Resources.url_create_market);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                // Stored only when the service answers success 1.
                return new JSONObject(EntityUtils.toString(response.getEntity())).getInt(Resources.SUCCESS) == 1;
            } catch( Exception e){
                // Network errors, a reply that is not JSON, and a missing success key all end here
                // and return false.
                System.out.println("Error in http connection " + e.toString());
            }
            return false;
		}

		@Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Resources.hideProgressBar();
            // Only a Boolean true counts as success; anything else keeps the form open.
            if (Boolean.TRUE.equals(result))
            {
            	/** Toast Message*/
            	Resources.validationToast(context, 
            			"    Uspjesno unijeta prodavnica.    ");
            	
            	/**go back to results I opened*/
            	Intent resultIntent = new Intent();
            	// IzborMarketaActivity ignores the code and answers its own caller with 33
            	// anyway.
            	setResult(RESULT_CANCELED, resultIntent);
            	
            	// Finishes once the server has stored the shop.
            	finish();
            }
            else
            {
            	// The form stays open, so the shop can be saved again.
            	Resources.validationToast(context, 
            			"    Prodavnica nije sacuvana, pokusajte ponovo.    ");
            }
        }



	}

}
