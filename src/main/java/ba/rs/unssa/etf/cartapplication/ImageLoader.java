package ba.rs.unssa.etf.cartapplication;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from the web service into image views without blocking the screen.
 */
public class ImageLoader {

	/** The URL each view wants now; list rows are recycled, so it may change while loading. */
	private final Map<ImageView, String> imageViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	/** Shows the placeholder at once and the image when it has loaded; a failed load keeps the placeholder. */
	public void DisplayImage(String url, ImageView imageView) {
		imageViews.put(imageView, url);
		imageView.setImageResource(R.drawable.stub);
		new PhotoLoader(url, imageView).execute();
	}

	private class PhotoLoader extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream is = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && url.equals(imageViews.get(imageView))) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
