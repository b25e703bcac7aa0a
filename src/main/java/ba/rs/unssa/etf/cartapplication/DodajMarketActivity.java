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

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form for adding a store with a name and a location.
 */
public class DodajMarketActivity extends Activity{
	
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
					// Both the name and the location must be non-empty.
					if (nazivProdavnice.getText().toString().length() == 0 || lokacija.getText().toString().length() == 0 )
					{
						/** Toast Message*/
						Resources.validationToast(context, 
								"    Molimo Vas unesite sva polja.    ");
	
					}else
					{
						/**iniciranje asynctaska za background proces*/
						new Upload().execute((String[])null);
						/** Toast Message*/
						Resources.validationToast(context, 
								"    Uspjesno unijeta prodavnica.    ");
						
						/**go back to results I opened*/
						Intent result = new Intent();
						// 0 is RESULT_CANCELED; IzborMarketaActivity ignores the code and answers
						// its own caller with 33 anyway.
						setResult(0, result);
						
						// Finishes right after starting the upload, so the toast does not wait for
						// the server.
						finish();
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
		@Override
        protected Object doInBackground(String... arg0) 
        {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("naziv_prodavnice",
		    		nazivProdavnice.getText().toString()));
		    nameValuePairs.add(new BasicNameValuePair("lokacija",
		    		lokacija.getText().toString()));
            
            try{
            	
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Resources.url_create_market);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                httpclient.execute(httppost);
            } catch( Exception e){
                // Failures are only printed; the user has already seen the success toast.
                System.out.println("Error in http connection " + e.toString());
            }
            return null;
		}

		@Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }



	}

}
