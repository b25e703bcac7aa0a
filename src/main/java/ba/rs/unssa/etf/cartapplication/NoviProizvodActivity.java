/*
 * Collects a new product entry for a scanned barcode and sends it to a web service in two separate
 * POSTs. The barcode arrives as the "barkod" extra. Tapping the product image opens the camera,
 * and the returned photo is cropped to a centred square, scaled to 300x300 by scaleCenterCrop,
 * shown, and posted at once by UploadImage. The store button opens IzborMarketaActivity, whose
 * result fills marketId and the store name and image and sets validationFlag. Saving needs a
 * connection, the required fields and that flag, after which UploadData posts the form and closes
 * the screen on success.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import net.iharder.Base64;

public class NoviProizvodActivity extends Activity {

	EditText nazivProizvoda;
	RatingBar ratingBar1;
	EditText cijena;
	EditText utisakIme;
	EditText utisakNaslov;
	EditText utisakTekst;
	/**
	 * Relative image path from the store picker's "slika_url" extra, appended to
	 * Resources.slike_prodavnica_url when the store image is loaded.
	 */
	String slika_prodavnice_url;
	ImageView slika_prodavnice_slika;
	Button btnIzaborProdavnice;
	ScrollView scrollView1;
	
	/**
	 * Sent as the "barkod" parameter in both the image upload and the product post.
	 */
	private String barkod_vrijednost;
	
	String naziv_prodavnice;
	/**
	 * Stays 0 until a store result arrives, and is sent as text in "id_prodavnice".
	 */
	int marketId;
	
	Map<String, Integer> spinner_values;
	
	Spinner spinner1;
	/**
	 * CAMERA_REQUEST and MARKET are the request codes onActivityResult uses to tell the camera
	 * result from the store picker result.
	 */
	private static final int CAMERA_REQUEST = 1888;
	ArrayAdapter<Object> adapter;
	private static final int MARKET = 20;
	/**
	 * Lets the anonymous listeners and the AsyncTask classes pass the activity to the Resources
	 * helpers.
	 */
	final Context context = this;
	/**
	 * Static, so one value is shared by every instance of this class. onCreate resets it to false,
	 * and only a successful store result sets it to true.
	 */
	static boolean validationFlag;
	/**
	 * The 300x300 bitmap shown on screen, which UploadImage later encodes on its background
	 * thread.
	 */
	private Bitmap photo_smanjena;
		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		Bundle extras = getIntent().getExtras();
		validationFlag = false;
		// getExtras() is dereferenced without a check, so the starting intent must carry extras. A
		// missing "barkod" key leaves the value null.
		barkod_vrijednost = extras.getString("barkod");
		spinner_values = new HashMap<String, Integer>();
		

        super.onCreate(savedInstanceState);
        adapter =new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_dropdown_item);
        // Android requires FEATURE_CUSTOM_TITLE to be requested before setContentView, while
        // setFeatureInt with the title layout must come after it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.novi_proizvod);
        
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_custom_tittle);
        // Keeps the soft keyboard hidden when the form opens, even though it begins with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        slika_prodavnice_slika = (ImageView) findViewById(R.id.slika_prodavnice);
        nazivProizvoda = (EditText) findViewById(R.id.naziv_proizvoda);
		ImageView slikaProizvoda = (ImageView) findViewById(R.id.slika_proizvoda);
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		cijena = (EditText) findViewById(R.id.cijena);
		utisakIme = (EditText) findViewById(R.id.utisak_ime);
		scrollView1 = (ScrollView) findViewById(R.id.ScrollView01);
		utisakNaslov = (EditText) findViewById(R.id.utisak_naslov);
		utisakTekst = (EditText) findViewById(R.id.utisak_tekst);
		Button btnSacuvaj = (Button) findViewById(R.id.btnSacuvaj);
		Button btnOdustani = (Button) findViewById(R.id.btnOdustani);
		btnIzaborProdavnice = (Button) findViewById(R.id.btnIzborProdavnice);
		
		slikaProizvoda.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
	            // Without EXTRA_OUTPUT, the camera app returns a small bitmap in the "data" extra,
	            // which is what onActivityResult reads.
	            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            startActivityForResult(cameraIntent, CAMERA_REQUEST); 
				}
		});
		
		
		btnIzaborProdavnice.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent marketi = new Intent(NoviProizvodActivity.this, IzborMarketaActivity.class);
				startActivityForResult(marketi, MARKET);
			}});
				
		btnSacuvaj.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				
				if(Resources.isOnline(context))
				{
					// The title field utisakNaslov is not required. A rating progress of 0 means
					// no star was set, and a false validationFlag means no store has been picked
					// yet.
					if(nazivProizvoda.getText().toString().length() == 0 || cijena.getText().toString().length() == 0
						|| utisakIme.getText().toString().length() == 0 || utisakTekst.getText().toString().length() == 0
						|| ratingBar1.getProgress() == 0 || validationFlag == false) {
							Resources.validationToast(context, "    Molimo Vas unesite sva polja.    ");
					}
						else {
							// The post runs asynchronously. The success toast and finish() wait for
							// the server's answer.
							new UploadData().execute((String[])null);
						}
				}
				else{
					Resources.noConnDialog(context).show();
					}
			}
		});
		
		
		btnOdustani.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        
        
        
    }
	
	/**
	 * Scales source uniformly until it covers newWidth x newHeight, centres it, and lets the
	 * canvas clip whatever overflows. Note that the height argument comes before the width.
	 */
	public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
                    
        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger 
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);
    
        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
    
        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size given by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
    
        // The target rectangle for the new, scaled version of the source bitmap will now
        // be
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
    
        // Finally, we create a new bitmap of the specified size and draw our new, 
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole bitmap, stretched into targetRect.
        canvas.drawBitmap(source, null, targetRect, null);
    
        return dest;
	}
	
	@Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Resultati vracenih aktivnosti
           
		if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
			ImageView slikaProizvoda = (ImageView) findViewById(R.id.slika_proizvoda);
	        // The camera result must carry extras, since getExtras() is dereferenced directly.
	        Bitmap photo = (Bitmap) data.getExtras().get("data"); 
	        
	        Bitmap finalBitmap;
	        // For a 160x120 photo, the landscape branch takes the 120x120 square that starts at x
	        // = 80 - 60 = 20. A portrait photo gets the matching vertical offset.
	        if(photo.getHeight()<=photo.getWidth()) {
	        	finalBitmap = Bitmap.createBitmap(photo, (photo.getWidth()/2)-(photo.getHeight()/2), 0, photo.getHeight(), photo.getHeight());
	        } else {
	        	finalBitmap = Bitmap.createBitmap(photo, 0, (photo.getHeight()/2)-(photo.getWidth()/2), photo.getWidth(), photo.getWidth());
	        }
        
	        // The input is already square, so both scale factors are equal and the call only
	        // resizes it to 300x300 without cropping.
	        photo_smanjena = scaleCenterCrop(finalBitmap, 300, 300);
	        
	        slikaProizvoda.setImageBitmap(photo_smanjena);
	        
	        // The upload starts right after capture. When offline, the photo is shown but not
	        // posted, so it has to be taken again once connected.
	        if(Resources.isOnline(context)){
				new UploadImage().execute((String[])null);
			}
			else{
				Resources.noConnDialog(context).show();
			}	    
            
        }
		 // This is a separate if rather than an else-if, so each result is checked against every
		 // branch in turn.
		 if (requestCode == MARKET && resultCode == Activity.RESULT_OK) {
		        
		        marketId = data.getExtras().getInt("marketId");
		        naziv_prodavnice = data.getExtras().getString("naziv_prodavnice");
		        slika_prodavnice_url = data.getExtras().getString("slika_url");
		        
		        btnIzaborProdavnice.setText(naziv_prodavnice);
		        ImageLoader imageLoader = new ImageLoader(getApplicationContext());
		        // The picker's relative path is joined to the base image URL, and ImageLoader
		        // fills slika_prodavnice_slika with the result.
		        imageLoader.DisplayImage(Resources.slike_prodavnica_url+slika_prodavnice_url, slika_prodavnice_slika);
		        		        
		        // Setting this flag is what lets the save button pass validation.
		        validationFlag = true;
         }               
		 // A result code of 33 reopens the store picker, whatever request it answers and even
		 // after the branches above have run.
		 if(resultCode==33)
		 {
			 Intent marketi = new Intent(this, IzborMarketaActivity.class);
             startActivityForResult(marketi, MARKET);
		 }
		 
    }
	
	/**
	 * Posts the 300x300 photo as Base64 text in "image", together with "barkod". onPostExecute
	 * hides the progress bar and tells of a failed upload.
	 */
	private class UploadImage extends AsyncTask<String, List<NameValuePair>,Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Resources.showProgresBar(context);
		}

		@Override
		protected Object doInBackground(String... params) {	
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
		    // PNG is lossless, so the quality value 100 has no effect. The bytes are
		    // Base64-encoded so they can travel as an ordinary form field.
		    photo_smanjena.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    byte [] byte_arr = stream.toByteArray();
		    String image_str = Base64.encodeBytes(byte_arr);
		    
		    // build the POST parameters: encoded image and barcode
		    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();				    
		    nameValuePairs.add(new BasicNameValuePair("image",image_str));
		    nameValuePairs.add(new BasicNameValuePair("barkod",barkod_vrijednost));
			
		    // send data to service
			try{
		     	HttpClient httpclient = new DefaultHttpClient();
		     	HttpPost httppost = new HttpPost(Resources.url_upload_image); 
		     	httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		     	HttpResponse response = httpclient.execute(httppost);
		     	// The result is true only when the reply is JSON whose Resources.SUCCESS value is
		     	// 1. Network errors, a non-JSON body or a missing key all reach the catch and
		     	// yield false.
		     	return new JSONObject(EntityUtils.toString(response.getEntity())).getInt(Resources.SUCCESS) == 1;
		    }catch(Exception e){
		   		System.out.println("Error in http connection "+e.toString());
		   	}
			
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Resources.hideProgressBar();
			// The result is typed as Object, so comparing with Boolean.TRUE treats anything other
			// than true as a failure.
			if(!Boolean.TRUE.equals(result)) {
				Resources.validationToast(context, "    Slika nije sačuvana, slikajte ponovo.    ");
			}
		}
	}
	
	
	/**
	 * Posts the form fields, the barcode and the chosen store id to Resources.url_create_product,
	 * and reports success as a Boolean in the same way UploadImage does.
	 */
	private class UploadData extends AsyncTask<String, List<NameValuePair>,Object>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Resources.showProgresBar(context);
		}

		@Override
		protected Object doInBackground(String... params) {	
			
			ArrayList<NameValuePair> parovi_za_post = new ArrayList<NameValuePair>();
		    
			parovi_za_post.add(new BasicNameValuePair("barkod", barkod_vrijednost));
			parovi_za_post.add(new BasicNameValuePair("naziv_proizvoda", nazivProizvoda.getText().toString()));
			// Only reached after validationFlag is true, so marketId comes from a store result and
			// not from its default of 0.
			parovi_za_post.add(new BasicNameValuePair("id_prodavnice", Integer.toString(marketId)));
			// The rating is sent as float text, so 3.5 stars becomes "3.5".
			parovi_za_post.add(new BasicNameValuePair("ocjena", Float.toString(ratingBar1.getRating())));
			parovi_za_post.add(new BasicNameValuePair("cijena", cijena.getText().toString()));
			parovi_za_post.add(new BasicNameValuePair("utisak_ime", utisakIme.getText().toString()));
			parovi_za_post.add(new BasicNameValuePair("utisak_naslov", utisakNaslov.getText().toString()));
			parovi_za_post.add(new BasicNameValuePair("utisak_tekst", utisakTekst.getText().toString()));
			
			try{
		     	HttpClient httpclient = new DefaultHttpClient();
		     	HttpPost httppost = new HttpPost(Resources.url_create_product); 
		     	httppost.setEntity(new UrlEncodedFormEntity(parovi_za_post, HTTP.UTF_8));
		     	HttpResponse response = httpclient.execute(httppost);
		     	// Stored only when the service answers success 1.
		     	return new JSONObject(EntityUtils.toString(response.getEntity())).getInt(Resources.SUCCESS) == 1;
		    }catch(Exception e){
		   		System.out.println("Error in http connection "+e.toString());
		   	}
			
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Resources.hideProgressBar();
			// The view scrolls back to the top in both outcomes, so the toast is seen with the
			// form's start.
			scrollView1.fullScroll(ScrollView.FOCUS_UP);
			if(Boolean.TRUE.equals(result)) {
				Resources.validationToast(context, "    Uspješno ste unijeli proizvod.    ");
				
				finish();
			} else {
				// The form stays open, so the product can be saved again.
				Resources.validationToast(context, "    Proizvod nije sačuvan, pokušajte ponovo.    ");
			}
		}
	}
	
	
}
