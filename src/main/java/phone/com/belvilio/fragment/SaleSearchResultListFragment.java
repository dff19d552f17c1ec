/*
 * Shows search results for a title or keywords, four tag values and a category as a
 * pull-to-refresh list. loadData reads a cached response on a worker thread and builds the adapter
 * from it. refresh then posts for page 0; when the reply differs and parses to entries, it caches
 * the reply and rebuilds the adapter. Reaching the bottom calls loadNext, which appends the
 * following page, and for the goods category LoadPriceMessage fills in prices for each new batch.
 * Network and parsing run off the main thread, view and adapter changes are posted through
 * handler, and tryStartLoading keeps a refresh and a next-page load from running together.
 */
package phone.com.belvilio.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.com.belvilio.adapter.PullListViewAdapter;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.bean.GoodsMsgBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.view.PullToRefreshListView;

public class SaleSearchResultListFragment  extends ModelFragment implements View.OnClickListener{

    /**
     * Created without a Looper argument, so it is bound to the thread that creates the fragment;
     * worker threads post their view and adapter changes through it.
     */
    private Handler handler = new Handler();


    //结果列表

    PullListViewAdapter pullListViewAdapter;
    PullToRefreshListView pullToRefreshListView;
    private View list_null;
    LinearLayout loading;

    /**
     * Last response accepted for the current search, from the cache or the network; refresh
     * compares each new reply with it to decide whether to rebuild the list.
     */
    private String jsonString = null;
    /**
     * Entries parsed from jsonString; when null or empty after a refresh, the list_null view is
     * shown instead.
     */
    private ArrayList<Object> listViewEntrys = null;
    /**
     * Comma-separated id list built by LoadPriceMessage for the price request.
     */
    private String itemParams = "";
    private ArrayList<GoodsMsgBean> goodsMsgBeans = null;
    //控制loading的显示的状态
    private volatile boolean isLoading =false;

    /**
     * Checks and sets isLoading under the object lock so only one refresh or loadNext goes ahead
     * at a time; a caller that gets false does nothing. The flag is later cleared with a plain
     * write once the request has been handled.
     */
    private synchronized boolean tryStartLoading() {
        if (isLoading) {
            return false;
        }
        isLoading = true;
        return true;
    }
    /**
     * Only the first refresh that passes tryStartLoading shows the loading view; later pull
     * refreshes use the list header instead.
     */
    private boolean isFirst = true;


    /**
     * Zero-based page index: a refresh showing a new first page resets it to 0, loadNext requests page + 1 and advances only
     * after a non-empty page.
     */
    private int page =0;
    public String category ="";
    /**
     * Page size sent as count with every search request.
     */
    private String count ="20";
    private String type = "";
    public String title = "";
    public String name = "";
    public int Tag1 = -1;
    public int Tag2 = -1;
    public int Tag3 = -1;
    public int Tag4 = -1;
    public String keywords = "";
    public String categoryType = CodeConst.category_type_search_keywords;
	/**
	 * Total taken from the response JSON and reported to the callback through onRefreshTotal.
	 */
	public int total = 0;
    //是否加载下一页
    private boolean isLoadNext = true;
    //详情参数
    private int mposition = 0;

    /**
     * Copy of total kept only for the goods category and handed to each new adapter.
     */
    private int goods_total =0;//商品的总数


    /**
     * The callback is told the result total after each setupViewGroup and asked to clear edit
     * focus while the list scrolls.
     */
    public void setCallback(CommonCallback callback) {
        mCallback = callback;
    }

