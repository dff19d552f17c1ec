/*
 * Shows one category's sale list in a pull-to-refresh list. It first shows the first page cached
 * in JsonCacheDao, then swaps in the network copy when that differs, and appends further pages as
 * the user scrolls. Disk and network work runs in loadData's thread or in GetDataTask, and every
 * view change is posted through handler. refresh and loadNext share the isLoading flag via
 * startLoading, so only one of them fetches at a time; page holds the index of the next page to
 * request.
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
import android.widget.Toast;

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

public class CodeAct extends CommonAct {
    private Context ctx;
    /**
     * Raw JSON of the first page, as last read from the cache or accepted from the network;
     * refresh compares each new response against it to decide whether to rebuild the list.
     */
    private String jsonString = null;
    private ArrayList<Object> listViewEntrys = null;
    private View list_layout;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Set by startLoading and cleared at the end of refresh and loadNext; volatile because it is
     * cleared outside the synchronized startLoading.
     */
    private volatile boolean isLoading = false;
    /**
     * Only the first refresh that gets past startLoading shows the loading view.
     */
    private boolean isLoadingCanShow = true;
    private boolean isLoadNext = true;//is has next

    public String categoryType = CodeConst.category_type_code;
    /**
     * The first page is always fetched as "0", so after setupViewGroup the next request is page
     * "1", and each non-empty page moves it on by one.
     */
    private int page = 1;//start with 1

    PullListViewAdapter pullListViewAdapter;
    LinearLayout loading;
    private View list_null;
    private View back_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code);
        ctx = this;

        list_layout = findViewById(R.id.code_listview);

        back_view = findViewById(R.id.back_view);
        back_view.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });


        //---------------------------------------------pull
        pullToRefreshListView = (PullToRefreshListView) list_layout.findViewById(R.id.pic_main_list);

        pullToRefreshListView.reLayout();

        // Pulling down runs refresh on an AsyncTask worker thread.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new GetDataTask().execute();
            }
        });

        ListPageLoadListener scrollListener = new ListPageLoadListener() {
            @Override
            public void loadNextPage() {
                // Offline, the adapter's "more" footer is switched off and an error tip is shown
                // instead of requesting the next page.
                if (!NetUtils.checkNetWorkStatus(CodeConst.context)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pullListViewAdapter.setContainMore(false);

                            TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
                            topTipDialog.show();
                        }
                    });
                } else {
                    loadNext();
                }
            }
        };
        scrollListener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
            @Override
            public void onScrollStateIdle(int firstVisibleItem, int visibleItemCount) {
                if (pullListViewAdapter != null) {
                }
            }

            @Override
            public void onScrollStateFling() {
                if (mCallback != null)
                    mCallback.onScrolled();
            }

            @Override
            public void onScrollStateTouchScroll() {
                if (mCallback != null)
                    mCallback.onScrolled();
            }
        });

        pullToRefreshListView.setOnScrollListener(scrollListener);

        list_null = list_layout.findViewById(R.id.list_null);
        loading = (LinearLayout) list_layout.findViewById(R.id.loading);

        LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));

        loadData();
    }

    /**
     * Fetches the first page and adopts it only when the response differs from jsonString and
     * parses to at least one entry; it then writes the page to the cache and rebuilds the adapter.
     * It makes the HTTP call on the calling thread, and both callers here run it off the main
     * thread. A null, identical or unparsable response leaves the current list in place and only
     * hides the loading view.
     */
    private void refresh() {
        if (!NetUtils.checkNetWorkStatus(ctx)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(View.GONE);
                    TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
                    topTipDialog.show();
                }
            });
        } else if (startLoading()) {
            handler.post(new Runnable() {
                public void run() {
                    if (isLoadingCanShow) {
                        isLoadingCanShow = false;
                        loading.setVisibility(View.VISIBLE);
                    }

                }
            });
            boolean isDataUpdated = false;
            final String jsonStringWeb = HttpUtil.request(CodeConst.getSaleUrl(categoryType, "0"));
            // True when there was no cached JSON and a response arrived, or when the response text
            // differs from the cached text; equal text skips parsing entirely.
            if ((jsonString == null && jsonStringWeb != null) || (jsonString != null && jsonStringWeb != null && !jsonString.equals(jsonStringWeb))) {
                final ArrayList<Object> listViewEntrysWeb = JsonManager.getSaleEntrys(jsonStringWeb, categoryType);
                if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
                    jsonString = jsonStringWeb;
                    listViewEntrys = listViewEntrysWeb;
                    // Cache writes use MMUtils.writeLock, the same lock loadData reads under, and
                    // the DAO is closed before the lock is released.
                    synchronized (MMUtils.writeLock) {
                        JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
                        jsonCacheDao.addOrUpdate(CodeConst.getSaleUrl(categoryType, "0"), jsonStringWeb);
                        jsonCacheDao.close();
                        isDataUpdated = true;
                    }
                }
            }
            // setupViewGroup hides the loading view itself, so only the unchanged case hides it
            // here.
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
            isLoading = false;
            // The empty view follows listViewEntrys, which still holds the cached entries when the
            // network copy was not adopted.
            handler.post(new Runnable() {
                public void run() {
                    if (listViewEntrys != null && !listViewEntrys.isEmpty()) {
                        list_null.setVisibility(View.GONE);
                    } else {
                        list_null.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the adapter from jsonString on the main thread. page goes back to 1 because the new
     * adapter holds only the first page. If jsonString is null or empty, listViewEntrys keeps its
     * previous value and the adapter is built from that.
     */
    void setupViewGroup() {
        page = 1;

        MMUtils.assertInThread();

        if (!TextUtils.isEmpty(jsonString)) {
            listViewEntrys = JsonManager.getSaleEntrys(jsonString, categoryType);
        }

        handler.post(new Runnable() {
            public void run() {
                // A new adapter replaces the old one, so entries appended by loadNext are dropped
                // on a rebuild.
                pullListViewAdapter = new PullListViewAdapter(ctx, false, 0, listViewEntrys, new PullListViewAdapter.CallBack() {
                    @Override
                    public View loadFirstItem() {
                        return null;
                    }

                    @Override
                    public void deleteStoreCleaned() {
                    }
                }, true, handler, pullToRefreshListView, categoryType, null);
                pullToRefreshListView.setAdapter(pullListViewAdapter);

                handler.postDelayed(new Runnable() {
                    public void run() {
                        if ((pullToRefreshListView != null) && (pullListViewAdapter != null)) {
                            int firstPosition = pullToRefreshListView.getFirstVisiblePosition();
                            if (firstPosition < 2) {
                            }
                        }
                    }
                }, 500);
                loading.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Requests the page numbered by page and appends its entries to the adapter's own list. It
     * does the HTTP call on the calling thread and claims isLoading first, so it does nothing
     * while refresh runs. page advances only when a page parses to at least one entry, e.g.
     * loading page 1 moves it to 2. A reply that parses to nothing turns the "more" footer off,
     * and an empty reply also shows a short toast.
     */
    public void loadNext() {
        if (!NetUtils.checkNetWorkStatus(ctx)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pullListViewAdapter.setContainMore(false);

                    TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
                    topTipDialog.show();
                }
            });
        } else if (startLoading()) {
            handler.post(new Runnable() {
                public void run() {
                    pullListViewAdapter.setContainMore(true);
                }
            });
            final String jsonStringNext = HttpUtil.request(CodeConst.getSaleUrl(categoryType, page + ""));
            if (!TextUtils.isEmpty(jsonStringNext)) {
                final ArrayList<Object> listViewEntrysNext = JsonManager.getSaleEntrys(jsonStringNext, categoryType);
                if (listViewEntrysNext != null && !listViewEntrysNext.isEmpty()) {
                    // Appends to the adapter's own list and notifies it, both on the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            pullListViewAdapter.getEntrys().addAll(listViewEntrysNext);
                            pullListViewAdapter.notifyDataSetChanged();
                        }
                    });
                    page++;
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            pullListViewAdapter.setContainMore(false);
                        }
                    });
                }
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        pullListViewAdapter.setContainMore(false);
                        Toast.makeText(CodeAct.this, "已经到底了", 0).show();
                    }
                });
            }
            // Reset on every path that got past startLoading, so the next scroll or refresh can
            // load.
            isLoading = false;
        }
    }

    /**
     * Reads the cached first page, shows it through setupViewGroup, then calls refresh, all on one
     * new thread. Showing the cache first lets the list appear before the request returns. Each
     * DAO is opened and closed inside MMUtils.writeLock.
     */
    protected void loadData() {
        new Thread(new Runnable() {
            public void run() {
                synchronized (MMUtils.writeLock) {
                    JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
                    dao.close();
                }
                synchronized (MMUtils.writeLock) {
                    JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
                    jsonString = dao.getJSONContentString(CodeConst.getSaleUrl(categoryType, "0"));
                    dao.close();
                }
                setupViewGroup();
                refresh();
            }
        }).start();
    }

    /**
     * Check-and-set on isLoading; synchronized so that a refresh and a loadNext starting together
     * cannot both get true.
     */
    private synchronized boolean startLoading() {
        if (isLoading) return false;
        isLoading = true;
        return true;
    }

    public interface Callback {
        void onScrolled();
    }

    private Callback mCallback;

    /**
     * Created along with the activity object, so it posts to the main thread's looper; every view
     * change in this class goes through it.
     */
    private Handler handler = new Handler();

    /**
     * Runs refresh for a pull-to-refresh gesture; the null result is unused, and onPostExecute
     * stops the header animation whether or not anything loaded.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            if (NetUtils.checkNetWorkStatus(CodeConst.context))
                refresh();
            else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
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
