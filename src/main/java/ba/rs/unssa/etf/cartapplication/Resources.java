/*
 * Static helpers shared across an Android app: web-service endpoint URLs built from one base
 * address, fixed key strings, a no-connection dialog, a network check, a centered toast and one
 * app-wide progress dialog. State lives in static fields, so the most recent dialogs are reachable
 * from anywhere without passing references. showProgresBar and hideProgressBar cooperate through
 * progresBar, which holds at most one open progress dialog. The endpoint strings are fixed once,
 * when the class initializes.
 */
package ba.rs.unssa.etf.cartapplication;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class Resources {
	public static Dialog dialog;
	public static Dialog progresDialog;
	public static ProgressDialog progresBar;

	/** The web service's address; the system property cartapp.server points it elsewhere. */
	public static String server = System.getProperty("cartapp.server", "http://ws.cartapp.example/cartapp/");

	/**
	 * Each endpoint is joined to server during class initialization, so assigning server later
	 * leaves these URLs unchanged; the joins only form paths because the base value ends with a
	 * slash.
	 */
	public static String url_get_last_10 = server + "get_last_10.php";
	public static String slike_proizvoda_url = server + "slike_proizvoda/";
	public static String slike_prodavnica_url = server + "slike_prodavnica/";
	public static String url_search = server + "search.php";
	public static String url_get_product_details = server + "get_product_details2.php";
	public static String url_upload_image = server + "upload_image.php";
	public static String url_get_all_markets = server + "get_all_markets.php";
	public static String url_create_product = server + "create_product.php";
	public static String url_create_market = server + "create_market.php";
	public static String url_create_utisak = server + "create_review.php";
	public static String url_create_price = server + "create_price.php";

	public static final String NASLOV_UTISKA = "naslov";
	public static final String TEKST_UTISKA = "tekst";
	public static final String IME_UTISKA = "ime";
	public static final String OCJENA_UTISKA = "ocjena";
	public static final String LOKACIJA = "lokacija";
	public static final String DATUM = "datum";
	public static final String SLIKA_PRODAVNICE = "prodavnica.slika";
	public static final String SLIKA_PROIZVODA = "proizvod.slika";
	public static final String NAZIV_PRODAVNICE = "naziv_prodavnice";
	public static final String LOKACIJA_PRODAVNICE = "lokacija_prodavnice";
	public static final String CIJENA = "cijena";
	public static final String NAZIV_PROIZVODA = "naziv_proizvoda";
	public static final String SREDNJA_OCJENA = "avg";
	public static final String BROJ_OCJENA = "broj_ocjena";
	public static final String NAJNIZA_CIJENA = "min";
	public static final String IME_PRODAVNICE = "ime_prodavnice";
	public static final String AKCIJA = "akcija";
	public static final String BARKOD_PROIZVODA = "barkod";
	public static final String LOGO_PRODAVNICE = "slika";

	public static final String PRODUCTS = "products";
	public static final String SUCCESS = "success";

	public static final String MIN = "min";

	public static ImageView image;
	public static TextView prodavnica;
	public static TextView cijena;
	public static TextView proizvod;

	/**
	 * Each call inflates a fresh untitled dialog from custom_dialog and overwrites the static
	 * dialog field with it; the caller still has to show the returned dialog.
	 */
	public static Dialog noConnDialog(Context con) {
		dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle("Neophodna internet konekcija.");

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText("Neophodna internet konekcija.");
		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
		final Dialog shown = dialog;
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog that holds this button, even if a newer one was built since.
				shown.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; a null from
	 * getActiveNetworkInfo, meaning no active network, yields false. A network that is still
	 * connecting counts as online, so a request made right after may still fail.
	 */
	public static boolean isOnline(Context conn) {
		ConnectivityManager cm = (ConnectivityManager) conn.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Shows a long toast at the screen center with zero offsets, using the given context.
	 */
	public static void validationToast(Context context, String tekst) {
		Toast toast = Toast.makeText(context, tekst, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Indeterminate and not cancelable, so only hideProgressBar closes it. A dialog that is still
	 * showing is closed first, since the static field then holds only the new one.
	 */
	public static void showProgresBar(Context context) {
		hideProgressBar();
		progresBar = ProgressDialog.show(context, null, "Učitavanje...", true,
				false);
	}

	/**
	 * Dismisses and clears the shared dialog. When progresBar is null the dismiss call throws, and
	 * the empty catch turns that into a no-op. Clearing the field after a dismiss sends a second
	 * call down that same path rather than dismissing the same dialog twice.
	 */
	public static void hideProgressBar() {
		// the progress bar may already be gone or never shown
		try {
			progresBar.dismiss();
			progresBar = null;
		} catch (Exception ex) {
		}
	}
}
