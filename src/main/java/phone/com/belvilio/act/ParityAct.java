/*
 * Shows a pull-to-refresh list of sale entries for one category, first from a local JSON cache and
 * then from the network. loadData reads the cached first page on a worker thread, builds the
 * adapter through setupViewGroup, then calls refresh. refresh fetches the first page and, if it
 * differs and parses to a non-empty list, caches it and rebuilds the adapter. Scrolling calls
 * loadNext, which appends later pages. View changes are posted to the handler, and tryStartLoading
 * lets only one of refresh or loadNext fetch at a time, each clearing isLoading when it finishes.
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

public class ParityAct extends CommonAct {

	/**
	 * Last accepted JSON for the first page; refresh compares new responses against it so an
	 * unchanged response skips parsing, caching and rebuilding.
	 */
	private String jsonString = null;
	private ArrayList<Object> listViewEntrys = null;
	PullToRefreshListView pullToRefreshListView;

	private Context ctx;
	private View list_layout;
	private View back_view;

	/**
	 * Set only through the synchronized tryStartLoading and cleared at the end of refresh and
	 * loadNext, so a second load started meanwhile is skipped instead of queued.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Makes the loading spinner appear only for the first refresh that actually starts; later
	 * refreshes rely on the pull header.
	 */
	private boolean isLoadingCanShow = true;
	private View list_null;
	LinearLayout loading;
	/**
	 * Goes false once a page comes back empty or unparsable, which stops further paging until
	 * setupViewGroup resets it.
	 */
	private boolean isLoadNext = true;
	public String categoryType = CodeConst.category_type_parity;
	/**
	 * Number of the next page to request. setupViewGroup resets it to 1 because page "0" is the
	 * first page, so the first loadNext asks for "1" and a non-empty result moves it to 2.
	 */
	private int page = 1;
	PullListViewAdapter pullListViewAdapter;

	/**
	 * Created with the activity, so every posted runnable runs on that thread; all view and
	 * adapter changes go through it.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_parity);
		ctx = this;

		list_layout = findViewById(R.id.parity_listview);
		this.back_view = findViewById(R.id.back_view);
		this.back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ParityAct.this.finish();
				ParityAct.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		pullToRefreshListView = (PullToRefreshListView) list_layout.findViewById(R.id.pic_main_list);
		
		pullToRefreshListView.reLayout();
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The pull gesture runs GetDataTask, which calls refresh off the UI thread.
				new GetDataTask().execute();
			}
		});

		ListPageLoadListener lpll = new ListPageLoadListener() {
			/* 加载下一页 */
			@Override
			public void loadNextPage() {
				// The footer is hidden before the network check, and loadNext runs on whatever
				// thread calls loadNextPage.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pullListViewAdapter.setContainMore(false);
					}
				});
				if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
					if (isLoadNext) {
						// If another load holds isLoading, loadNext does nothing and the footer
						// stays hidden.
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
						public void run() {
							pullListViewAdapter.setContainMore(false);
							TopTipDialog topTipDialog = new TopTipDialog(ctx,
									false,
									ctx.getString(R.string.toast_network_error));
							topTipDialog.show();
						}
					});
				}
			}
		};
		
		lpll.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
			
			@Override
			public void onScrollStateIdle(int scrolledSpeed, final int mCurrentFirstVisibleItem) {
				
				if(pullListViewAdapter != null){}
					
				
			}
			
			@Override
			public void onScrollStateFling() {
				// Fling and touch scrolling both notify the optional callback; the idle state does
				// nothing.
				if(mCallback != null){
					mCallback.onScrolled();
				}
			}
			
			@Override
			public void onScrollStateTouchScroll() {
				if(mCallback != null){
					mCallback.onScrolled();
				}
			}
		});
		
		pullToRefreshListView.setOnScrollListener(lpll);

		list_null = list_layout.findViewById(R.id.list_null);
		loading = (LinearLayout) list_layout.findViewById(R.id.loading);
		LayoutUtils.doResize(this, (ViewGroup) this.findViewById(R.id.container));
		loadData();

	}
	/**
	 * onPostExecute always calls onRefreshComplete, so the pull header resets even when offline or
	 * when refresh skips because a load is running.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
				refresh();

			}

			else {
				handler.post(new Runnable() {
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(ctx,
								false,
								ctx.getString(R.string.toast_network_error));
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

	private void refresh() {
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				public void run() {
					loading.setVisibility(View.GONE);
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false,
							ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		} else {
			// When a load is already running this returns without touching any view.
			if (tryStartLoading()) {
				handler.post(new Runnable() {
					public void run() {
						if (isLoadingCanShow) {
							isLoadingCanShow = false;
							loading.setVisibility(View.VISIBLE);
						}

					}

				});

				boolean isDataUpdated = false;
				String jsonStringWeb = HttpUtil.request(CodeConst
						.getSaleUrl(categoryType, "0"));
				// A response is accepted only when it is non-null and differs from jsonString; for
				// example, a response equal to the cached text is neither parsed nor written, and
				// the spinner is just hidden.
				if ((jsonString == null && jsonStringWeb != null)
						|| ((jsonString != null && jsonStringWeb != null) && (!jsonString
								.equals(jsonStringWeb)))) {
					ArrayList<Object> listViewEntrysWeb = JsonManager
							.getSaleEntrys(jsonStringWeb, categoryType);
					if (null != listViewEntrysWeb
							&& !listViewEntrysWeb.isEmpty()) {
						// Only a non-empty parse replaces the in-memory data and the cache entry
						// keyed by the first-page URL, under the same writeLock loadData uses to
						// read it.
						jsonString = jsonStringWeb;
						listViewEntrys = listViewEntrysWeb;
						synchronized (MMUtils.writeLock) {
							JsonCacheDao jsonCacheDao = new JsonCacheDao(
									CodeConst.context, false);
							jsonCacheDao.addOrUpdate(
									CodeConst.getSaleUrl(categoryType, "0"),
									jsonStringWeb);
							jsonCacheDao.close();
							isDataUpdated = true;
						}
					}
				}
				if (isDataUpdated) {
					// Rebuilding replaces the adapter, so pages appended by loadNext are dropped
					// and paging starts again from page 1.
					setupViewGroup();
				} else {
					handler.post(new Runnable() {
						public void run() {
							loading.setVisibility(View.GONE);

						}
					});
				}
				isLoading = false;

				handler.post(new Runnable() {
					public void run() {
						// The empty-state view follows listViewEntrys, which stays from the cache
						// when the network gave nothing new.
						if (null != listViewEntrys && !listViewEntrys.isEmpty()) {
							list_null.setVisibility(View.GONE);
						} else {
							list_null.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		
		}
	}
	
	
	/**
	 * Resets paging, reparses jsonString when it is non-empty (otherwise keeps listViewEntrys,
	 * possibly null), then posts creation of a new adapter on the handler.
	 */
	void setupViewGroup() {
		page = 1;
		isLoadNext = true;
		MMUtils.assertInThread();
		if (!TextUtils.isEmpty(jsonString)) {
			listViewEntrys = JsonManager.getSaleEntrys(
					jsonString, categoryType);
		}
		handler.post(new Runnable() {
			public void run() {
				boolean containHeadline= false;
				pullListViewAdapter = new PullListViewAdapter(
						ctx, containHeadline, 0,
						listViewEntrys,
						new PullListViewAdapter.CallBack() {
							@Override
							public View loadFirstItem() {
								return null;
							}

							@Override
							public void deleteStoreCleaned() {

							}

						},
						 true,
						handler, pullToRefreshListView, categoryType,null);
				pullToRefreshListView.setAdapter(pullListViewAdapter);
				handler.postDelayed(new Runnable() {
					public void run() {
						if (pullToRefreshListView != null
								&& pullListViewAdapter != null
								&& pullToRefreshListView
										.getFirstVisiblePosition() < 2) {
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
				public void run() {
					pullListViewAdapter.setContainMore(false);
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false,
							ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		} else {
			if (tryStartLoading()) {
				handler.post(new Runnable() {
					public void run() {
						// The "more" footer shows while the request runs and is hidden again on an
						// empty result.
						pullListViewAdapter.setContainMore(true);
					}
				});

				String jsonStringNext = HttpUtil.request(CodeConst
						.getSaleUrl(categoryType, page+""));
				// An empty response and an empty or null parse both end paging.
				if (TextUtils.isEmpty(jsonStringNext)) {
					handler.post(new Runnable() {
						public void run() {
							pullListViewAdapter.setContainMore(false);
						}
					});
					isLoadNext = false;
				} else {
					final ArrayList<Object> listViewEntrysNext = JsonManager
							.getSaleEntrys(jsonStringNext, categoryType);
					if (null != listViewEntrysNext
							&& !listViewEntrysNext.isEmpty()) {
						handler.post(new Runnable() {
							public void run() {
								// Entries are appended to the adapter's own list on the handler
								// thread, while page is already incremented on the calling thread
								// before that append runs.
								pullListViewAdapter.getEntrys().addAll(
										listViewEntrysNext);
								pullListViewAdapter
										.notifyDataSetChanged();
							}
						});
						page++;
					} else {
						handler.post(new Runnable() {
							public void run() {
								pullListViewAdapter.setContainMore(false);
							}
						});
						isLoadNext = false;
					}
				}
				isLoading = false;
			}
		}
	}

	protected void loadData() {

		new Thread(new Runnable() {
			public void run() {
				/* 先读取缓存数据，再setupViewGroup */
				synchronized (MMUtils.writeLock) {
					JsonCacheDao jsonCacheDao = new JsonCacheDao(
							CodeConst.context, true);
					jsonCacheDao.close();
				}
				synchronized (MMUtils.writeLock) {
					JsonCacheDao jsonCacheDao = new JsonCacheDao(
							CodeConst.context, true);
					// Reads the entry under the first-page URL, the same key refresh writes, so
					// jsonString may be null on a first run.
					jsonString = jsonCacheDao.getJSONContentString(CodeConst
							.getSaleUrl(categoryType, "0"));
					jsonCacheDao.close();
				}
				// Cached entries are shown before the network call; refresh may then rebuild the
				// adapter with newer data.
				setupViewGroup();
				refresh();
			}
		}).start();
	}
	
	
	/**
	 * Synchronized test-and-set, so two threads cannot both see isLoading false and start loading
	 * together.
	 */
	private synchronized boolean tryStartLoading() {
		if (isLoading) {
			return false;
		}
		isLoading = true;
		return true;
	}

	private Callback mCallback;
	

	public interface Callback {
		void onScrolled();
	}
}
