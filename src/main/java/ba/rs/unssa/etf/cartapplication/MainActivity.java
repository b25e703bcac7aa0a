package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start screen that scans a barcode via an external scanner app or opens product search. Both
 * buttons check connectivity first.
 */
public class MainActivity extends Activity { 
	final Context context = this;	
    public String bar_barkod;
    /**
     * Static and shared with GetJsonObject, which writes the response here for onPostExecute to
     * read.
     */
    static JSONObject json;
    static JSONParser parser;
    List<NameValuePair> params;
    private Vibrator vibr;
	public static ConnectivityManager cm;
    
	private static final int CONST_PROIZVODI=1;
    private static final int CONST_SCAN=2;
    
      
	@Override
	public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The custom title must be requested before setContentView and set with setFeatureInt after
       // it. Android rejects a feature requested after the content is set.
       requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
       setContentView(R.layout.main);
       getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle);

       //Buttons
       Button btnScan = (Button) findViewById(R.id.btnScan);
       Button btnProizvodi = (Button) findViewById(R.id.btnSearch);
       
       vibr = (Vibrator)getSystemService(VIBRATOR_SERVICE);
       //JSON
		parser = new JSONParser();       
		json = new JSONObject();
						 
		//Scan button
        btnScan.setOnClickListener(new View.OnClickListener() {	 
            public void onClick(View v) { 	            
                    
            	// 25 ms of feedback on every tap, even when offline.
            	vibr.vibrate(25);
            	if(isOnline()==true)
    					{
				    	// Handled by whichever installed app answers this scan action. If none
				    	// does, startActivityForResult throws ActivityNotFoundException and a toast
				    	// asks for a scanner app.
				    	final Intent intent = new Intent("com.google.zxing.client.android.SCAN");
						intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
						try {
							startActivityForResult(intent, CONST_SCAN);
						} catch (ActivityNotFoundException e) {
							Resources.validationToast(context, "    Instalirajte aplikaciju za skeniranje barkoda.    ");
						}
					}else{ 
						Resources.noConnDialog(context).show();
					}
            	}
        });
              
        //Search button
        btnProizvodi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	vibr.vibrate(25);    //Vibrira 25 milisekundi
            	final Intent zahtijev = new Intent(MainActivity.this, ProizvodiActivity.class);
        		if(isOnline()==true)
					{
	            	startActivity(zahtijev);    //Pokreni Activity zahtijev
 				}else{
					Resources.noConnDialog(context).show();
				} 
                }
        });        
        
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Results from any other request are ignored.
      if(requestCode==CONST_SCAN){
         if (resultCode == Activity.RESULT_OK){
             // Stored in bar_barkod before the task starts, because doInBackground reads the
             // barcode from that field.
             bar_barkod=data.getStringExtra("SCAN_RESULT");
             new GetJsonObject().execute(Resources.url_get_product_details);
         }
         else if (resultCode == Activity.RESULT_CANCELED){
          	  final Toast toast = Toast.makeText(MainActivity.this, "    Skeniranje je ponisteno!    ", Toast.LENGTH_LONG);
              toast.setGravity(Gravity.CENTER, 0, 0);
              toast.show();     		    	  
         }
      }
    }
    
	 
	/**
	 * Also true while the connection is still being set up, not only when it is fully connected.
	 */
	public boolean isOnline(){ 
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo !=null && netInfo.isConnectedOrConnecting();   
	}	 
    
	//Asinhrono dohvatanje proizvoda sa servera
	public class GetJsonObject extends AsyncTask<String, List<NameValuePair>, Object> {
		   /**
		    * Runs off the UI thread. The response goes into the static json field and the return
		    * is null, so onPostExecute reads json, not result.
		    */
		   protected Object doInBackground(String... params){
			// Mapa za vrijednosti
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			
			// Skidanje detalja proizvoda na osnovu kljuca
			if (params[0] == Resources.url_get_product_details) {
				// Barkod dobijen skeniranjem
				params1.add(new BasicNameValuePair("term", bar_barkod));
			}
			
			// Pozivanje metoda za dohvatanje proizvoda
		    json = parser.makeHttpRequest(params[0], "GET", params1);
			return null;
		   }
		   @Override
		   protected void onPostExecute(Object result) {
            super.onPostExecute(result);
              try {
            	   //  products array
            		JSONArray products = json.getJSONArray("products");   
            		JSONObject c = products.getJSONObject(0);
            				
            		  // Preuzimanje naziva prozivoda, u slucaju da ga nema iskace forma za unos
            		  String products_naziv = c.getString("naziv_proizvoda");
            		  // getString returns the text "null" both for a JSON null and for the string
            		  // "null", and either case leads to the new-product form.
            		  if(!"null".equals(products_naziv)) {  
            			  //IDEMO DALJE
                      	   Intent intentcina = new Intent(MainActivity.this, DetaljiProizvodaActivity.class); //Intent za novi activity
                      	   Bundle b = new Bundle();        //BUNDLE Posebne vrste mapa u koje spremamo svoje vrijednosti kao parove (kljuc,vrijednost)
                      	   // Both target screens receive the barcode under the key "barkod".
                      	   b.putString("barkod", bar_barkod);
                      	   intentcina.putExtras(b);        //Sujesuj bundle u intent
                      	   startActivity(intentcina);      //I idemo
			           }else{
			        	   //  IDEMO PO FORMU
			      		Resources.validationToast(context, "    Proizvoda nema u bazi, molimo Vas unesite podatke.    ");
						Intent zahtijev = new Intent(MainActivity.this, NoviProizvodActivity.class); //Intent za novi activity
						Bundle b = new Bundle();        //BUNDLE Posebne vrste mapa u koje spremamo svoje vrijednosti kao parove (kljuc,vrijednost)
                     	b.putString("barkod", bar_barkod);
						zahtijev.putExtras(b);        //Sujesuj bundle u intent				
						startActivity(zahtijev);      //I idemo
			           }
             } catch (JSONException e) {
                     e.printStackTrace();
           }
       }
	}
	     
}
