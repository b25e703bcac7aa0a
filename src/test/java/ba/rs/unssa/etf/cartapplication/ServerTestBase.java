package ba.rs.unssa.etf.cartapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cartserver.CartServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Runs the app under Robolectric against the server stand-in, started once and named before Resources loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	static final Path SHOP_IMAGES;
	static final CartServer SERVER;

	static {
		try {
			SHOP_IMAGES = Files.createTempDirectory("shops");
			SERVER = new CartServer(SHOP_IMAGES);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("cartapp.server", SERVER.baseUrl());
	}

	/** Lets the background tasks finish, then runs what they handed to the main thread, until all is quiet. */
	static void settle() throws InterruptedException {
		for (int round = 0; round < 4; round++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Posts a form to the stand-in, as the app's forms do. */
	static void post(String call, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + call).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		c.getInputStream().readAllBytes();
	}

	/** Adds a shop and returns its id. */
	static String addShop(String name, String place) throws Exception {
		post("create_market.php", "naziv_prodavnice", name, "lokacija", place);
		JSONArray markets = new JSONObject(new String(new URL(SERVER.baseUrl() + "get_all_markets.php")
				.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("markets");
		return markets.getJSONObject(markets.length() - 1).getString("id");
	}

	/** Adds a product with one price at the shop and one impression. */
	static void addProduct(String barkod, String name, String shopId, String price, String stars) throws Exception {
		post("create_product.php", "barkod", barkod, "naziv_proizvoda", name, "id_prodavnice", shopId, "ocjena", stars,
				"cijena", price, "utisak_ime", "Ana", "utisak_naslov", "", "utisak_tekst", "Dobro");
	}

	/** A PNG of the given size in one colour, as the stand-in serves images. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The width of the bitmap an image view shows: the placeholder is 48 wide. */
	static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** Whether the view's background is this drawable resource. */
	static boolean hasBackground(View view, int drawable) {
		return view.getBackground().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
	}

	/** The row a list's adapter makes for the item whose name view shows this name, newest first. */
	static View row(ListView list, int nameId, String name) {
		for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(text(row, nameId))) {
				return row;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	/** Takes the network away from the activity before it is created. */
	static <T extends Activity> ActivityController<T> offline(ActivityController<T> controller) {
		shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		return controller;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The activity the given one started last, with its extras. */
	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether some text view under root shows exactly this text. */
	static boolean shows(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
