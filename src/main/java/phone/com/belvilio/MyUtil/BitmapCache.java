package phone.com.belvilio.MyUtil;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache for Volley's ImageLoader: an LruCache whose size counts the bitmaps' bytes, so the
 * least recently used bitmaps are dropped once MAX_SIZE bytes are held. Each instance has its own
 * cache; ImageLoaderManager keeps one for the whole app.
 */
public class BitmapCache implements ImageCache {

	// 缓存上限10MB，按图片字节数计算
	private static final int MAX_SIZE = 10 * 1024 * 1024;

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		mCache = new LruCache<String, Bitmap>(MAX_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 一张图占用的字节数，如100x100的ARGB_8888为40000
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
