package ba.rs.unssa.etf.cartapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The forms that add shops, prices, impressions and products, and the shop picker they share. */
public class FormsTest extends ServerTestBase {

	static final String MISSING = "    Molimo Vas unesite sva polja.    ";

	static <T extends Activity> T form(Class<T> type, String barkod) {
		return Robolectric.buildActivity(type, new Intent().putExtra("barkod", barkod)).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Opens the picker from the form, as its shop button does, and settles its list. */
	static IzborMarketaActivity openPicker(Activity form) throws Exception {
		form.findViewById(R.id.btnIzborProdavnice).performClick();
		IzborMarketaActivity picker = Robolectric.buildActivity(IzborMarketaActivity.class, started(form)).setup().get();
		settle();
		return picker;
	}

	static View shopRow(IzborMarketaActivity picker, String name) {
		return row((ListView) picker.findViewById(R.id.listamarketa), R.id.naziv_marketa, name);
	}
	/** Hands the finished picker's answer back to the form that opened it. */
	static void answer(Activity form, Activity picker) throws Exception {
		Intent request = new Intent(form, IzborMarketaActivity.class);
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	static void chooseShop(Activity form, String name) throws Exception {
		IzborMarketaActivity picker = openPicker(form);
		shopRow(picker, name).performClick();
		answer(form, picker);
	}

	@Test
	public void thePickerListsShopsAndATapReturnsTheChosenOne() throws Exception {
		String id = addShop("Voli", "Istocno Sarajevo");
		Files.write(SHOP_IMAGES.resolve(id + ".png"), png(9, 4, 0xcc3333));
		IzborMarketaActivity picker = openPicker(form(DodajCijenuActivity.class, "8001"));
		View row = shopRow(picker, "Voli");
		settle();
		assertEquals("Istocno Sarajevo", text(row, R.id.lokacija));
		assertEquals(9, shownWidth(row.findViewById(R.id.slika_prodavnice)));
		row.performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(Integer.parseInt(id), result.getIntExtra("marketId", -1));
		assertEquals("Voli", result.getStringExtra("naziv_prodavnice"));
		assertEquals(id + ".png", result.getStringExtra("slika_url"));
	}

	@Test
	public void aNewShopIsStoredAndTheFormOpensAFreshPickerThatListsIt() throws Exception {
		DodajCijenuActivity form = form(DodajCijenuActivity.class, "8002");
		IzborMarketaActivity picker = openPicker(form);
		picker.findViewById(R.id.btnDodajNoviMarket).performClick();
		Intent request = started(picker);
		DodajMarketActivity market = Robolectric.buildActivity(DodajMarketActivity.class, request).setup().get();
		type(market, R.id.market_ime, "Novi Market");
		type(market, R.id.market_lokacija, "Brcko");
		market.findViewById(R.id.btnSacuvaj).performClick();
		settle();
		assertTrue(market.isFinishing());
		shadowOf(picker).receiveResult(request, shadowOf(market).getResultCode(), shadowOf(market).getResultIntent());
		assertTrue(picker.isFinishing());
		assertEquals(33, shadowOf(picker).getResultCode());
		answer(form, picker);
		IzborMarketaActivity fresh = Robolectric.buildActivity(IzborMarketaActivity.class, started(form)).setup().get();
		settle();
		assertEquals("Brcko", text(shopRow(fresh, "Novi Market"), R.id.lokacija));
	}

	@Test
	public void backLeavesThePickerWithResultZero() {
		IzborMarketaActivity picker = Robolectric.setupActivity(IzborMarketaActivity.class);
		picker.onBackPressed();
		assertTrue(picker.isFinishing());
		assertEquals(0, shadowOf(picker).getResultCode());
	}

	@Test
	public void anAddedPriceIsStoredAndShownAsTheLowest() throws Exception {
		String id = addShop("Aman", "Bihac");
		Files.write(SHOP_IMAGES.resolve(id + ".png"), png(9, 4, 0xcc3333));
		addProduct("8003", "Riza", addShop("Hose", "Mostar"), "2.00", "4.0");
		DodajCijenuActivity form = form(DodajCijenuActivity.class, "8003");
		chooseShop(form, "Aman");
		assertEquals("Aman", ((Button) form.findViewById(R.id.btnIzborProdavnice)).getText().toString());
		assertEquals(9, shownWidth(form.findViewById(R.id.slika_prodavnice)));
		type(form, R.id.cijena, "1.75");
		form.findViewById(R.id.btnSacuvaj).performClick();
		settle();
		assertTrue(form.isFinishing());

		DetaljiProizvodaActivity details = DetaljiProizvodaActivityTest.details("8003").setup().get();
		settle();
		assertEquals("1.75 KM", text(details, R.id.min));
		View added = ((ListView) details.findViewById(R.id.lista_cijena)).getChildAt(1);
		assertEquals("Aman (Bihac)", text(added, R.id.ime_i_lokacija));
		assertEquals(View.VISIBLE, added.findViewById(R.id.tick).getVisibility());
	}

	@Test
	public void anAddedImpressionIsStoredAndMovesTheCountAndStars() throws Exception {
		addProduct("8004", "Kafa", addShop("Robot", "Derventa"), "5.00", "5.0");
		DodajUtisakActivity form = form(DodajUtisakActivity.class, "8004");
		((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(3);
		type(form, R.id.utisak_ime, "Jelena");
		type(form, R.id.utisak_naslov, "Jaka");
		type(form, R.id.utisak_tekst, "Previse gorka");
		form.findViewById(R.id.btnSacuvaj).performClick();
		settle();
		assertTrue(form.isFinishing());

		DetaljiProizvodaActivity details = DetaljiProizvodaActivityTest.details("8004").setup().get();
		settle();
		assertEquals("(2)", text(details, R.id.broj_ocjena));
		assertTrue(hasBackground(details.findViewById(R.id.prosjecna_ocjena), R.drawable.zvijezde4));
		View added = ((ListView) details.findViewById(R.id.lista_utisaka)).getChildAt(1);
		assertEquals("Jelena", text(added, R.id.ime));
		assertEquals("Previse gorka", text(added, R.id.tekst));
	}

	@Test
	public void aNewProductWithItsPhotoIsStoredAndAScanThenOpensItsDetails() throws Exception {
		addShop("Zlatna Kapija", "Sokolac");
		NoviProizvodActivity form = form(NoviProizvodActivity.class, "8005");
		takePhoto(form, 160, 120);
		BufferedImage uploaded = ImageIO.read(new URL(Resources.slike_proizvoda_url + "8005.png"));
		assertEquals(300, uploaded.getWidth());
		assertEquals(300, uploaded.getHeight());
		chooseShop(form, "Zlatna Kapija");
		type(form, R.id.naziv_proizvoda, "Med");
		type(form, R.id.cijena, "12.00");
		((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(5);
		type(form, R.id.utisak_ime, "Petar");
		type(form, R.id.utisak_tekst, "Domaci");
		form.findViewById(R.id.btnSacuvaj).performClick();
		settle();
		assertTrue(form.isFinishing());

		Intent opened = MainActivityTest.scan(Robolectric.setupActivity(MainActivity.class), Activity.RESULT_OK, "8005");
		DetaljiProizvodaActivity details = Robolectric.buildActivity(DetaljiProizvodaActivity.class, opened).setup().get();
		settle();
		assertEquals("Med", text(details, R.id.naziv_proizvoda));
		assertEquals("12.00 KM", text(details, R.id.min));
		assertEquals("Zlatna Kapija (Sokolac)", text(((ListView) details.findViewById(R.id.lista_cijena)).getChildAt(0), R.id.ime_i_lokacija));
		assertEquals("Domaci", text(((ListView) details.findViewById(R.id.lista_utisaka)).getChildAt(0), R.id.tekst));
		assertEquals(300, shownWidth(details.findViewById(R.id.slika_proizvoda)));
	}

	@Test
	public void thePhotoIsCutToItsCentredSquareAndScaledTo300() throws Exception {
		for (int[] size : new int[][] { { 160, 120 }, { 120, 160 } }) {
			NoviProizvodActivity form = form(NoviProizvodActivity.class, "8006");
			Bitmap shown = takePhoto(form, size[0], size[1]);
			assertEquals(300, shown.getWidth());
			assertEquals(300, shown.getHeight());
			for (int[] at : new int[][] { { 0, 0 }, { 299, 299 }, { 0, 299 }, { 150, 150 } }) {
				assertEquals(Color.GREEN, shown.getPixel(at[0], at[1]));
			}
		}
	}

	/** Taps the photo, answers as the camera app would with a picture whose centred square is green and the rest red, and returns what the form shows. */
	static Bitmap takePhoto(NoviProizvodActivity form, int width, int height) throws Exception {
		form.findViewById(R.id.slika_proizvoda).performClick();
		Intent request = started(form);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		int side = Math.min(width, height);
		for (int x = (width - side) / 2; x < (width + side) / 2; x++) {
			for (int y = (height - side) / 2; y < (height + side) / 2; y++) {
				photo.setPixel(x, y, Color.GREEN);
			}
		}
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		settle();
		return ((BitmapDrawable) ((ImageView) form.findViewById(R.id.slika_proizvoda)).getDrawable()).getBitmap();
	}

	@Test
	public void aSaveThatTheServerDidNotStoreKeepsEachFormOpenAndSaysSo() throws Exception {
		addShop("Kod Mire", "Pale");
		DodajCijenuActivity price = form(DodajCijenuActivity.class, "8008");
		chooseShop(price, "Kod Mire");
		type(price, R.id.cijena, "1.00");
		DodajMarketActivity market = Robolectric.setupActivity(DodajMarketActivity.class);
		type(market, R.id.market_ime, "Nesacuvana");
		type(market, R.id.market_lokacija, "Pale");
		DodajUtisakActivity impression = form(DodajUtisakActivity.class, "8008");
		NoviProizvodActivity product = form(NoviProizvodActivity.class, "8009");
		chooseShop(product, "Kod Mire");
		for (Activity form : new Activity[] { impression, product }) {
			((RatingBar) form.findViewById(R.id.ratingBar1)).setRating(4);
			for (int field : new int[] { R.id.naziv_proizvoda, R.id.cijena, R.id.utisak_ime, R.id.utisak_tekst }) {
				if (form.findViewById(field) != null) {
					type(form, field, "1");
				}
			}
		}
		String[] urls = { Resources.url_create_price, Resources.url_create_market, Resources.url_create_utisak,
				Resources.url_create_product };
		Resources.url_create_price = Resources.url_create_market = Resources.url_create_utisak = Resources.url_create_product = Resources.server + "nema.php";
		try {
			for (Activity form : new Activity[] { price, market, impression, product }) {
				form.findViewById(R.id.btnSacuvaj).performClick();
				settle();
				assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ponovo.    "));
				assertFalse(form.isFinishing());
			}
		} finally {
			Resources.url_create_price = urls[0];
			Resources.url_create_market = urls[1];
			Resources.url_create_utisak = urls[2];
			Resources.url_create_product = urls[3];
		}
	}

	@Test
	public void eachFormRefusesAMissingFieldOrShopAndCancelCloses() throws Exception {
		addShop("Fis", "Vitez");
		DodajCijenuActivity price = form(DodajCijenuActivity.class, "8007");
		type(price, R.id.cijena, "1.00");
		assertRefused(price);
		chooseShop(price, "Fis");
		type(price, R.id.cijena, "");
		assertRefused(price);

		DodajMarketActivity market = Robolectric.setupActivity(DodajMarketActivity.class);
		type(market, R.id.market_ime, "Bez lokacije");
		assertRefused(market);
		type(market, R.id.market_ime, "");
		type(market, R.id.market_lokacija, "Bez imena");
		assertRefused(market);

		DodajUtisakActivity impression = form(DodajUtisakActivity.class, "8007");
		type(impression, R.id.utisak_ime, "Ime");
		type(impression, R.id.utisak_tekst, "Tekst");
		assertRefused(impression);
		((RatingBar) impression.findViewById(R.id.ratingBar1)).setRating(2);
		type(impression, R.id.utisak_ime, "");
		assertRefused(impression);
		type(impression, R.id.utisak_ime, "Ime");
		type(impression, R.id.utisak_tekst, "");
		assertRefused(impression);

		NoviProizvodActivity product = form(NoviProizvodActivity.class, "8007");
		((RatingBar) product.findViewById(R.id.ratingBar1)).setRating(4);
		int[] fields = { R.id.naziv_proizvoda, R.id.cijena, R.id.utisak_ime, R.id.utisak_tekst };
		for (int field : fields) {
			type(product, field, "1");
		}
		assertRefused(product);
		chooseShop(product, "Fis");
		for (int field : fields) {
			type(product, field, "");
			assertRefused(product);
			type(product, field, "1");
		}

		for (Activity form : new Activity[] { price, market, impression, product }) {
			form.findViewById(R.id.btnOdustani).performClick();
			assertTrue(form.isFinishing());
		}
	}

	private static void assertRefused(Activity form) {
		form.findViewById(R.id.btnSacuvaj).performClick();
		assertEquals(MISSING, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		ShadowToast.reset();
	}
}
