package ba.rs.unssa.etf.cartapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DetaljiProizvodaActivityTest extends ServerTestBase {

	static ActivityController<DetaljiProizvodaActivity> details(String barkod) {
		return Robolectric.buildActivity(DetaljiProizvodaActivity.class,
				new Intent().putExtra("barkod", barkod));
	}

	@Test
	public void showsTheProductItsImpressionsAndPricesWithTheLowestMarked() throws Exception {
		String konzum = addShop("Konzum", "Bijeljina");
		String bingo = addShop("Bingo", "Doboj");
		addProduct("6001", "Sok od jabuke", konzum, "2.50", "4.0");
		post("create_price.php", "barkod", "6001", "cijena", "1.99", "id_prodavnice", bingo);
		post("create_review.php", "barkod", "6001", "ocjena", "3.0", "utisak_ime", "Marko", "utisak_naslov", "",
				"utisak_tekst", "Slatko");
		post("upload_image.php", "barkod", "6001", "image", Base64.getEncoder().encodeToString(png(7, 5, 0x3366cc)));
		DetaljiProizvodaActivity details = details("6001").setup().get();
		settle();

		assertEquals("Sok od jabuke", text(details, R.id.naziv_proizvoda));
		assertEquals("1.99 KM", text(details, R.id.min));
		assertEquals("(2)", text(details, R.id.broj_ocjena));
		assertTrue(hasBackground(details.findViewById(R.id.prosjecna_ocjena), R.drawable.zvijezde3ipo));
		assertEquals(7, shownWidth(details.findViewById(R.id.slika_proizvoda)));

		ListView impressions = details.findViewById(R.id.lista_utisaka);
		assertEquals(2, impressions.getChildCount());
		assertEquals("Slatko", text(impressions.getChildAt(1), R.id.tekst));

		ListView prices = details.findViewById(R.id.lista_cijena);
		assertEquals(2, prices.getChildCount());
		View dearer = prices.getChildAt(0);
		View lowest = prices.getChildAt(1);
		assertEquals("Bingo (Doboj)", text(lowest, R.id.ime_i_lokacija));
		assertEquals("1.99 KM", text(lowest, R.id.cijena));
		assertEquals(0xff547d1f, ((TextView) lowest.findViewById(R.id.cijena)).getCurrentTextColor());
		assertEquals(View.VISIBLE, lowest.findViewById(R.id.tick).getVisibility());
		assertEquals("2.50 KM", text(dearer, R.id.cijena));
		assertEquals(View.GONE, dearer.findViewById(R.id.tick).getVisibility());
		View recycled = prices.getAdapter().getView(0, prices.getAdapter().getView(1, null, prices), prices);
		assertEquals("2.50 KM", text(recycled, R.id.cijena));
		assertEquals(View.GONE, recycled.findViewById(R.id.tick).getVisibility());
		assertEquals(((TextView) recycled.findViewById(R.id.datum)).getCurrentTextColor(),
				((TextView) recycled.findViewById(R.id.cijena)).getCurrentTextColor());
	}

	@Test
	public void theButtonsOpenTheFormsWithTheBarcode() throws Exception {
		addProduct("6002", "Keks", addShop("Maxi", "Zvornik"), "1.00", "2.0");
		DetaljiProizvodaActivity details = details("6002").setup().get();
		details.findViewById(R.id.btnDodajCijenu).performClick();
		Intent price = started(details);
		assertEquals(DodajCijenuActivity.class.getName(), price.getComponent().getClassName());
		assertEquals("6002", price.getStringExtra("barkod"));
		details.findViewById(R.id.btnDodajUtisak).performClick();
		Intent impression = started(details);
		assertEquals(DodajUtisakActivity.class.getName(), impression.getComponent().getClassName());
		assertEquals("6002", impression.getStringExtra("barkod"));
	}

	@Test
	public void anAnswerWithoutTheProductStillClosesTheProgressDialog() throws Exception {
		String url = Resources.url_get_product_details;
		Resources.url_get_product_details = Resources.server + "nema.php";
		try {
			details("6004").setup();
			settle();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Resources.url_get_product_details = url;
		}
	}

	@Test
	public void offlineOnlyTheNoConnectionDialogShows() throws Exception {
		DetaljiProizvodaActivity details = offline(details("6003")).setup().get();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("", text(details, R.id.naziv_proizvoda));
		assertEquals(0, ((ListView) details.findViewById(R.id.lista_cijena)).getChildCount());
	}
}
