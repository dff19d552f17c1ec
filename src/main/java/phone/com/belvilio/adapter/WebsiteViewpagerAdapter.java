/*
 * Supplies a two-page ViewPager: page 0 holds a pull-to-refresh list of overseas suppliers, and
 * page 1 a pull-to-refresh list of transport companies with a tappable index column beside it.
 * Data reaches the pages through setOverseaSuppliersList and setTransportCompanysList, which store
 * the lists in fields and bind them to the current list views. instantiateItem reads the same
 * fields, so a page built later still shows data already received. Pulling to refresh runs an
 * AsyncTask that asks the WebsiteFragment to reload off the UI thread and then clears the refresh
 * indicator on the UI thread.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.HashMap;

import phone.com.belvilio.bean.OverseaSuppliersBean;
import phone.com.belvilio.fragment.WebsiteFragment;
import phone.com.belvilio.view.CommonViewPager;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.PullToRefreshListView;

public class WebsiteViewpagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	private CommonViewPager viewPager;
	private Handler handler;
	private MyAsyncImageLoader myAsyncImageLoader;

	/**
	 * Each instance of this pager keeps its own supplier adapter.
	 */
	OverseaSuppliersAdapter overseaSuppliersAdapter;
	/**
	 * View references for page 0, replaced each time the page is instantiated. The supplier setter
	 * uses them directly, so page 0 must be instantiated before setOverseaSuppliersList is called.
	 */
	PullToRefreshListView overseaSupplierListView;
	LinearLayout overseaSuppliersLoading;
	ArrayList<OverseaSuppliersBean> overseaSuppliersList;

	/**
	 * Page 1 counterparts; the list mixes ExpressBean rows and String headers as
	 * TransportCompanysAdapter expects.
	 */
	PullToRefreshListView transportCompanyListView;
	TransportCompanysAdapter transportCompanyAdapter;
	LinearLayout transportCompanyLoading;
	ArrayList<Object> transportCompanysList;
	
	/**
	 * Index labels shown down the side of page 1, and the container they are drawn into.
	 */
	LinearLayout indexContainer;
	ArrayList<String> index;

	WebsiteFragment fragment;
	/**
	 * Maps each index label to the list position that loadIndex jumps to when the label is tapped.
	 */
	HashMap<String, Integer> indexPositionMap;

	public WebsiteViewpagerAdapter(Context context, CommonViewPager viewPager, Handler handler, WebsiteFragment fragment) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.viewPager = viewPager;
		this.handler = handler;
		// One loader instance is handed to every adapter this pager creates.
		myAsyncImageLoader = new MyAsyncImageLoader();
		this.fragment = fragment;
	}

	/**
	 * Removes the page view that instantiateItem added; the object key is that view itself.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	/**
	 * Fixed at two pages, matching the two positions instantiateItem builds.
	 */
	@Override
	public int getCount() {
		return 2;
	}

	/**
	 * POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged, so
	 * pages are destroyed and built again by instantiateItem.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Inflates the page layout and repoints the page fields at the new views. If data is already
	 * stored, it binds that data and hides the loading view; with no data the loading view stays
	 * visible until a setter supplies it. A new adapter is built because an adapter keeps the list
	 * view it was given for image lookups, and the old adapter refers to the previous view.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		View contentView = null;

		switch (position) {
		case 0:
			contentView = inflater.inflate(R.layout.website_oversea_supplier, null);
			overseaSupplierListView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
			overseaSupplierListView.reLayout();
			overseaSupplierListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				public void onRefresh() {
					new OverseaSuppliersRefreshTask().execute();
				}
			});
			overseaSuppliersLoading = (LinearLayout) contentView.findViewById(R.id.loading);

			if (overseaSuppliersList != null) {
				if (overseaSuppliersAdapter == null) {
					overseaSuppliersAdapter = new OverseaSuppliersAdapter(context, overseaSuppliersList, myAsyncImageLoader, overseaSupplierListView);
					overseaSupplierListView.setAdapter(overseaSuppliersAdapter);
				}
				else {
					overseaSuppliersAdapter = new OverseaSuppliersAdapter(context, overseaSuppliersList, myAsyncImageLoader, overseaSupplierListView);
					overseaSupplierListView.setAdapter(overseaSuppliersAdapter);
				}
				overseaSuppliersLoading.setVisibility(View.GONE);
			}
			else {
				overseaSuppliersLoading.setVisibility(View.VISIBLE);
			}

			break;
		case 1:
			contentView = inflater.inflate(R.layout.website_transport_company, null);
			transportCompanyListView = (PullToRefreshListView) contentView.findViewById(R.id.listview);
			transportCompanyListView.reLayout();
			transportCompanyListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

				public void onRefresh() {
					new TransportCompanyRefreshTask().execute();
				}
			});
			transportCompanyLoading = (LinearLayout) contentView.findViewById(R.id.loading);

			// The index column is narrow and padded at top and bottom by scaled design sizes.
			indexContainer = (LinearLayout) contentView.findViewById(R.id.indexContainer);
			((RelativeLayout.LayoutParams) indexContainer.getLayoutParams()).width = DensityUtil.tranSize(40);
			indexContainer.setPadding(0, DensityUtil.tranSize(10), 0, DensityUtil.tranSize(10));

			if (transportCompanysList != null) {
				if (transportCompanyAdapter == null) {
					transportCompanyAdapter = new TransportCompanysAdapter(context, transportCompanysList, myAsyncImageLoader, transportCompanyListView);
					transportCompanyListView.setAdapter(transportCompanyAdapter);
				}
				else {
					transportCompanyAdapter = new TransportCompanysAdapter(context, transportCompanysList, myAsyncImageLoader, transportCompanyListView);
					transportCompanyListView.setAdapter(transportCompanyAdapter);
				}
				transportCompanyLoading.setVisibility(View.GONE);
			}
			else {
				transportCompanyLoading.setVisibility(View.VISIBLE);
			}
			
			// Rebuilds the index in the new container from the stored labels.
			loadIndex();
			
			break;
		}

		((ViewPager) collection).addView(contentView);

		return contentView;
	}
	
	/**
	 * Replaces all index labels with one scaled text view per entry in index. It does nothing when
	 * index is null or empty, which leaves any labels already there. Tapping a label scrolls the
	 * transport list to its mapped position: with a map of {"A": 0, "K": 12}, tapping K calls
	 * setSelection(12), and labels absent from the map do nothing. When index is non-empty,
	 * indexContainer must exist, so page 1 must have been instantiated.
	 */
	private void loadIndex() {
		if (index != null && !index.isEmpty()) {
			indexContainer.removeAllViews();
			int indexLength = index.size();
			for (int i = 0; i < indexLength; i++) {
				final String indexTag = index.get(i);
				MyTextView tv = new MyTextView(context);
				tv.setText(indexTag);
				tv.setTextSize(DensityUtil.tranSize(20));
				tv.setPadding(DensityUtil.tranSize(8), DensityUtil.tranSize(6), DensityUtil.tranSize(8), DensityUtil.tranSize(6));
				tv.setTextColor(context.getResources().getColor(R.color.index_text_color));
				tv.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (indexPositionMap != null && indexPositionMap.containsKey(indexTag)) {
							transportCompanyListView.setSelection(indexPositionMap.get(indexTag));
						}
					}
				});
				indexContainer.addView(tv);
			}
		}
	}

	/**
	 * Uses the same tag lookup as the list adapter's version but searches the whole ViewPager, so
	 * it can find a tagged ImageView on either page.
	 */
	Bitmap getImageBitmap(String imageUrl, final String tag) {
		return myAsyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageView = (ImageView) viewPager.findViewWithTag(tag);
				if (imageView != null && imageBitmap != null && !imageBitmap.isRecycled()) {
					imageBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Drawable d1 = new BitmapDrawable(imageBitmap);
					imageView.setBackgroundDrawable(d1);
				}
			}
		});
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	/**
	 * Nothing is restored, and saveState returns null, so no pager state is kept.
	 */
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	/**
	 * Stores the list for later page rebuilds and binds it now with a new adapter; a null list
	 * shows the loading view instead.
	 */
	public void setOverseaSuppliersList(ArrayList<OverseaSuppliersBean> overseaSuppliersList) {
		this.overseaSuppliersList = overseaSuppliersList;

		if (overseaSuppliersList != null) {
			if (overseaSuppliersAdapter == null) {
				overseaSuppliersAdapter = new OverseaSuppliersAdapter(context, overseaSuppliersList, myAsyncImageLoader, overseaSupplierListView);
				overseaSupplierListView.setAdapter(overseaSuppliersAdapter);
			}
			else {
				overseaSuppliersAdapter = new OverseaSuppliersAdapter(context, overseaSuppliersList, myAsyncImageLoader, overseaSupplierListView);
				overseaSupplierListView.setAdapter(overseaSuppliersAdapter);
			}
			overseaSuppliersLoading.setVisibility(View.GONE);
		}
		else {
			overseaSuppliersLoading.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the list together with its index labels and position map, which must describe the
	 * same list. Unlike the supplier setter, it keeps an existing adapter by swapping its list and
	 * notifying it, so that adapter still refers to the list view it was created with.
	 */
	public void setTransportCompanysList(ArrayList<Object> transportList, ArrayList<String> index, HashMap<String, Integer> indexPositionMap) {
		transportCompanysList = transportList;
		this.index = index;
		this.indexPositionMap = indexPositionMap;
		if (transportCompanysList != null) {
			if (transportCompanyAdapter == null) {
				transportCompanyAdapter = new TransportCompanysAdapter(context, transportCompanysList, myAsyncImageLoader, transportCompanyListView);
				transportCompanyListView.setAdapter(transportCompanyAdapter);
			}
			else {
				transportCompanyAdapter.setList(transportCompanysList);
				transportCompanyAdapter.notifyDataSetChanged();
			}
			transportCompanyLoading.setVisibility(View.GONE);
		}
		else {
			transportCompanyLoading.setVisibility(View.VISIBLE);
		}
		
		// Redraws the index even when transportList is null, using the labels just stored.
		loadIndex();
	}

	/**
	 * Calls fragment.refreshTransportCompany on a background thread, but only when page 1 has both
	 * a list view and an adapter. onPostExecute then stops the pull-to-refresh indicator on the UI
	 * thread. The result is always null and is not used.
	 */
	private class TransportCompanyRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			if (transportCompanyListView != null && transportCompanyAdapter != null) {
				fragment.refreshTransportCompany();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[]result) {
			if (transportCompanyListView != null) {
				transportCompanyListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Same flow for page 0, calling fragment.refreshOverseaSuppliers.
	 */
	private class OverseaSuppliersRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {

			if (overseaSupplierListView != null && overseaSuppliersAdapter != null) {
				fragment.refreshOverseaSuppliers();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[]result) {
			if (overseaSupplierListView != null) {
				overseaSupplierListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
}
