/*
 * Lists product categories with pull-to-refresh, showing cached JSON first and replacing it when
 * the server returns different data. loadData reads the cache on a worker thread, builds the
 * adapter through setupViewGroup, then calls refresh, which fetches, parses and stores new JSON; a
 * pull runs the same refresh through GetDataTask. jsonString and beans are shared between these
 * threads, tryStartLoading keeps two refreshes from overlapping, and UI changes are posted to
 * handler. The search box opens the search result screen, and cancel closes this one.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.adapter.SaleSearchAdapter;
import phone.com.belvilio.bean.ProductCate;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.PullToRefreshListView;

public class SaleSearchAct extends CommonAct implements View.OnClickListener {
	PullToRefreshListView pullToRefreshListView;
	SaleSearchAdapter pullListViewAdapter;

	private Handler handler = new Handler();
	private String jsonString = null;
	private ArrayList<ProductCate> beans = null;
	LinearLayout loading;
	/**
	 * Volatile so that the reset made on a worker thread at the end of refresh is seen by the next
	 * tryStartLoading call.
	 */
	private volatile boolean isLoading = false;
	private View search_edit_container;
	private View cancel_text;

	private View list_null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_search);
		setFlingFinish(false);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pic_main_list);
		pullToRefreshListView.reLayout();
		// Set a listener to be invoked when the list should be refreshed.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		list_null = findViewById(R.id.list_null);

		loading = (LinearLayout) findViewById(R.id.loading);

		search_edit_container = findViewById(R.id.search_edit_container);
		search_edit_container.setOnClickListener(this);
		cancel_text = findViewById(R.id.cancel_text);
		cancel_text.setOnClickListener(this);

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


	/**
	 * The cache read holds MMUtils.writeLock, the same lock refresh takes when writing the cache,
	 * so a read never overlaps a write. The cached list is shown before the network request, so a
	 * slow or failed fetch still leaves cached content on screen.
	 */
	private void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
					jsonString = dao.getJSONContentString(CodeConst.getProductCateUrl());
					dao.close();
				}
				setupViewGroup();
				refresh();
			}
		}).start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Redraws the rows when the user returns from another screen, without reloading any data.
		if (pullListViewAdapter != null) {
			pullListViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Called off the main thread by both loadData and refresh; parsing happens here and only the
	 * adapter swap is posted to the main thread. If jsonString is empty, beans keeps its earlier
	 * value, which is null before any data has loaded.
	 */
	void setupViewGroup() {
		MMUtils.assertInThread();
		if (!TextUtils.isEmpty(jsonString)) {
			beans = JsonManager.getProductCate(jsonString);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				pullListViewAdapter = new SaleSearchAdapter(SaleSearchAct.this, beans, handler, pullToRefreshListView);
				pullToRefreshListView.setAdapter(pullListViewAdapter);
				loading.setVisibility(View.GONE);
			}
		});
	}

	private void refresh() {
		// With no network, the loading view is hidden and an error tip is shown; with a network
		// but a refresh already running, nothing happens.
		if (!NetUtils.checkNetWorkStatus(this)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					TopTipDialog topTipDialog = new TopTipDialog(SaleSearchAct.this, false,
							getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		} else if (tryStartLoading()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.VISIBLE);
				}
			});
			boolean isDataUpdated = false;
			String jsonStringWeb = HttpUtil.request(CodeConst.getProductCateUrl());
			// Treats the response as new only when it is non-null and differs from the cached
			// text, including the case where nothing was cached.
			if ((jsonString == null && jsonStringWeb != null) || (jsonString != null && jsonStringWeb != null && !jsonString.equals(jsonStringWeb))) {
				//有数据更新了
				ArrayList<ProductCate> listViewEntrysWeb = JsonManager.getProductCate(jsonStringWeb);
				// An empty or unparsable list leaves both the old data and the cache untouched.
				if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
					jsonString = jsonStringWeb;
					beans = listViewEntrysWeb;
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getProductCateUrl(), jsonStringWeb);
						jsonCacheDao.close();
						isDataUpdated = true;
					}
				}
			}
			// Rebuilds the adapter only when the data changed; otherwise it just hides the loading
			// view.
			if (isDataUpdated) {
				setupViewGroup();
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.GONE);
					}
				});
			}
			// Clears the guard so the next load or pull can refresh again.
			isLoading = false;
		}
	}

	/**
	 * Test-and-set under the activity's monitor: the first caller gets true, and later callers get
	 * false until refresh clears isLoading.
	 */
	private synchronized boolean tryStartLoading() {
		if (isLoading) {
			return false;
		}
		isLoading = true;
		return true;
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs refresh for a pull on a background thread; onPostExecute always closes the pull header,
	 * whatever refresh did, and the result is always null.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// An offline pull shows the network tip without calling refresh.
			if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
				refresh();
			} else {

				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(SaleSearchAct.this, false,
								getString(R.string.toast_network_error));
						topTipDialog.show();
					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			pullToRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == search_edit_container) {
			MobclickAgent.onEvent(SaleSearchAct.this, UmengConst.ID_click_discount_search_titlebar_editview);
			Intent intent = new Intent(this, SaleSearchResultAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (v == cancel_text) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

}
