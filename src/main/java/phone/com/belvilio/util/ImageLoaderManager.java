/*
 * A lazily created singleton around one Volley ImageLoader, built over the app's shared request
 * queue and a single BitmapCache. Every NetworkImageView loaded through it therefore shares one
 * in-memory bitmap cache. getInstance is synchronized, so concurrent first calls still create only
 * one instance.
 */
package phone.com.belvilio.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quaberio.quaberio.R;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.BitmapCache;

public class ImageLoaderManager {

	private final com.android.volley.toolbox.ImageLoader mImageLoader;
	private final RequestQueue mQueue;
	private final BitmapCache mCache;

	private static ImageLoaderManager sInstance;

	private ImageLoaderManager() {
		mCache = new BitmapCache();
		mQueue = MyApp.getRequestQueue();
		mImageLoader = new ImageLoader(mQueue, mCache);
	}

	public static synchronized ImageLoaderManager getInstance() {
		if (sInstance == null) {
			sInstance = new ImageLoaderManager();
		}
		return sInstance;
	}

	public void loadImage(NetworkImageView target, String url) {
		loadImage(target, url, R.drawable.detail_default,
				R.drawable.detail_default);
	}

	public void loadImage(NetworkImageView target, String url, int defImg,
			int errImg) {
		// The default and error resources are set before setImageUrl, which starts the request
		// that decides which of them the view shows.
		target.setDefaultImageResId(defImg);
		target.setErrorImageResId(errImg);
		target.setImageUrl(url, mImageLoader);
	}
}
