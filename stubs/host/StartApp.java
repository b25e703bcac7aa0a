/*
 * Stand-in for the Android device: starts the app as its launcher would, MainActivity built by
 * Robolectric, with the web service stand-in (cartserver.CartServer) running on loopback, and
 * prints what the start screen shows. Run it with: mvn test -Dtest=StartApp
 */
package host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ba.rs.unssa.etf.cartapplication.MainActivity;
import cartserver.CartServer;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CartServer server = new CartServer(Files.createTempDirectory("shops"));
		System.setProperty("cartapp.server", server.baseUrl());
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		System.out.println("CartApp is running, its web service at " + server.baseUrl() + "; the start screen shows:");
		print(main.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
