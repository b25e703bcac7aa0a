package ba.rs.unssa.etf.cartapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void startScreenShowsTitleAndButtonsAndSearchOpensTheList() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertTrue(shows(main.getWindow().getDecorView(), "CartApp"));
		assertTrue(main.findViewById(R.id.btnScan).isShown());
		main.findViewById(R.id.btnSearch).performClick();
		assertEquals(25, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(ProizvodiActivity.class.getName(), started(main).getComponent().getClassName());
	}

	@Test
	public void offlineBothButtonsShowTheNoConnectionDialogThatOkCloses() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int button : new int[] { R.id.btnScan, R.id.btnSearch }) {
			main.findViewById(button).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("Neophodna internet konekcija.", text(dialog.getWindow().getDecorView(), R.id.text));
			dialog.findViewById(R.id.dialogButtonOK).performClick();
			assertFalse(dialog.isShowing());
		}
		assertNull(started(main));
	}

	@Test
	public void scanOfAKnownBarcodeOpensItsDetails() throws Exception {
		addProduct("3870001", "Mlijeko", addShop("Konzum", "Banja Luka"), "1.20", "4.0");
		Intent details = scan(Robolectric.setupActivity(MainActivity.class), Activity.RESULT_OK, "3870001");
		assertEquals(DetaljiProizvodaActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("3870001", details.getStringExtra("barkod"));
	}

	@Test
	public void scanOfAnUnknownBarcodeOpensTheNewProductFormAndACancelledScanOnlyToasts() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent form = scan(main, Activity.RESULT_OK, "3879999");
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Proizvoda nema u bazi"));
		assertEquals(NoviProizvodActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("3879999", form.getStringExtra("barkod"));

		assertNull(scan(main, Activity.RESULT_CANCELED, null));
		assertEquals("    Skeniranje je ponisteno!    ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAScannerAppScanToastsInsteadOfCrashing() {
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnScan).performClick();
		assertEquals("    Instalirajte aplikaciju za skeniranje barkoda.    ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSecondProgressDialogClosesTheFirstSoOneHideLeavesNoneOpen() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Resources.showProgresBar(main);
		Dialog first = ShadowDialog.getLatestDialog();
		Resources.showProgresBar(main);
		Resources.hideProgressBar();
		assertFalse(first.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps Scan, answers as the scanner app would, and returns what the app opened then. */
	static Intent scan(MainActivity main, int resultCode, String barcode) throws Exception {
		main.findViewById(R.id.btnScan).performClick();
		Intent request = started(main);
		assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
		shadowOf(main).receiveResult(request, resultCode, new Intent().putExtra("SCAN_RESULT", barcode));
		settle();
		return started(main);
	}
}
