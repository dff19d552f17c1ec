/*
 * Shows a pull-to-refresh list of sale entries for the history category. At start, `loadData`
 * reads the cached JSON for page "0" on a worker thread and shows it through `setupViewGroup`. It
 * then calls `refresh`, which fetches page "0" from the network and, if the response differs and
 * parses to a non-empty list, caches it and rebuilds the adapter. Scrolling to the end calls
 * `loadNext`, which appends later pages to the adapter. `tryStartLoading` and `isLoading` keep
 * `refresh` and `loadNext` from running at the same time. Network and database work runs off the
 * main thread, and view changes are posted through `handler`.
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

public class HistroyAct extends CommonAct  {

    private View list_layout;
    private View back_view;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Last accepted raw JSON for page "0", from the cache or the network; `refresh` compares each
     * new response against it so an unchanged response causes no re-parse, cache write or adapter
     * rebuild.
     */
    private String jsonString = null;
    private Context ctx;
    private ArrayList<Object> listViewEntrys = null;
    LinearLayout loading;
    private View list_null;

    private volatile boolean isLoading = false;

    /**
     * Checks and sets `isLoading` in one step under the activity's monitor, so only one of
     * `refresh` and `loadNext` proceeds. A false result means another load is running, and the
     * caller then does nothing; the winner clears `isLoading` itself when it finishes.
     */
    private synchronized boolean tryStartLoading() {
        if (isLoading) {
            return false;
        }
        isLoading = true;
        return true;
    }
    /**
     * Lets `refresh` show the loading indicator only on its first run with network; later
     * refreshes rely on the pull-to-refresh header instead.
     */
    private boolean isLoadingCanShow = true;
    /**
     * Cleared when a next page comes back empty or fails. Each refresh sets it again, so paging
     * resumes after a refresh.
     */
    private boolean isLoadNext = true;
    public String categoryType = CodeConst.category_type_history;
    /**
     * Next page index for `loadNext`. `refresh` always fetches "0" and `setupViewGroup` resets
     * this to 1, so the first scroll fetches "1", then "2", and so on.
     */
    private int page = 1;

    PullListViewAdapter pullListViewAdapter;
    /**
     * Notified on fling or touch-scroll, only when non-null.
     */
    private Callback mCallback;

    private Handler handler = new Handler();

    /**
     * Runs `refresh` in the background when the network is up, otherwise posts an error dialog.
     * `onPostExecute` always ends the pull-to-refresh animation, even when `refresh` skipped its
     * work because another load held the flag.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            if (NetUtils.checkNetWorkStatus(CodeConst.context))
                refresh();
            else
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TopTipDialog topTipDialog =  new TopTipDialog(ctx,false,ctx.getString(R.string.toast_network_error));
                        topTipDialog.show();
                    }
                });
            return null;
        }


        protected void onPostExecute(String[] result) {
            pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    public interface Callback{
        public void onScrolled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_histroy);
        ctx = this;

        list_layout = findViewById(R.id.history_listview);

        back_view = findViewById(R.id.back_view);
        back_view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });

        pullToRefreshListView = (PullToRefreshListView) list_layout.findViewById(R.id.pic_main_list);
        pullToRefreshListView.reLayout();
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task per pull, because an `AsyncTask` instance can execute only once.
                new GetDataTask().execute();
            }
        });

        // The posts below reach the main thread in order. The footer is hidden, then `loadNext`
        // may show it and post its result, then it is hidden again. So after each call the "more"
        // footer ends up hidden.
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
                    if(isLoadNext) {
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
                            TopTipDialog topTipDialog =  new TopTipDialog(ctx,false,ctx.getString(R.string.toast_network_error));
                            topTipDialog.show();
                        }
                    });
                }
            }
        };

        scrollListener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
            @Override
            public void onScrollStateIdle(int first, int last) {
                if(pullListViewAdapter != null) {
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

        loading =  (LinearLayout) list_layout.findViewById(R.id.loading);

        LayoutUtils.doResize(this, (ViewGroup)findViewById(R.id.container));

        // Returns at once; the cache read, first display and network refresh happen on a worker
        // thread.
        loadData();
    }

    /**
     * Fetches page "0" and replaces the list only when the response is new and non-empty. Paging
     * is re-enabled whenever the load starts, and `isLoading` is cleared before the empty-list
     * check is posted.
     */
    private void refresh() {
        if(!NetUtils.checkNetWorkStatus(ctx)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(LinearLayout.GONE);
                    TopTipDialog topTipDialog =  new TopTipDialog(ctx,false,ctx.getString(R.string.toast_network_error));
                    topTipDialog.show();
                }
            });
        } else if (tryStartLoading()) {
            isLoadNext = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(isLoadingCanShow) {
                        isLoadingCanShow = false;
                        loading.setVisibility(LinearLayout.VISIBLE);
                    }
                }
            });

            boolean isDataUpdated = false;
            String jsonStringWeb = HttpUtil.request(CodeConst.getSaleUrl(categoryType, "0"));
            // Accepts only a non-null response that differs from the held JSON. For example, a
            // response identical to the cached page skips parsing and storage and only hides the
            // spinner.
            if((jsonString==null && jsonStringWeb!=null) || (jsonString!=null && jsonStringWeb!=null && jsonString.equals(jsonStringWeb) == false)) {
                ArrayList<Object> listViewEntrysWeb = JsonManager.getSaleEntrys(jsonStringWeb, categoryType);
                // An empty or unparsable list leaves the shown data and the cache unchanged.
                if(listViewEntrysWeb!=null && listViewEntrysWeb.isEmpty() == false) {
                    jsonString = jsonStringWeb;
                    listViewEntrys = listViewEntrysWeb;
                    // Serialises database access with the reads in `loadData`.
                    synchronized (MMUtils.writeLock) {
                        JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context,false);
                        // Stored under the page "0" URL, the same key `loadData` reads on the next
                        // launch.
                        jsonCacheDao.addOrUpdate(CodeConst.getSaleUrl(categoryType, "0"),jsonStringWeb);
                        jsonCacheDao.close();
                        isDataUpdated = true;
                    }
                }
            }
            // Rebuilding re-parses `jsonString` and resets `page` to 1, so any pages appended by
            // `loadNext` are dropped.
            if(isDataUpdated)
                setupViewGroup();
            else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(LinearLayout.GONE);
                    }
                });
            }
            isLoading = false;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The empty view shows whenever no entries are held, including when neither
                    // the cache nor the network provided any.
                    if(listViewEntrys == null || listViewEntrys.isEmpty()) {
                        list_null.setVisibility(View.VISIBLE);
                    }else
                        list_null.setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Called from worker threads. It parses `jsonString` only when non-empty; otherwise it keeps
     * `listViewEntrys` as is, which is null on a first launch with no cache. It then posts
     * creation of a fresh adapter, replacing any previous one and its appended pages.
     */
    void setupViewGroup() {

        page = 1;

        MMUtils.assertInThread();
        if (!TextUtils.isEmpty(jsonString)) {
            listViewEntrys = JsonManager.getSaleEntrys(jsonString,categoryType);
        }

        handler.post(new Runnable(){
            @Override
            public void run() {

                boolean containHeadline = false;
                pullListViewAdapter = new PullListViewAdapter(ctx, containHeadline, 0,listViewEntrys,new PullListViewAdapter.CallBack(){
                    @Override
                    public View loadFirstItem() {
                        return null;
                    }

                    @Override
                    public void deleteStoreCleaned() {
                    }
                },true,handler,pullToRefreshListView,categoryType,null);

                pullToRefreshListView.setAdapter(pullListViewAdapter);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(pullToRefreshListView!=null && pullListViewAdapter!=null) {
                            if(pullToRefreshListView.getFirstVisiblePosition()<2 ) {
                            }
                        }
                    }}, 500);
                // Hides the spinner that `refresh` may have shown, after the adapter is in place.
                loading.setVisibility(LinearLayout.GONE);
            }
        });
    }

    /**
     * Fetches page `page` and, on a non-empty result, appends it to the current adapter and
     * advances `page`. An empty, unparsable or missing response turns paging off until the next
     * refresh.
     */
    public void loadNext() {

        if(!NetUtils.checkNetWorkStatus(ctx)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pullListViewAdapter.setContainMore(false);
                    TopTipDialog topTipDialog =  new TopTipDialog(ctx,false,ctx.getString(R.string.toast_network_error));
                    topTipDialog.show();
                }
            });
        } else if (tryStartLoading()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the "more" footer while the request runs.
                    pullListViewAdapter.setContainMore(true);
                }
            });
            // Local JSON shadows the field; later pages are neither kept in `jsonString` nor
            // cached, so `refresh` comparisons concern page "0" only.
            String jsonString = HttpUtil.request(CodeConst.getSaleUrl(categoryType, page+"" ));
            if(!TextUtils.isEmpty(jsonString)) {
                ArrayList<Object> listViewEntrysWeb = JsonManager.getSaleEntrys(jsonString, categoryType);
                if(listViewEntrysWeb!=null && listViewEntrysWeb.isEmpty() == false) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appends on the main thread, directly into the adapter's own list,
                            // then redraws.
                            pullListViewAdapter.getEntrys().addAll(listViewEntrysWeb);
                            pullListViewAdapter.notifyDataSetChanged();
                        }
                    });

                    // Advances only after a non-empty page. For example, page 1 returning ten
                    // entries makes the next request page 2, while a failed request retries
                    // nothing.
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
            // Releases the flag taken by `tryStartLoading`, on both the success and the stop
            // paths.
            isLoading = false;
        }
    }

    /**
     * Runs on a new thread. It opens and closes the cache once, then reads the page "0" JSON under
     * `writeLock`. `setupViewGroup` shows the cached list before `refresh` asks the network, and
     * both run on this one thread, in that order.
     */
    protected void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MMUtils.writeLock) {
                    JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context,true);
                    jsonCacheDao.close();
                }
                synchronized (MMUtils.writeLock) {
                    JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context,true);
                    jsonString = jsonCacheDao.getJSONContentString(CodeConst.getSaleUrl(categoryType, "0"));
                    jsonCacheDao.close();
                }
                setupViewGroup();
                refresh();
            }
        }).start();
    }
}
