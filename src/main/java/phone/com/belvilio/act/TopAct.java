/*
 * Shows a pull-to-refresh list of sale entries for categoryType, filled first from the JSON cache
 * and then from the network. loadData reads the cached page-0 JSON on a new thread, builds the
 * adapter, then calls refresh. refresh fetches page 0 and, when the response is new and parses to
 * entries, stores it in the cache and rebuilds the list. Reaching the end of the list calls
 * loadNext, which fetches the page numbered by page and appends its entries. Both do network work
 * on the calling thread and post view changes through handler; tryStartLoading keeps them from
 * overlapping.
 */
package phone.com.belvilio.act;

import android.content.Context;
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
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.adapter.PullListViewAdapter;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.PullToRefreshListView;

public class TopAct extends CommonAct {

	/**
	 * Notified on fling or touch scroll, but only when mCallback is non-null.
	 */
	public interface Callback {
		void onScrolled();
	}

	private Context ctx;
	private View list_layout;
	PullToRefreshListView pullToRefreshListView;
	PullListViewAdapter pullListViewAdapter;
	private View back_view;
	/**
	 * Last page-0 JSON accepted from the cache or the network. refresh compares each new response
	 * against it, so an unchanged response does not rebuild the list.
	 */
	private String jsonString = null;
	private ArrayList<Object> listViewEntrys = null;
	/**
	 * Set only through tryStartLoading, and cleared at the end of each refresh or loadNext that
	 * started.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Lets refresh show the loading indicator only once, on the first load that starts.
	 */
	private boolean isLoadingCanShow = true;
	private boolean isLoadNext = true;
	private View list_null;
	LinearLayout loading;
	private Callback mCallback;
	public String categoryType = CodeConst.category_type_top;
	/**
	 * Next page loadNext requests. setupViewGroup resets it to 1, since page 0 is the one refresh
	 * fetches.
	 */
	private int page = 1;

	private Handler handler = new Handler();

