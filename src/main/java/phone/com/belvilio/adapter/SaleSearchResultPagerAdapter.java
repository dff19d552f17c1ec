/*
 * Supplies three pages to a ViewPager. Each page is a new SaleSearchResultListFragment given the
 * same keyword, title, name and Tag1 to Tag4 values, and positions 0, 1 and 2 select the goods,
 * history and top category. instantiateItem calls the fragment's onCreateView itself, adds the
 * fragment's main view to the pager, and returns that view as the page key. isViewFromObject
 * compares that key by identity and destroyItem removes it. Each page's total count goes to the
 * page's own CommonCallback method, and every page forwards cleanEditFocus.
 */
package phone.com.belvilio.adapter;

import android.app.LocalActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilio.mmutils.MyAsyncImageLoader;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.fragment.SaleSearchResultListFragment;
import phone.com.belvilio.util.LayoutUtils;

public class SaleSearchResultPagerAdapter extends PagerAdapter{

	LayoutInflater inflater;
	Context context;

	private String keywords = "";
	private String title = "";
	private String name = "";
	private int Tag1 = -1;
	private int Tag2 = -1;
	private int Tag3 = -1;
	private int Tag4 = -1;

	/** 异步加载图片类 */
	MyAsyncImageLoader asyncImageLoader;

	private LocalActivityManager mLocalActivityManager;

	private Bundle savedInstanceState;

	public SaleSearchResultPagerAdapter(Context context, 
			LocalActivityManager mLocalActivityManager, 
			String keywords, String title, String name, int Tag1, int Tag2,
			int Tag3, int Tag4, Bundle savedInstanceState, CommonCallback mCallback) {
		// With a null context the fields keep their defaults: empty strings, -1 tags and no
		// callback.
		if (context != null) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.keywords = keywords;
			this.mLocalActivityManager = mLocalActivityManager;
			this.title = title;
			this.name = name;
			this.Tag1 = Tag1;
			this.Tag2 = Tag2;
			this.Tag3 = Tag3;
			this.Tag4 = Tag4;
			this.savedInstanceState = savedInstanceState;
			this.mCallback = mCallback;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View arg0) { }

	@Override
	public int getCount() {
		// Fixed at three, one for each branch in instantiateItem.
		return 3;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		SaleSearchResultListFragment fragment = new SaleSearchResultListFragment();
		
		fragment.keywords = keywords;
		fragment.title = title;
		fragment.name = name;
		fragment.Tag1 = Tag1;
		fragment.Tag2 = Tag2;
		fragment.Tag3 = Tag3;
		fragment.Tag4 = Tag4;
		
		if (position == 0) {
			fragment.category = CodeConst.category_type_goods;
			fragment.categoryType = CodeConst.category_type_goods;
			fragment.setCallback(new SaleSearchResultListFragment.CommonCallback() {
				@Override
				public void onRefreshTotal(int total) {
					// mCallback is read when the fragment reports, so a callback set later through
					// setCallback still gets totals, and a null callback drops them.
					if (mCallback!=null) {
						mCallback.onRefreshGoodsTotal(total);
					}
				}
				@Override
				public void cleanEditFocus() {
					if (mCallback!=null) {
						mCallback.cleanEditFocus();
					}
				}
			});
		} else if (position == 1) {
			fragment.category = CodeConst.category_type_history;
			fragment.categoryType = CodeConst.category_type_history;
			fragment.setCallback(new SaleSearchResultListFragment.CommonCallback() {
				@Override
				public void onRefreshTotal(int total) {
					if (mCallback!=null) {
						mCallback.onRefreshHistoryTotal(total);
					}
				}
				@Override
				public void cleanEditFocus() {
					if (mCallback!=null) {
						mCallback.cleanEditFocus();
					}
				}
			});
		} else if (position == 2) {
			fragment.category = CodeConst.category_type_top;
			fragment.categoryType = CodeConst.category_type_top;
			fragment.setCallback(new SaleSearchResultListFragment.CommonCallback() {
				@Override
				public void onRefreshTotal(int total) {
					if (mCallback!=null) {
						mCallback.onRefreshTopTotal(total);
					}
				}
				@Override
				public void cleanEditFocus() {
					if (mCallback!=null) {
						mCallback.cleanEditFocus();
					}
				}
			});
		}
		
		// Builds the fragment's view with the pager as parent and the saved state given to the
		// constructor; getMainView is read only after this call.
		fragment.onCreateView(context, inflater, (ViewPager) view, savedInstanceState);

		View contentView = fragment.getMainView();
		// - resize
		LayoutUtils.doResize(context, (ViewGroup)contentView);
		((ViewPager) view).addView(contentView);
		// The page view itself is the key that isViewFromObject and destroyItem receive.
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) { }

	@Override
	public Parcelable saveState() {
		// No pager state is saved, so pages are rebuilt from the constructor arguments.
		return null;
	}

	@Override
	public void startUpdate(View arg0) { }

	/**
	 * Receives per-page totals and focus requests from every page.
	 */
	private CommonCallback mCallback;
	public void setCallback(CommonCallback mCallback) {
		this.mCallback = mCallback;
	}
	public static interface CommonCallback {
		public void onRefreshGoodsTotal(int total);
		public void onRefreshHistoryTotal(int total);
		public void onRefreshTopTotal(int total);
		public void cleanEditFocus();
    }
}