    /**
     * Stores the given context in ctx before inflating; the other onCreateView does not set ctx,
     * which the adapter, network checks and dialogs need.
     */
    public View onCreateView(Context context,LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        ctx = context;
        return onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        main_container = inflater.inflate(R.layout.sale_search_result_listview, null);
        pullToRefreshListView = (PullToRefreshListView)main_container.findViewById(R.id.pic_main_list);
        pullToRefreshListView.reLayout();
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh runs off the main thread; the task then completes the pull header in
                // onPostExecute.
                new GetDataTask().execute();
            }
        });

        ListPageLoadListener scrollListener = new ListPageLoadListener() {
            @Override
            public void loadNextPage() {
                // Hides the load-more footer before deciding whether to fetch another page.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pullListViewAdapter.setContainMore(false);
                    }
                });
                // isLoadNext is cleared after an empty or failed next page, after which reaching
                // the bottom requests nothing more until the next refresh.
                if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
                    if (isLoadNext) {
                        // loadNext waits for its HTTP reply on the thread that called
                        // loadNextPage.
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
                            TopTipDialog mTopTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
                            mTopTipDialog.show();
                        }
                    });

                }

            }
        };
        scrollListener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
            @Override
            public void onScrollStateIdle(int index, int total) {
                if (pullListViewAdapter != null) {

                }
            }

            @Override
            public void onScrollStateFling() {
                // Scrolling clears focus from the search field through the callback, if one is
                // set.
                if (mCallback != null) {
                    mCallback.cleanEditFocus();
                }
            }

            @Override
            public void onScrollStateTouchScroll() {
                if (mCallback != null) {
                    mCallback.cleanEditFocus();
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(scrollListener);
        // No adapter until setupViewGroup builds one from the cached or fetched data.
        pullToRefreshListView.setAdapter(null);


        list_null = main_container.findViewById(R.id.list_null);//空商品
        loading = (LinearLayout)main_container.findViewById(R.id.loading);

        loadData();
        return main_container;
    }

    protected void loadData() {


		new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a title or keywords there is nothing to look up, so no cache is read and
                // the first adapter has no entries.
                if (TextUtils.isEmpty(title) && TextUtils.isEmpty(keywords)) {
                    jsonString = null;
                } else {
                    // Cache reads and writes share MMUtils.writeLock with refresh and
                    // LoadPriceMessage, so they never overlap.
                    synchronized (MMUtils.writeLock) {
                        JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
                        // The key joins the URL with every search field, e.g. title "a", category
                        // "c", all tags -1 and no keywords give the URL followed by "ac-1-1-1-1";
                        // refresh writes under the same key.
                        jsonString = dao.getJSONContentString(CodeConst.getSearchResultUrl() + title + category + Tag1 + Tag2 + Tag3 + Tag4 + keywords);
                        dao.close();
                    }
                }
                // The cached page is shown first, then refresh asks the server for a newer one.
                setupViewGroup();
                refresh();
            }
        }).start();
    }

    /**
     * Parses jsonString on the calling worker thread, then on the main thread replaces the adapter
     * with a new one over listViewEntrys, hides the loading view and, for goods, starts a price
     * lookup. It also reports the JSON total through onRefreshTotal, or 0 when there is no JSON.
     */
    void setupViewGroup () {
        MMUtils.assertInThread();

        // When jsonString is empty, listViewEntrys keeps its previous value.
        if (!TextUtils.isEmpty(jsonString)) {
            listViewEntrys = JsonManager.getSaleEntrys(jsonString, categoryType);
        }
        handler.post(new Runnable() {

            public void run() {
                pullListViewAdapter = new PullListViewAdapter(ctx, false, goods_total,listViewEntrys, new PullListViewAdapter.CallBack() {
                    @Override
                    public View loadFirstItem() {
                        return null;
                    }

                    @Override
                    public void deleteStoreCleaned() {
                    }
                }, true, handler, pullToRefreshListView, categoryType, null);
                pullToRefreshListView.setAdapter(pullListViewAdapter);//适配器

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullToRefreshListView == null || pullListViewAdapter == null ||  pullToRefreshListView.getFirstVisiblePosition() >= 2) {
                            return;
                        }
                    }
                }, 500);
                loading.setVisibility(View.GONE);

				if (category.equals(CodeConst.category_type_goods) && listViewEntrys !=null) {

                    LoadPriceMessage(listViewEntrys);

				}

            }
        });
