/*
 * Shows products from a search web service in a ListView through LazyAdapter. GetJsonObject reads
 * the search text on the UI thread and runs a GET in the background, choosing the "term" by which
 * URL constant it was given. It stores the reply in the static json field, then builds the adapter
 * from the reply's "products" array. A search runs once on creation and again on each
 * search-button tap, while a scan result for request code 2 stores the barcode and fetches product
 * details the same way. lupaBtn switches linearLayout1 between visible and gone.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProizvodiActivity extends Activity {

	/**
	 * The request code onActivityResult matches for scan results, which carry the code in the
	 * "SCAN_RESULT" extra.
	 */
	private static final int CONST_SCAN = 2;
	LazyAdapter adapter;
    ListView list;
    EditText inputName;
    Button searchBtn;
	ProgressDialog pd;
	/**
	 * json and parser are static, so they are shared across instances. Each onCreate replaces them.
	 */
	static JSONObject json;
	static JSONParser parser;
	Activity activity;
	List<NameValuePair> params;
	/**
	 * Set just before the details request starts, and read by doInBackground as that request's
	 * "term".
	 */
	public String bar_barkod;
	Button lupaBtn;	
	LinearLayout linearLayout1;
	private Vibrator vibr;
	
	final Context context = this;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

	        super.onCreate(savedInstanceState);
	        
	        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        
	        setContentView(R.layout.proizvodi);
	        
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle_proizvodi);
	        
	        // Kept so the inner task can hand the activity to LazyAdapter.
	        activity=this;
	        parser = new JSONParser();
			json = new JSONObject();
			
			// inputName must be found before the first task runs, because onPreExecute reads it.
			// list and the later views are safe to assign after execute, since onPostExecute runs
			// on the UI thread only after onCreate returns.
			inputName = (EditText)findViewById(R.id.search_text_field);
			if(Resources.isOnline(context)){
				new GetJsonObject().execute(Resources.url_search);
			}
			else{
				Resources.noConnDialog(context).show();
			}
			
			
			searchBtn = (Button)findViewById(R.id.searchButton);
			
			list = (ListView)findViewById(R.id.list);
			
			lupaBtn = (Button) findViewById(R.id.btnLupa);
			
			linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
			
			vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			searchBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(Resources.isOnline(context)){
						new GetJsonObject().execute(Resources.url_search);
					}
					else{
						Resources.noConnDialog(context).show();
					}
				}
			});
			
			lupaBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A 20 ms vibration acknowledges the press before the layout is toggled.
					vibr.vibrate(20); //milisekunde kod pritiska na dugme
					
					if(linearLayout1.getVisibility()==View.GONE)
						linearLayout1.setVisibility(View.VISIBLE);
					else
						linearLayout1.setVisibility(View.GONE);
				}
			});
		
		
	    }
	
	
	
	
	@Override
	public void onDestroy() {
	super.onDestroy();
	}

	private class GetJsonObject extends AsyncTask<String,List<NameValuePair>,Object>{

		/** The search field's text, read on the UI thread before the request starts. */
		String term;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			term = inputName.getText().toString();
			Resources.showProgresBar(context);
		}

		@Override
		protected Object doInBackground(String... params) {	
			
			List<NameValuePair> params1=new ArrayList<NameValuePair>();
			// This is a reference comparison. "term" is added only when the caller passes the
			// Resources.url_search constant (the search text) or Resources.url_get_product_details
			// (the scanned barcode) itself. Any other URL is requested with no parameters.
			if(params[0]==Resources.url_search){
				params1.add(new BasicNameValuePair("term",term));
			}
			else if(params[0]==Resources.url_get_product_details){
				params1.add(new BasicNameValuePair("term",bar_barkod));
			}
			
		    // The reply is passed through the static json field rather than the return value.
		    // onPostExecute therefore reads whatever json holds when it runs, and result is always
		    // null.
		    json = parser.makeHttpRequest(params[0], "GET", params1);		    
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			try {
				
				// If "products" is missing or is not an array, the exception is printed and
				// adapter keeps its previous value, null on the first run. That value is still set
				// on the list.
				adapter = new LazyAdapter(activity,json.getJSONArray("products"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			list.setAdapter(adapter);
			list.invalidate();
			Resources.hideProgressBar();
		}
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		switch (requestCode) {
		 case CONST_SCAN:
			  if (resultCode == RESULT_OK) {
			   bar_barkod = intent.getStringExtra("SCAN_RESULT");
			   // The details request uses the bar_barkod value just stored as its term.
			   new GetJsonObject().execute(Resources.url_get_product_details);
			  } else if (resultCode == RESULT_CANCELED) {
					final Toast toast = Toast.makeText(this, "    Skeniranje je ponisteno!    ", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
			  }
		  break;
		  default:
		  break;
		 }
		 }
}
