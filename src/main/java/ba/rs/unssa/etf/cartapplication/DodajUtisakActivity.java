/*
 * A form that posts an impression for the barcode from the launching intent: a star rating, the
 * author's name, a title and a text. Save first checks connectivity, a rating above zero, and a
 * non-empty name and text; the title may be left empty. UploadData then posts the five fields,
 * form-encoded as UTF-8, to url_create_utisak off the main thread. The activity finishes only when
 * the JSON reply's success equals 1, otherwise it stays open for another try.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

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

public class DodajUtisakActivity extends Activity{

	/** UI controls */
	EditText utisakIme;
	/**
	 * The title is posted but not checked, so it may be sent as an empty string.
	 */
	EditText utisakNaslov;
	EditText utisakTekst;
	
	RatingBar ratingBar1;
	
	/** Globals */
	final Context context = this;
	
	/** vriendost barkoda */
	private String barkod_vrijednost;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. The launching intent must carry extras with "barkod",
		// because getExtras() returns null otherwise.
		barkod_vrijednost = getIntent().getExtras().getString("barkod");
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.dodaj_utisak);
		/** derklariraj custom title*/
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle);
	
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		utisakIme = (EditText) findViewById(R.id.utisak_ime);
		utisakNaslov = (EditText) findViewById(R.id.utisak_naslov);
		utisakTekst = (EditText) findViewById(R.id.utisak_tekst);
		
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
					// Progress 0 means no star is selected. The check uses getProgress, while the
					// upload sends getRating.
					if (ratingBar1.getProgress() == 0 || 
							utisakIme.getText().toString().length() == 0 ||
									utisakTekst.getText().toString().length() == 0)
					{
						/** Toast Message*/
						Resources.validationToast(context, 
								"    Molimo Vas unesite sva polja.    ");
					}
					else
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
            // The rating is sent as a float string, e.g. four stars becomes "4.0" and three and a
            // half becomes "3.5".
            parovi_za_post.add(new BasicNameValuePair("ocjena", Float.toString(ratingBar1.getRating())));
            parovi_za_post.add(new BasicNameValuePair("utisak_ime", utisakIme.getText().toString()));
            parovi_za_post.add(new BasicNameValuePair("utisak_naslov", utisakNaslov.getText().toString()));
            parovi_za_post.add(new BasicNameValuePair("utisak_tekst", utisakTekst.getText().toString()));
            
            try{
            	
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(Resources.url_create_utisak);
                httppost.setEntity(new UrlEncodedFormEntity(parovi_za_post, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                // Stored only when the service answers success 1.
                return new JSONObject(EntityUtils.toString(response.getEntity())).getInt(Resources.SUCCESS) == 1;
            } catch( Exception e){
                // Any exception, including a reply that is not JSON or has no success key, falls
                // through to return false.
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
            			"    Uspješno ste unijeli utisak.    ");
            	
            	// Finishes once the server has stored the impression.
            	finish();
            }
            else
            {
            	// The form stays open, so the impression can be saved again.
            	Resources.validationToast(context, 
            			"    Utisak nije sačuvan, pokušajte ponovo.    ");
            }
        }



	}
}
