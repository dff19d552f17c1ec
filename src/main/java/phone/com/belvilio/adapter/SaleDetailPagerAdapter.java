/*
 * Pages through the images of an EntryDetail in a ViewPager that seems to loop. getCount reports
 * many times the real image count, and each position is mapped back to an image index by modulo.
 * Every page's NetworkImageView is tagged with its URL plus "_detail_pager", so setupPagerImg can
 * find it again in the given viewGroup and reload it. Tapping a page opens PicTouchAct on the
 * large-image list at that index. Views that got an image are kept by real index in imageViewMap.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.util.HashMap;
import java.util.Map;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.BitmapCache;
import phone.com.belvilio.act.PicTouchAct;
import phone.com.belvilio.bean.EntryDetail;
import phone.com.belvilio.util.LayoutUtils;

public class SaleDetailPagerAdapter extends PagerAdapter {
	Context context;
	EntryDetail bean;
	LayoutInflater inflater;
	MyAsyncImageLoader asyncImageLoader;
	public int count = 0;
	
	public int size = 0;

	private ViewGroup viewGroup;
	
	private Map<Integer, ImageView> imageViewMap = new HashMap<Integer, ImageView>();
	
	/**
	 * With a null context or bean, all fields stay unset and count and size stay 0.
	 */
	public SaleDetailPagerAdapter(Context context, EntryDetail bean, ViewGroup viewGroup) {
		if (context == null || bean == null) {
			return;
		}
		this.context = context;
		this.bean = bean;
		inflater = LayoutInflater.from(context);
		asyncImageLoader = new MyAsyncImageLoader();
		count = bean.images.size();
		// the page count is multiplied so that the pager appears to loop
		size = count * 1000;
		this.viewGroup = viewGroup;				
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * Changes only the reported page count; positions are still mapped back by modulo the real
	 * image count.
	 */
	public void setSize(int size) {
		this.size = size;
	}
	
	@Override
	public int getCount() {
		return size;
	}
	
	/**
	 * Reloads the page tagged with this URL, using a new ImageLoader and BitmapCache on each call.
	 * Any exception is swallowed, including when no view carries the tag and img is null.
	 */
	public void setupPagerImg(String imageUrl) {
		try {
			NetworkImageView img = (NetworkImageView) viewGroup.findViewWithTag(imageUrl + "_detail_pager");
			ImageLoader imageLoader = new ImageLoader(MyApp.getRequestQueue(), new BitmapCache());
			img.setDefaultImageResId(R.drawable.detail_default);
			img.setErrorImageResId(R.drawable.detail_default);
			img.setBackgroundColor(Color.parseColor("#00000000"));
			img.setImageUrl(imageUrl, imageLoader);
		} catch (Exception e) {
			
		}
	}

	@Override
	public Object instantiateItem(View collection, final int position) {
		// For example, with 3 images, position 1504 gives 1504 % 3 = 1, the second image.
		final int pos = position % count;
		View contentView = inflater.inflate(R.layout.sale_detail_list_pager_item, null);
		NetworkImageView img = (NetworkImageView) contentView.findViewById(R.id.img);
		String imageUrl = "";
		// A null or empty URL leaves imageUrl empty, so no image is requested and the view is not
		// added to imageViewMap.
		if (bean.images.get(pos) != null && !bean.images.get(pos).isEmpty()) {
			imageUrl = bean.images.get(pos);
		}		
		img.setTag(imageUrl + "_detail_pager");		// 设置缓存ID
		if (imageUrl != null && !"".equals(imageUrl)) {
			ImageLoader imageLoader = new ImageLoader(MyApp.getRequestQueue(), new BitmapCache());
			img.setDefaultImageResId(R.drawable.detail_default);
			img.setErrorImageResId(R.drawable.detail_default);
			img.setBackgroundColor(Color.parseColor("#00000000"));
			img.setImageUrl(imageUrl, imageLoader);
			// Keyed by real index, so repeated pages overwrite the same entry; getImgCount then
			// counts distinct images, not pages.
			imageViewMap.put(pos, img);
		}
		
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PicTouchAct.class);
				intent.putExtra("list", bean.images_l);
				// PicTouchAct reads its start index from this static field, so it is set before
				// the activity starts.
				PicTouchAct.index = pos;
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.alpha_on, R.anim.stand);
			}
		});

		LayoutUtils.doResize(context, (ViewGroup)contentView);
				
		((ViewPager) collection).addView(contentView);	
		
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so a reference check is enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores what it gets.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}
	
	public ImageView getImg(int pos){
		return imageViewMap.get(pos);
	}
	
	public int getImgCount(){
		return imageViewMap.size();
	}
}
