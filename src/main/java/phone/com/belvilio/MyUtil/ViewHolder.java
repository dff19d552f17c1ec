package phone.com.belvilio.MyUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import phone.com.belvilio.MyApp;

/**
 * Row holder for CommonAdapter: inflates the row layout once, keeps itself as the row's tag and
 * caches the child views it has looked up. get() reuses a recycled row and only updates the
 * position.
 */
public class ViewHolder {

	private final SparseArray<View> mViews;
	private int mPosition;
	private View mConvertView;

	// 所有行共用一个Volley ImageLoader(一个BitmapCache)和一个MyAsyncImageLoader
	private static ImageLoader sImageLoader;
	private static MyAsyncImageLoader sAsyncImageLoader;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
	}

	/**
	 * A null convertView inflates layoutId; otherwise the holder kept in its tag is reused.
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * The row's view with this id, looked up once and then taken from the cache. The type is
	 * whatever the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * Loads the image through Volley (MyApp's request queue and a BitmapCache). list_default
	 * shows until it arrives and on error. The URL is kept as the view's tag, so a recycled row
	 * ignores an answer for the URL it had before.
	 */
	public ViewHolder setImageByVolley(int viewId, final String url) {
		final ImageView view = getView(viewId);
		view.setTag(url);
		view.setImageResource(R.drawable.list_default);
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(MyApp.getRequestQueue(), new BitmapCache());
		}
		sImageLoader.get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null && url != null && url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// 失败时保持默认图
			}
		});
		return this;
	}

	/**
	 * Loads the image with the app's own MyAsyncImageLoader (memory, then file, then network).
	 * A cached bitmap is set at once; otherwise the callback sets it if the row still shows this
	 * URL.
	 */
	public ViewHolder setImageByUrl(int viewId, final String url) {
		final ImageView view = getView(viewId);
		view.setTag(url);
		if (sAsyncImageLoader == null) {
			sAsyncImageLoader = new MyAsyncImageLoader();
		}
		Bitmap bitmap = sAsyncImageLoader.loadBitmap(url,
				new MyAsyncImageLoader.MyImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						if (imageBitmap != null && !imageBitmap.isRecycled()
								&& imageUrl != null && imageUrl.equals(view.getTag())) {
							view.setImageBitmap(imageBitmap);
						}
					}
				});
		if (bitmap != null && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(R.drawable.list_default);
		}
		return this;
	}

	public int getPosition() {
		return mPosition;
	}
}