	/**
	 * Atomic check-and-set: it returns true and marks loading only when no load is running, so two
	 * threads cannot both start one.
	 */
	private synchronized boolean tryStartLoading() {
		if (isLoading) {
			return false;
		}
		isLoading = true;
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_top);
		ctx = this;
		list_layout = findViewById(R.id.top_listview);
		back_view = findViewById(R.id.back_view);

		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopAct.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});

		pullToRefreshListView = (PullToRefreshListView) list_layout
				.findViewById(R.id.pic_main_list);
		pullToRefreshListView.reLayout();
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						new GetDataTask().execute();
					}
				});
		// Hides the more-footer first. With no network, it shows an error tip instead of loading.
		ListPageLoadListener scrollListener = new ListPageLoadListener() {
			@Override
			public void loadNextPage() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pullListViewAdapter.setContainMore(false);
					}
				});

				if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
					// After one empty or failed page, isLoadNext stays false until the next
					// refresh sets it back.
					if (isLoadNext) {
						loadNext();
						handler.post(new Runnable() {
							@Override
							public void run() {
								pullListViewAdapter.setContainMore(false);
							}
						});
					}
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							pullListViewAdapter.setContainMore(false);
							TopTipDialog topTipDialog = new TopTipDialog(ctx,
									false, ctx
									.getString(R.string.toast_network_error));
							topTipDialog.show();
						}
					});
				}
			}
		};
		scrollListener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
			@Override
			public void onScrollStateIdle(int first, int last) {
				if (pullListViewAdapter != null) {
				}

			}

			@Override
			public void onScrollStateFling() {
				if (mCallback != null) {
					mCallback.onScrolled();
				}
			}

			@Override
			public void onScrollStateTouchScroll() {
				if (mCallback != null) {
					mCallback.onScrolled();
				}
			}
		});
		pullToRefreshListView.setOnScrollListener(scrollListener);
		list_null = list_layout.findViewById(R.id.list_null);
		loading = (LinearLayout) list_layout.findViewById(R.id.loading);
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		loadData();
	}

	/**
	 * Called from loadData's thread or GetDataTask, so it does not run on the main thread. Without
	 * network, it hides the spinner and shows a tip. If another load already holds the flag, it
	 * returns without doing anything.
	 */
	private void refresh() {
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx
							.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		} else if (tryStartLoading()) {
			isLoadNext = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isLoadingCanShow) {
						isLoadingCanShow = false;
						loading.setVisibility(View.VISIBLE);
					}
				}
			});
			boolean isDataUpdated = false;
			String jsonStringWeb = HttpUtil.request(CodeConst.getSaleUrl(
					categoryType, "0"));
			// The response is taken only when it is non-null and differs from jsonString, for
			// example on the first load while jsonString is null. An identical response skips
			// parsing and the cache write.
			if ((jsonString == null && jsonStringWeb != null)
					|| (jsonString != null && jsonStringWeb != null && !jsonString
					.equals(jsonStringWeb))) {
				ArrayList<Object> listViewEntrysWeb = JsonManager
						.getSaleEntrys(jsonStringWeb, categoryType);
				// A null or empty parse result keeps the old list and the old cache entry.
				if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
					jsonString = jsonStringWeb;
					listViewEntrys = listViewEntrysWeb;
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(
								CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getSaleUrl(
								categoryType, "0"), jsonStringWeb);
						jsonCacheDao.close();
						isDataUpdated = true;
					}
				}
			}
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
			// Cleared before the empty-view check is posted, and that check reads listViewEntrys
			// as it stands when the post runs.
			isLoading = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (listViewEntrys == null || listViewEntrys.isEmpty()) {
						// 如果列表没东西就显示为空的界面
						list_null.setVisibility(View.VISIBLE);
					} else {
						list_null.setVisibility(View.GONE);
					}
				}
			});

		}
	}

	/**
	 * Re-parses jsonString when it is present and builds a fresh adapter on the main thread, which
	 * drops any pages appended by loadNext. page is reset to 1 to match.
	 */
	void setupViewGroup() {
		page = 1;
		MMUtils.assertInThread();
		if (!TextUtils.isEmpty(jsonString)) {
			listViewEntrys = JsonManager.getSaleEntrys(jsonString, categoryType);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {

				boolean containHeadline = false;
				pullListViewAdapter = new PullListViewAdapter(ctx, containHeadline,
						0, listViewEntrys, new PullListViewAdapter.CallBack() {
					@Override
					public View loadFirstItem() {
						return null;
					}

					@Override
					public void deleteStoreCleaned(){
					}
				}, true,handler,pullToRefreshListView, categoryType, null);
				pullToRefreshListView.setAdapter(pullListViewAdapter);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (pullToRefreshListView != null
								&& pullListViewAdapter != null
								&& pullToRefreshListView.getFirstVisiblePosition() < 2) {
						}
					}
				}, 500);
				loading.setVisibility(View.GONE);
			}
		});
	}

	public void loadNext() {
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pullListViewAdapter.setContainMore(false);
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx
							.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		} else if (tryStartLoading()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					pullListViewAdapter.setContainMore(true);
				}
			});
			// Requests the page numbered by page, which advances only when that page returned
			// entries.
			String jsonStringNext = HttpUtil.request(CodeConst.getSaleUrl(
					categoryType, "" + (page)));
			// An empty response or an empty parse result hides the footer and ends paging.
			if (!TextUtils.isEmpty(jsonStringNext)) {
				final ArrayList<Object> listViewEntrysNext = JsonManager
						.getSaleEntrys(jsonStringNext, categoryType);
				if (null != listViewEntrysNext
						&& !listViewEntrysNext.isEmpty()) {
					// Entries are added to the adapter's list and notified, both on the main thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							pullListViewAdapter.getEntrys().addAll(listViewEntrysNext);
							pullListViewAdapter.notifyDataSetChanged();
						}
					});
					page++;
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							pullListViewAdapter.setContainMore(false);
						}
					});
					isLoadNext = false;
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						pullListViewAdapter.setContainMore(false);
					}
				});
				isLoadNext = false;
			}
			isLoading = false;
		}
	}

	/**
	 * Reads the cached page-0 JSON under writeLock and shows it, then calls refresh on the same
	 * thread so network data can replace it.
	 */
	protected void loadData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context,
							true);
					dao.close();
				}
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context,
							true);
					jsonString = dao
							.getJSONContentString(CodeConst.getSaleUrl(
									categoryType, "0"));
					dao.close();
				}
				setupViewGroup();
				refresh();
			}
		}).start();

	}

	/**
	 * Backs pull-to-refresh: refresh runs in doInBackground, and onPostExecute ends the refresh
	 * animation whether or not the data changed.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
				refresh();
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx
								.getString(R.string.toast_network_error));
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
}
