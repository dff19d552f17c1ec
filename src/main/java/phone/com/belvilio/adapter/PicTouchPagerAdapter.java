/*
 * A ViewPager adapter that builds one page per URL in the list: a progress overlay with a zoomable
 * picture view on top, loading the "bmiddle" form of each URL through an async loader. Views are
 * tagged with keys built from the URL, so the load callback can find them again in the pager after
 * constructView has returned. A cached bitmap returned at once and a later callback both go to
 * initData and then hide the overlay. Taps are forwarded to the registered Callback.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.DownloadCustomView;
import phone.com.belvilio.view.SalmonViewPager;
import phone.com.belvilio.view.WeiboPicTouchView;

public class PicTouchPagerAdapter extends PagerAdapter {

	private Context context;
	private List<String> contentList;
	private SalmonViewPager viewPager;
	private Callback callback;
	private Handler handler = new Handler();
	private MyAsyncImageLoader asyncImageLoader;
	LayoutInflater mInflater;
	DisplayMetrics metric;
	private int screenW;
	public int screenH;
	int statusBarHeight;

	public interface Callback {
		public void onSingleTap();
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public PicTouchPagerAdapter(Context context, List<String> contentList,
			SalmonViewPager viewPager) {
		// The context is cast to Activity here, so passing any other Context throws
		// ClassCastException.
		this.context = context;
		this.contentList = contentList;
		this.viewPager = viewPager;
		asyncImageLoader = new MyAsyncImageLoader();
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		mInflater = LayoutInflater.from(context);
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		Rect outRect = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(outRect);
		// The top of the visible frame is taken as the status bar height, read once at
		// construction.
		statusBarHeight = outRect.top;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		// Removes from the viewPager field rather than from container, which assumes both are the
		// same pager.
		viewPager.removeView((View) object);

	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		// The list is kept as passed, so later changes to it show up as pages once the pager
		// refreshes.
		return contentList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = constructView(position);
		((ViewPager) container).addView(view);
		return view;
	}

	private void setupViews(HolderView holder, View convertView) {
		holder.container = (RelativeLayout) convertView
				.findViewById(R.id.container);
		holder.imageView = (NetworkImageView) convertView
				.findViewById(R.id.p_main_item_pic);
		holder.progress_container = (View) convertView
				.findViewById(R.id.progress_container);
		holder.customView = (DownloadCustomView) convertView
				.findViewById(R.id.customView);
		LayoutUtils.doResize(context, holder.container);
	}

	public View constructView(final int position) {

		String medium_picUrl = contentList.get(position);
		// Replaces every occurrence, e.g. ".../thumbnail/a.jpg" becomes ".../bmiddle/a.jpg"; a URL
		// without "thumbnail" is used unchanged.
		final String picUrl = medium_picUrl.replace("thumbnail", "bmiddle");
		AbsoluteLayout container = new AbsoluteLayout(context);
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
		View progress_rl = mInflater.inflate(R.layout.touch_progress_rl, null);
		DownloadCustomView customView = (DownloadCustomView)progress_rl.findViewById(R.id.customView);
		// The overlay fills the page at 0,0; the picture view added later draws above it.
		progress_rl.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0, 0));
		container.addView(progress_rl);
		progress_rl.setVisibility(View.VISIBLE);
        LayoutUtils.doResize(context, (ViewGroup)progress_rl);
		// These tag suffixes must match the lookups in the load callback below.
		progress_rl.setTag(picUrl + "_progressbar");
		customView.setTag(picUrl + "_customView");
		customView.reflush(0, false);
		
		final WeiboPicTouchView iv = new WeiboPicTouchView(context);
		// The plain URL is the tag the callback searches for; with duplicate URLs, findViewWithTag
		// returns the first match.
		iv.setTag(picUrl);
	
		iv.setLayoutParams(new AbsoluteLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
		container.addView(iv);
		
		Log.i("wison", picUrl);
		Bitmap tmpBitmap = asyncImageLoader.loadBitmap(picUrl,
				new MyAsyncImageLoader.MyImageCallback() {
					public void imageLoaded(final Bitmap imageBitmap,
							String imageUrl) {
						
						// Looks up by tag instead of capturing iv, so a page already removed from
						// the pager is not found and its result is dropped.
						final WeiboPicTouchView imageView = (WeiboPicTouchView) viewPager
								.findViewWithTag(imageUrl);
						final View progress_container = (View) viewPager
								.findViewWithTag(imageUrl + "_progressbar");
						if (imageView != null && imageBitmap!=null && !imageBitmap.isRecycled()) {
							// Posting to the handler moves the view update onto the thread that
							// built the adapter.
							handler.post(new Runnable() {
								public void run() {
									// Skips the medium bitmap if the view already shows its large
									// image.
									if (!imageView.isShowingLargeImage)
										imageView.initData(screenW, screenH - statusBarHeight,
												imageBitmap, asyncImageLoader, handler);
									progress_container.setVisibility(View.GONE);
								}
							});
						}
					}
				});
		// A bitmap returned at once is applied directly, hiding the overlay with no callback round
		// trip.
		if (tmpBitmap != null && !tmpBitmap.isRecycled()) {
			if (!iv.isShowingLargeImage)
				iv.initData(screenW, screenH - statusBarHeight, tmpBitmap,
						asyncImageLoader, handler);
			progress_rl.setVisibility(View.GONE);
		}

		// Taps on the page outside the picture view reach the same Callback as taps on the
		// picture.
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callback != null) {
					callback.onSingleTap();
				}
			}
		});

		iv.setTapListener(new WeiboPicTouchView.OnTapListener() {
			@Override
			public void onSingleTap() {
				if (callback != null) {
					callback.onSingleTap();
				}
			}
			@Override
			public void onDoubleTap() {
			}
			@Override
			public boolean isDialogShowing() {
				return false;
			}
			@Override
			public void onLongTap() {
			}
			@Override
			public void onChangeToPage(int page) {
				// Out-of-range pages are ignored, e.g. with 5 URLs a request for page 5 does
				// nothing; valid ones jump without animation.
				if (page >= 0 && page < contentList.size()) {
					viewPager.setCurrentItem(page, false);
				}
			}
		});
		return container;
	}

	static class HolderView {
		RelativeLayout container;
		NetworkImageView imageView;
		DownloadCustomView customView;
		View progress_container;
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged rebuild all pages.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are their own keys, since instantiateItem returns the view itself.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so nothing is restored.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}

}
