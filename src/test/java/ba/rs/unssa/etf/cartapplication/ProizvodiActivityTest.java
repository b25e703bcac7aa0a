package ba.rs.unssa.etf.cartapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProizvodiActivityTest extends ServerTestBase {

	@Test
	public void listsEveryProductThenSearchesAndATapOpensDetails() throws Exception {
		String shop = addShop("Tropic", "Prijedor");
		addProduct("5001", "Jogurt Lista", shop, "0.90", "3.0");
		addProduct("5002", "Kefir Lista", shop, "1.10", "5.0");
		ProizvodiActivity products = Robolectric.setupActivity(ProizvodiActivity.class);
		settle();
		View jogurt = row(products, "Jogurt Lista");
		assertEquals("0.90 KM", text(jogurt, R.id.najniza_cijena));
		assertEquals("Tropic", text(jogurt, R.id.naziv_prodavnice));
		assertTrue(text(jogurt, R.id.datum).matches("\\d{4}-\\d\\d-\\d\\d"));

		((EditText) products.findViewById(R.id.search_text_field)).setText("Kefir Lista");
		products.findViewById(R.id.searchButton).performClick();
		settle();
		ListView list = products.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		row(products, "Kefir Lista").performClick();
		Intent details = started(products);
		assertEquals(DetaljiProizvodaActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("5002", details.getStringExtra("barkod"));
	}

	@Test
	public void aScanResultListsTheScannedProduct() throws Exception {
		addProduct("5005", "Jaja Sken", addShop("Bingo", "Tuzla"), "2.40", "4.0");
		ProizvodiActivity products = Robolectric.setupActivity(ProizvodiActivity.class);
		settle();
		products.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "5005"));
		settle();
		assertEquals(1, ((ListView) products.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("2.40 KM", text(row(products, "Jaja Sken"), R.id.najniza_cijena));
	}

	@Test
	public void rowsShowTheProductImageAndTheShopLogoOrThePlaceholder() throws Exception {
		String withLogo = addShop("Idea", "Trebinje");
		Files.write(SHOP_IMAGES.resolve(withLogo + ".png"), png(9, 4, 0xcc3333));
		addProduct("5003", "Sir Slike", withLogo, "7.00", "4.0");
		post("upload_image.php", "barkod", "5003", "image", Base64.getEncoder().encodeToString(png(7, 5, 0x3366cc)));
		addProduct("5004", "Maslac Slike", addShop("Mercator", "Foca"), "3.00", "4.0");
		ProizvodiActivity products = Robolectric.setupActivity(ProizvodiActivity.class);
		((EditText) products.findViewById(R.id.search_text_field)).setText("Slike");
		products.findViewById(R.id.searchButton).performClick();
		settle();
		View sir = row(products, "Sir Slike");
		View maslac = row(products, "Maslac Slike");
		settle();
		assertEquals(7, shownWidth(sir.findViewById(R.id.slika_proizvoda)));
		assertEquals(9, shownWidth(sir.findViewById(R.id.slika_prodavnice)));
		assertEquals(48, shownWidth(maslac.findViewById(R.id.slika_proizvoda)));
		assertEquals(48, shownWidth(maslac.findViewById(R.id.slika_prodavnice)));
	}

	@Test
	public void starBucketsIncludeTheirUpperEdge() throws Exception {
		double[] averages = { -1, 0.5, 0.6, 1.0, 2.3, 3.5, 4.5, 4.6 };
		int[] stars = { R.drawable.zvijezde0ipo, R.drawable.zvijezde0ipo, R.drawable.zvijezde1, R.drawable.zvijezde1,
				R.drawable.zvijezde2ipo, R.drawable.zvijezde3ipo, R.drawable.zvijezde4ipo, R.drawable.zvijezde5 };
		JSONArray products = new JSONArray();
		JSONArray impressions = new JSONArray();
		for (double average : averages) {
			products.put(new JSONObject().put("barkod", "1").put("naziv_proizvoda", "P").put("min", "1")
					.put("naziv_prodavnice", "S").put("datum", "d").put("prodavnica.slika", "1.png").put("avg", average));
			impressions.put(new JSONObject().put("ime", "I").put("tekst", "T").put("datum", "d").put("ocjena", average));
		}
		ProizvodiActivity activity = Robolectric.setupActivity(ProizvodiActivity.class);
		LazyAdapter list = new LazyAdapter(activity, products);
		LazyAdapter2 reviews = new LazyAdapter2(activity, impressions);
		for (int i = 0; i < averages.length; i++) {
			assertTrue("list " + averages[i], hasBackground(
					list.getView(i, null, null).findViewById(R.id.prosjecna_ocjena), stars[i]));
			assertTrue("impression " + averages[i], hasBackground(
					reviews.getView(i, null, null).findViewById(R.id.prosjecna_ocjena), stars[i]));
		}
	}

	@Test
	public void magnifierHidesAndShowsTheSearchPanel() {
		ProizvodiActivity products = Robolectric.setupActivity(ProizvodiActivity.class);
		View panel = products.findViewById(R.id.linearLayout1);
		products.findViewById(R.id.btnLupa).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		products.findViewById(R.id.btnLupa).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void offlineTheListShowsTheNoConnectionDialogAndStaysEmpty() throws Exception {
		ProizvodiActivity products = offline(Robolectric.buildActivity(ProizvodiActivity.class)).setup().get();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(((ListView) products.findViewById(R.id.list)).getAdapter());
	}

	static View row(ProizvodiActivity products, String name) {
		return row((ListView) products.findViewById(R.id.list), R.id.naziv_proizvoda, name);
	}
}