//商品的总数传给筛选
        if (!TextUtils.isEmpty(jsonString)) {
            // Read on the worker thread while the adapter is built by the posted runnable.
            total = JsonManager.getSaleEntrysTotal(jsonString);
			if (category.equals(CodeConst.category_type_goods)) {
				goods_total = total;
			}
            if (mCallback != null) {
                mCallback.onRefreshTotal(total);
            }
        } else {
            if (mCallback != null) {
				
                mCallback.onRefreshTotal(0);
            }
        }



    }

    /**
     * Requests page 0 for the current search on the calling thread and blocks until the reply
     * arrives. Without a network it only hides the loading view and shows a tip, leaving isLoading
     * untouched.
     */
    private void refresh() {
        if(!NetUtils.checkNetWorkStatus(ctx)) {
            handler.post(new Runnable() {
                public void run() {
                    loading.setVisibility(View.GONE);
                    TopTipDialog mTopTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
                    mTopTipDialog.show();
                }
            });
        }else if (tryStartLoading()) {
            if (isFirst) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.VISIBLE);
                    }
                });
                isFirst = false;
            }

            // Set only when a new reply is accepted and cached; otherwise the current adapter
            // stays and only the loading view is hidden.
            boolean isDataUpdated = false;
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(keywords)) {
                JSONArray taglist = new JSONArray();
                JSONObject tag = new JSONObject();
                JSONObject data = new JSONObject();
                try {
                    data.put("tag_title", title);
                    data.put("tag_name", name);
                    data.put("tag_1", Tag1);
                    data.put("tag_2", Tag2);
                    data.put("tag_3", Tag3);
                    data.put("tag_4", Tag4);

                    taglist.put(data);
                    // tagList maps Tag1 as text to a one-element array of the tag fields, e.g.
                    // Tag1 3 gives {"3":[{"tag_title":…,"tag_1":3,…}]}.
                    tag.put("" + Tag1, taglist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A refresh always requests the first page again and allows paging again.
                isLoadNext = true;
                // 请求网络
                Map<String, String> params = new HashMap<String, String>();
                params.put("act", "get");
                // A refresh always asks for the first page, whatever page has been reached.
                params.put("page", "0");
                params.put("count", "" + count);
                params.put("ext", "android");
                params.put("keywords", keywords);
                params.put("category", "" + category);
                params.put("tagList", tag.toString());
                //请求接口
                String jsonStringWeb = HttpUtil.doPost(CodeConst.getSearchResultUrl(), params);
                // Accepts a non-null reply that differs from the current jsonString, a missing
                // jsonString counting as different; an identical reply changes nothing.
                if ((jsonString == null && jsonStringWeb != null)
                        || (jsonString != null && jsonStringWeb != null && !jsonString.equals(jsonStringWeb))) {
                    ArrayList<Object> listViewEntrysWeb = JsonManager.getSaleEntrys(jsonStringWeb, categoryType);
                    // A reply that parses to no entries is not cached and leaves the current list
                    // on screen.
                    if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
                        jsonString = jsonStringWeb;
                        listViewEntrys = listViewEntrysWeb;
                        // Paging restarts after the new first page, and for goods the price
                        // positions count from the top again.
                        page = 0;
                        if(category.equals(CodeConst.category_type_goods)){
                            mposition = 0;
                        }
                        synchronized (MMUtils.writeLock) {
                            JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
                            // Same key format as the read in loadData, so the next loadData shows
                            // this reply first.
                            jsonCacheDao.addOrUpdate(CodeConst.getSearchResultUrl() + title + category + Tag1+Tag2+Tag3+Tag4+keywords, jsonStringWeb);
                            jsonCacheDao.close();
                            isDataUpdated = true;
                        }
                    }
                }
                if (isDataUpdated) {
                    // Rebuilds the adapter from the newly accepted jsonString.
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
                handler.post(new Runnable() {
                    public void run() {
                        // Checked on the main thread after any rebuild posted above, so it sees
                        // the final listViewEntrys.
                        if ((listViewEntrys == null || listViewEntrys.isEmpty()) ) {
                            list_null.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                        } else {
                            list_null.setVisibility(View.GONE);
                        }
                    }
                });
            }

        }
    }
    /**
     * Runs refresh in the background and, on the main thread, ends the pull-to-refresh animation
     * whether or not the network was available.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String[]> {
        @Override
        protected String[] doInBackground(Void... params) {
            if(NetUtils.checkNetWorkStatus(CodeConst.context)){
                refresh();
            }
            else {
                handler.post(new Runnable() {
                    public void run() {
                        TopTipDialog mTopTipDialog = new TopTipDialog(ctx, false,ctx.getString(R.string.toast_network_error));
                        mTopTipDialog.show();
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Called after doInBackground returns, so the header closes only once refresh has
            // finished.
            pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }

    /**
     * 加载下一页数据。
     * */

    public void loadNext() {
        // With no network the footer is hidden and a tip shown; page and isLoadNext stay as they
        // are, so a later scroll can retry.
        if (!NetUtils.checkNetWorkStatus(ctx)) {
            handler.post(new Runnable() {

                public void run() {
                    pullListViewAdapter.setContainMore(false);
                    TopTipDialog mTopTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
                    mTopTipDialog.show();
                }
            });

        } else if (tryStartLoading()) {
            handler.post(new Runnable() {
                public void run() {
                    // Shows the load-more footer while the next page is requested.
                    pullListViewAdapter.setContainMore(true);
                }
            });


            JSONArray taglist = new JSONArray();
            JSONObject tag = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put("tag_title", title);
                data.put("tag_name", name);
                data.put("tag_1", Tag1);
                data.put("tag_2", Tag2);
                data.put("tag_3", Tag3);
                data.put("tag_4", Tag4);

                taglist.put(data);
                tag.put("" + Tag1, taglist);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("act", "get");
            // Asks for the page after the last one loaded, e.g. page 0 after a refresh gives "1".
            params.put("page", "" + (page + 1));
            params.put("count", "" + count);
            params.put("ext", "android");
            params.put("keywords", keywords);
            params.put("category", "" + category);
            params.put("tagList", tag.toString());
            String jsonStringNext = HttpUtil.doPost(CodeConst.getSearchResultUrl(), params);
            // An empty reply or one with no entries clears isLoadNext, so nothing more is
            // requested until a refresh sets it again.
            if (!TextUtils.isEmpty(jsonStringNext)) {
                final ArrayList<Object> listViewEntrysNext = JsonManager.getSaleEntrys(jsonStringNext, categoryType);
                if (listViewEntrysNext != null && !listViewEntrysNext.isEmpty()) {
                    // Appended to the adapter's own list and redrawn, both on the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            // Appended to the adapter's own list, so the new adapter that the next
                            // refresh builds starts from listViewEntrys again.
                            pullListViewAdapter.getEntrys().addAll(listViewEntrysNext);
                            pullListViewAdapter.notifyDataSetChanged();

							if (category.equals(CodeConst.category_type_goods)) {
                                LoadPriceMessage(listViewEntrysNext);

							}


                        }
                    });

                    // Advanced only after a non-empty page, so a failed attempt repeats the same
                    // page number.
                    page++;
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            pullListViewAdapter.setContainMore(false);
                        }
                    });
                    isLoadNext = false;
                }
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        pullListViewAdapter.setContainMore(false);
                    }
                });
                isLoadNext = false;
            }
            isLoading = false;
        }
    }
    @Override
    public void onClick(View v) {


    }

    /**
     * Implemented by the host to clear edit focus on scroll and to receive the result total.
     */
    public interface CommonCallback{
        public void cleanEditFocus();
		public void onRefreshTotal(int p);

    }

    private CommonCallback mCallback;

    /**
     * On a new thread, under MMUtils.writeLock, requests prices for every entry in one call,
     * copies them onto the entries and redraws the list on the main thread. Every element must be
     * an Entry.
     */
    public void LoadPriceMessage(final ArrayList<Object> arrayList) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MMUtils.writeLock) {
                    int i = 0;
                    itemParams = "";
                    for ( i = 0; i < arrayList.size(); i++) {
                        Entry entry = (Entry) arrayList.get(i);
                        itemParams += entry.web_id + "_" + entry.itemid + ",";
                    }
                    // Drops the trailing comma, e.g. entries (5, 101) and (5, 102) give
                    // "5_101,5_102"; loadNext only passes a non-empty page here.
                    itemParams = itemParams.substring(0, itemParams.length() - 1);
                    String itemjson = HttpUtil.request(CodeConst.getGoodsMsgUrl() + "&itemlist=" + itemParams);
                    goodsMsgBeans = JsonManager.getGoodsDetailEntrys(itemjson);


                    for (i = 0; i < arrayList.size(); i++) {
                        // Replies are matched to entries by index; entries beyond the end of the
                        // reply keep their previous values.
                        if(i < goodsMsgBeans.size()){
                            Entry entry = (Entry) arrayList.get(i);
                            entry.price = goodsMsgBeans.get(i).getPrice();
                            entry.history = goodsMsgBeans.get(i).getHistroy();
                            entry.top = goodsMsgBeans.get(i).getTop();
                            // mposition carries on across pages, e.g. 20 entries from page 0 take
                            // 0 to 19 and the next page starts at 20, until a new first page
                            // resets it.
                            entry.position = mposition;
                            entry.isFirstLoad = false;
                            mposition++;
                        }
                    }


                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pullListViewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();

    }


}
