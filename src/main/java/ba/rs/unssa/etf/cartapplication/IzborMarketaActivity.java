/*
 * A dialog-sized list of shops, fetched from url_get_all_markets by GetJsonObject and shown
 * through MarketsLazyAdapter. The add button opens DodajMarketActivity for result. Whatever that
 * screen returns, this activity answers its own caller with code 33 and closes, so the caller
 * reopens it with a reloaded list. The static parser and json fields are replaced on each
 * onCreate, and the task passes its reply through json.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IzborMarketaActivity extends Activity 
{
	/** Globals*/
	final Context context = this;
	private Intent starterIntent;
	
	/** Post params*/
	List<NameValuePair> params;
	static JSONObject json;
	static JSONParser parser;

	/**Globals*/
	Activity activity;
	
    /** UI controls*/
    Button noviMarket;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.marketi);
		
		// The window fills the width and wraps its height, so the list shows as a dialog-like
		// panel.
		this.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		activity = this;
		
		parser = new JSONParser();
		json = new JSONObject();
		
		
		/**Provjera pristupa mreze*/
		if (Resources.isOnline(context))
		{
			/** dohvati listu sa prodavnicama i popuni listu */
			new GetJsonObject().execute(Resources.url_get_all_markets);
		}
		else
		{
			Resources.noConnDialog(context).show();
		}
        noviMarket = (Button) findViewById(R.id.btnDodajNoviMarket);
        // Bound after execute() yet still in time, because onPostExecute runs on the main thread
        // only after onCreate has returned.
        list=(ListView)findViewById(R.id.listamarketa);
        
        noviMarket.setOnClickListener(new View.OnClickListener() 
		  {
			  @Override
			  public void onClick(View arg0) 
			  {
				  Intent dodajMarket = new Intent(IzborMarketaActivity.this,
										 DodajMarketActivity.class);
				  // The request code is not checked: onActivityResult handles every returning
				  // child the same way.
				  int NOVI_MARKET = 22;
				  startActivityForResult(dodajMarket, NOVI_MARKET);
			  }
		  });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any result, including back from the add-shop form, so code 33 always reaches
        // the caller.
        Intent result = new Intent();
		setResult(33, result);
		finish();
    }
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		/**go back to results*/
		Intent result = new Intent();
		// The caller's MARKET branch is skipped.
		setResult(RESULT_CANCELED, result);
		finish();
	}
	@Override
	public void onDestroy() {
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
			/**getting JSON string from URL */
			json = parser.makeHttpRequest(url[0], "GET", params);
			
			return null;
		}
		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			try 
			{
				// If "markets" is missing, adapter keeps its earlier value (null on the first
				// run), and the list is still bound and the progress bar still hidden below.
				adapter = new MarketsLazyAdapter(activity, json.getJSONArray("markets"));
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			list.setAdapter(adapter);
			list.invalidate();
			
			Resources.hideProgressBar();
		}	
	}
    
    MarketsLazyAdapter adapter;
    ListView list;
    
}
