package ba.rs.unssa.etf.cartapplication;

import android.content.Context;

/**
 * The shop logos' loader in product rows; it loads the same way as ImageLoader.
 */
public class ImageLoaderNew extends ImageLoader {

	public ImageLoaderNew(Context context) {
		super(context);
	}
}
