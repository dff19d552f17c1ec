/*
 * Builds a discount list screen: a pull-to-refresh list whose header, for the discount category
 * only, holds a looping banner pager with dot indicators and four navigation buttons. loadData
 * reads cached banner and first-page sale JSON on a worker thread, setupViewGroup turns them into
 * views, and refresh then fetches the banner, the first sale page and the user's favourite IDs,
 * writes changed responses back to the cache and rebuilds. Reaching the list end calls loadNext,
 * which appends further pages to the adapter. startLoading and isLoading keep refresh and loadNext
 * from running at once, and all view changes are posted through handler.
 */
package phone.com.belvilio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import phone.com.belvilio.act.CodeAct;
import phone.com.belvilio.act.HistroyAct;
import phone.com.belvilio.act.MySaleSearchAct;
import phone.com.belvilio.act.ParityAct;
import phone.com.belvilio.act.SaleSearchAct;
import phone.com.belvilio.act.TopAct;
import phone.com.belvilio.adapter.BannerPagerAdapter;
import phone.com.belvilio.adapter.PullListViewAdapter;
import phone.com.belvilio.bean.BannerBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.merge.TitleBar;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.MyViewPager;
import phone.com.belvilio.view.PullToRefreshListView;

/**
 * Both the header views and the list rows are rebuilt from these fields, so they must be filled
 * before setupViewGroup posts its UI runnable.
 */
public class SaleFragment extends ModelFragment implements View.OnClickListener{
	
	private MyViewPager headViewpager;// 头部滚动页面
	private BannerPagerAdapter headViewpagerAdapter;
	/**
	 * Spinner shown during the first refresh and hidden once the list is rebuilt or no new data
	 * arrived.
	 */
	LinearLayout loading;

	private LinearLayout headViewIndex;// 头部滚动页面下标
	private MyTextView headTitle;// 头部滚动页面标题
	private MyTextView headSubTitle;// 头部滚动页面副标题
	private MyTextView headTip;// 头部滚动页面提示
	private RelativeLayout headViewText_rl; //头部滚动页面TextView的布局
	private ArrayList<View> headViewIndexViews; // 头部滚动页面下标
	PullToRefreshListView pullToRefreshListView;
	PullListViewAdapter pullListViewAdapter;
	private View list_null;
	private View listViewHeader; //List的HeaderView,包含ViewPager
	/**
	 * Created with the fragment, so runnables posted from worker threads run on the thread that
	 * constructed it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Raw response kept so refresh can compare it with the server's answer and skip a rebuild when
	 * nothing changed.
	 */
	private String headJsonString = null; //滚动页面的json数据
	private ArrayList<BannerBean> headlineEntrys = null; //滚动页面的数据
	/**
	 * Index of the lit dot, always in 0..banner count - 1; reset to 0 on each rebuild.
	 */
	private int formerLightIndex = 0;
	
	private String jsonString = null; //折扣信息的json数据
	/**
	 * Assigned only by refresh, so a fresh start shows no favourites until the network answers.
	 */
	private String FavJsonString = null; //收藏的json数据

	private ArrayList<Object> listViewEntrys = null; //折扣信息的数据
	/**
	 * Starts empty rather than null so the adapter always receives a set.
	 */
	private Set<String> listFavID = new HashSet<String>(); //收藏ID的列表
	
	/**
	 * Turned false when a page comes back empty or unreadable; refresh sets it back to true only
	 * when it rebuilds.
	 */
	private boolean isLoadNext = true;
	/**
	 * Written from several threads; set only through the synchronized startLoading, cleared by
	 * plain writes.
	 */
	private volatile boolean isLoading = false;
	/**
	 * Chooses the sale URL and parser; only the discount type gets the banner header, and the code
	 * type never pages.
	 */
	public String categoryType = CodeConst.category_type_discount;
	/**
	 * Number of the last sale page requested; page 0 is the one refresh fetches.
	 */
	private int page = 0;
	/**
	 * Lets the spinner appear only on the first refresh; later pull-to-refresh calls rely on the
	 * list's own indicator.
	 */
	private boolean isLoadingCanShow = true;
	
	private LinearLayout history_layout, top_layout, parity_layout, code_layout; //导航布局
	
	/**
	 * Sets ctx before delegating, since the inflation and listeners below all read it.
	 */
	public View onCreateView(Context context, LayoutInflater inflater,
			                 ViewGroup container, Bundle savedInstanceState) {
		this.ctx = context;			
		return this.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		this.main_container = inflater.inflate(R.layout.fragment_discount_listview, null);
        pullToRefreshListView = (PullToRefreshListView) main_container.findViewById(R.id.pic_main_list);
        pullToRefreshListView.reLayout();
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Do work to refresh the list here.
                new GetDataTask().execute();
            }
        });

        ListPageLoadListener scrollListener=new ListPageLoadListener() {
            @Override
            public void loadNextPage() {
            	handler.post(new Runnable() {
					
					@Override
					public void run() {
						pullListViewAdapter.setContainMore(false);						
					}
				});
            	if(NetUtils.checkNetWorkStatus(CodeConst.context)){
                	// Paging is skipped for the code category and after a page came back empty.
                	if (!CodeConst.category_type_code.equals(categoryType) && isLoadNext) {
                		loadNext();
                		handler.post(new Runnable() {
							
							@Override
							public void run() {
								pullListViewAdapter.setContainMore(false);						
							}
						});
                	}    		
                }else{
                	handler.post(new Runnable() {
						
						@Override
						public void run() {
							pullListViewAdapter.setContainMore(false);  
							TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
			            	topTipDialog.show();
						    
						}
					});
                }      
            	
            }

        };
        // Fling and touch scroll both notify mCallback; the idle state does nothing.
        scrollListener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
			
			@Override
			public void onScrollStateIdle(int first, int last) {
				if (pullListViewAdapter != null) {
				}
				
			}
			
			@Override
			public void onScrollStateFling() {
				if(mCallback != null) {
					mCallback.onScrolled();					
				}
			}
			
			@Override
			public void onScrollStateTouchScroll() {
				if(mCallback != null) {
					mCallback.onScrolled();					
				}				
			}
		});
        pullToRefreshListView.setOnScrollListener(scrollListener);
        list_null = main_container.findViewById(R.id.list_null);
        loading = (LinearLayout)main_container.findViewById(R.id.loading);
        // 标题栏：左边进分类搜索，右边进搜索首页
        TitleBar titleBar = (TitleBar) main_container.findViewById(R.id.sale_title_bar);
        titleBar.refreshLayout();
        // Left action opens the category search, right action logs an analytics event and opens
        // the search home.
        titleBar.setCallback(new TitleBar.Callback() {

			@Override
			public void OnActionLeft() {
				ctx.startActivity(new Intent(ctx, SaleSearchAct.class));
				((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

			@Override
			public void OnActionRight() {
				MobclickAgent.onEvent(ctx, UmengConst.ID_click_discount_titlebar_search);
				ctx.startActivity(new Intent(ctx, MySaleSearchAct.class));
				((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

			@Override
			public void OnActionRightTwo() {}
		});
        LayoutUtils.doResize(ctx, (ViewGroup) main_container);
        // For other categories headViewpager stays null, so setupViewGroup skips the banner and
        // the list gets no header.
        if (categoryType.equals(CodeConst.category_type_discount)) {
        	initViewPager();
        }
        // Views are filled asynchronously; the fragment returns its empty layout first.
        loadData();
        return main_container;
    }
    
	/**
	 * Cache and network work share one background thread, so cached content is displayed before
	 * refresh starts waiting on the server.
	 */
	protected void loadData() {
        // 加载本地数据
        new Thread(new Runnable() {
			@Override
			public void run() {
				//头部信息,一定要加锁
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
					headJsonString = dao
							.getJSONContentString(CodeConst.getBannerUrl2());
					dao.close();
				}
				
				//折扣信息
				synchronized (MMUtils.writeLock) {
					JsonCacheDao dao = new JsonCacheDao(CodeConst.context, true);
					jsonString = dao
							.getJSONContentString(CodeConst
									.getSaleUrl(categoryType,"0"));
					dao.close();
				}
				
				// Order matters: refresh compares server responses with the strings just loaded,
				// so an identical response causes no second rebuild.
				setupViewGroup();	// 加载到页面	
				refresh();		
			}
		}).start();
	}
	
	/**
	 * Parses each non-empty JSON string on the calling thread and keeps the previous parsed list
	 * for an empty one; the view work is then posted to handler.
	 */
	void setupViewGroup() {
		MMUtils.assertInThread();
		if (!TextUtils.isEmpty(headJsonString)) {
			headlineEntrys = JsonManager.getBannerbeans(headJsonString);
		}
		if (!TextUtils.isEmpty(jsonString)) {
			listViewEntrys = JsonManager.getSaleEntrys(jsonString, categoryType);
		}
		if (!TextUtils.isEmpty(FavJsonString)) {
			listFavID = JsonManager.getFavIDEntrys(FavJsonString);
			
		}
		//更新界面
		handler.post(new Runnable() {
			@Override
			public void run() {
				//更新滚动页面
				boolean containHeadline = false;
				if (headViewpager != null && headlineEntrys != null
						&& !headlineEntrys.isEmpty()) {
					headViewpagerAdapter = new BannerPagerAdapter(ctx,
							headlineEntrys, headViewpager);
					int count = headlineEntrys.size();
					// One banner gets a single page with no wrapping; otherwise the pager reports
					// count * 1000 pages so swiping appears endless, e.g. 4 banners give 4000
					// pages.
					if (count == 1) {
						headViewpager.setCount(1);
						headViewpagerAdapter.setSize(1);
					} else {
						headViewpager.setCount(count * 1000);
						headViewpagerAdapter.setSize(count * 1000);
					}
					headViewpager.setAdapter(headViewpagerAdapter);
					
					if (count != 1) {
						// Starting at count * 5 leaves room to swipe backwards; with 4 banners the
						// pager opens at item 20, and 20 % 4 = 0 shows the first banner.
						headViewpager.setCurrentItem(count * 5);
					}
					//处理滚动数据

					if (headViewIndexViews == null) {
						headViewIndexViews = new ArrayList<View>();
					}
					// Dots are rebuilt from scratch on every rebuild and the lit index goes back
					// to 0, matching the start item chosen above.
					headViewIndexViews.clear();
					headViewIndex.removeAllViews();
					formerLightIndex = 0;
					
					LayoutInflater mInflater = ((Activity) ctx)
							.getLayoutInflater();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutConst.list_loop_point_width,
							LayoutConst.list_loop_point_height);
					lp.leftMargin = LayoutConst.list_loop_point_left_margin;
					lp.rightMargin = LayoutConst.list_loop_point_right_margin;
					lp.bottomMargin = LayoutConst.list_loop_point_bottom_margin;
					// One dot per real banner, not per virtual page, with the first lit.
					for (int i = 0; i < count; i++) {
						ImageView iv = (ImageView) mInflater.inflate(
								R.layout.list_pager_point, null);
						iv.setLayoutParams(lp);
						if (i == formerLightIndex) {
							iv.setImageResource(R.drawable.loop_light_point);
						} else {
							iv.setImageResource(R.drawable.loop_dark_point);
						}
						headViewIndex.addView(iv);
						headViewIndexViews.add(iv);
					}
					if (headlineEntrys != null && !headlineEntrys.isEmpty()) {
						
					}
					// Tells the adapter to place listViewHeader as the first row through
					// loadFirstItem.
					containHeadline = true;
				}
				
				//更新折扣的数据
				pullListViewAdapter = new PullListViewAdapter(
						ctx, containHeadline, 0,listViewEntrys, 
						new PullListViewAdapter.CallBack() {
							
							@Override
							public View loadFirstItem() {
								return listViewHeader;
							}

							@Override
							public void deleteStoreCleaned() {
								
							}
						}, true, handler, pullToRefreshListView, categoryType, listFavID);
				pullToRefreshListView.setAdapter(pullListViewAdapter);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (pullToRefreshListView != null && pullListViewAdapter!=null) {
							if (pullToRefreshListView.getFirstVisiblePosition() < 2) {
							}
						}
					}
				}, 500);
			
				loading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Synchronized test-and-set: a second caller gets false and its request is dropped, not
	 * queued.
	 */
	private synchronized boolean startLoading() {
		if (isLoading) {
			return false;
		}
		isLoading = true;
		return true;
	}

	/**
	 * Runs on a background thread; banner, first sale page and favourites are fetched in turn, and
	 * the list is rebuilt only if at least one of them changed.
	 */
	private void refresh() {
		
		AppUtils.updateRate();
		
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					loading.setVisibility(View.GONE);
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
	            	topTipDialog.show();				
				}
			});
			return;
		}
			
		if (startLoading()) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (isLoadingCanShow) {
						isLoadingCanShow = false;
						loading.setVisibility(View.VISIBLE);
					}
				}
			});
			
			//加载滚动页
			boolean isDataUpdated = false;
			// A null response keeps the current data; a response is taken when nothing was held or
			// it differs from the held string.
			String headJsonStringWeb = HttpUtil.request(CodeConst.getBannerUrl2());
			if (headJsonString == null && headJsonStringWeb != null || 
					(headJsonString != null && headJsonStringWeb != null && 
					!headJsonString.equals(headJsonStringWeb))) {
				ArrayList<BannerBean> headlineEntrysWeb = JsonManager.getBannerbeans(headJsonStringWeb);
				// A response that parses to nothing is ignored, so neither the screen nor the
				// cache is replaced by an empty list.
				if (headlineEntrysWeb != null && !headlineEntrysWeb.isEmpty()) {
					headJsonString = headJsonStringWeb;
					headlineEntrys = headlineEntrysWeb;
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getBannerUrl2(), headJsonStringWeb);
						jsonCacheDao.close();	
						isDataUpdated = true;
					}
				}
			}	
							
			//加载折扣数据
			String jsonStringWeb = HttpUtil.request(CodeConst.getSaleUrl(categoryType,"0"));
			if (jsonString == null && jsonStringWeb != null || 
					(jsonString != null && jsonStringWeb != null && 
					!jsonString.equals(jsonStringWeb))) {
				ArrayList<Object> listViewEntrysWeb = JsonManager.getSaleEntrys(jsonStringWeb, categoryType);
				if (listViewEntrysWeb != null && !listViewEntrysWeb.isEmpty()) {
					jsonString = jsonStringWeb;
					listViewEntrys = listViewEntrysWeb;
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getSaleUrl(categoryType,"0"), jsonStringWeb);
						jsonCacheDao.close();	
						isDataUpdated = true;
					}
				}
			}	
				
			
			
			// Favourites are fetched only for a signed-in user.
			User user = User.getUser(ctx);
			//个人收藏的数据
			if (user != null) {
				String jsonStringFav = HttpUtil.request(CodeConst.getUserFavIdList(user.uid));
				if (FavJsonString == null && jsonStringFav != null || 
						(FavJsonString != null && jsonStringFav != null && 
						!FavJsonString.equals(jsonStringFav))) {
					Set<String> FavIDList = JsonManager.getFavIDEntrys(jsonStringFav);
					if (FavIDList != null && !FavIDList.isEmpty()) {
						FavJsonString = jsonStringFav;
						listFavID = FavIDList;
						synchronized (MMUtils.writeLock) {
							JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
							jsonCacheDao.addOrUpdate(CodeConst.getUserFavIdList(user.uid), jsonStringFav);
							jsonCacheDao.close();	
							isDataUpdated = true;
						}
					}
				}
			}
			
			// 更新界面
			if (isDataUpdated) {
				// The rebuild shows only the first page again, so paging restarts from page 0 and
				// is re-enabled.
				page = 0;
				isLoadNext = true;
				setupViewGroup();
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading.setVisibility(View.GONE);
					}
				});
			}
			// Cleared after the rebuild is posted but before the empty-state check, letting a new
			// load start.
			isLoading = false;
			
			//判断列表是否为空
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Shows the empty-state view whenever no sale entries are held, whether or not
					// anything was updated.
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
	 * Fetches page + 1 and appends it; after refresh (page 0) the first call asks for page 1.
	 */
	public void loadNext() {
		
		AppUtils.updateRate();
		
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					pullListViewAdapter.setContainMore(false);  
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
	            	topTipDialog.show();
	            	
				}
			});
			return;
		}
		
		if (startLoading()) {
			// Incremented before the request, so after a failure page stays advanced; isLoadNext
			// then blocks further calls from the scroll listener until refresh resets it.
			page++;
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Shows the loading footer while the request is in flight.
					pullListViewAdapter.setContainMore(true);
				}
			});
						
			//加载数据						
			String jsonStringNext = HttpUtil.request(CodeConst.getSaleUrl(categoryType, ""+page));
			Log.i("wison", CodeConst.getSaleUrl(categoryType)+page);
			if (!TextUtils.isEmpty(jsonStringNext)) {
				ArrayList<Object> listViewEntrysNext = JsonManager.getSaleEntrys(jsonStringNext, categoryType);
				if (listViewEntrysNext != null && !listViewEntrysNext.isEmpty()) {
					// Entries are appended to the adapter's own list on the UI thread, with the notify.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							pullListViewAdapter.getEntrys().addAll(listViewEntrysNext);
							pullListViewAdapter.notifyDataSetChanged();			
						}
					});
				} else {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							pullListViewAdapter.setContainMore(false);  
						}
					});
					// Once a page comes back empty or fails to parse, paging stops. Only a
					// refresh that rebuilds the list sets isLoadNext back to true.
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
	 * Inflates the list header that setupViewGroup later fills with banners and dots.
	 */
	private void initViewPager() {
		listViewHeader = ((Activity) ctx).getLayoutInflater()
				.inflate(R.layout.list_pager, null);
		headViewpager = (MyViewPager) listViewHeader.findViewById(R.id.headViewpager);
		// Keeps up to five pages on each side of the current one built.
		headViewpager.setOffscreenPageLimit(5);	
		headViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {				
				if (headlineEntrys != null && !headlineEntrys.isEmpty()) {
					// Maps the virtual page to a real banner, e.g. with 4 banners position 21
					// gives 21 % 4 = 1.
					int pos = position % headViewpagerAdapter.count;
					
					if (pos != formerLightIndex) {
						((ImageView) headViewIndexViews.get(formerLightIndex))
								.setImageResource(R.drawable.loop_dark_point);
						((ImageView) headViewIndexViews.get(pos))
								.setImageResource(R.drawable.loop_light_point);
						formerLightIndex = pos;
					}
					
					headViewpager.startShowNext();	
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});

		// Taps on the dot row or any header text open the banner currently shown, handled in
		// onClick.
		headViewIndex = (LinearLayout) listViewHeader.findViewById(R.id.headViewIndex);
		headViewIndex.setOnClickListener(this);
		headTitle = (MyTextView) listViewHeader.findViewById(R.id.headTitle);
		headTitle.setOnClickListener(this);
		headSubTitle = (MyTextView) listViewHeader.findViewById(R.id.headSubTitle);
		headSubTitle.setOnClickListener(this);
		headTip = (MyTextView) listViewHeader.findViewById(R.id.headTip);
		headTip.setOnClickListener(this);
		initGuideBtn();
		LayoutUtils.doResize(ctx, (ViewGroup) listViewHeader);
	}
	
	private void initGuideBtn() {
		history_layout = (LinearLayout) listViewHeader.findViewById(R.id.discount_history_layout);
		top_layout = (LinearLayout) listViewHeader.findViewById(R.id.discount_top_layout);	
		parity_layout = (LinearLayout) listViewHeader.findViewById(R.id.discount_parity_layout);	
		code_layout = (LinearLayout) listViewHeader.findViewById(R.id.discount_code_layout);	
		history_layout.setOnClickListener(this);
		top_layout.setOnClickListener(this);
		parity_layout.setOnClickListener(this);
		code_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The current item modulo the banner count gives the banner index; exceptions are caught
		// and printed so a bad entry does not end the activity.
		if (v == headViewIndex || v == headSubTitle || v == headTitle || v == headTip){
			try{
				if (headlineEntrys != null && !headlineEntrys.isEmpty()) {
					int pos = headViewpager.getCurrentItem()
						% headViewpagerAdapter.count;
					BannerBean entry = headlineEntrys.get(pos);					
					headViewpagerAdapter.gotoDetail(entry);				
				}
					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Each of the four navigation buttons opens its own activity with the same slide
		// transition.
		if (v == history_layout) {
			Intent intent = new Intent(ctx,HistroyAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		if (v == top_layout) {
			Intent intent = new Intent(ctx,TopAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		if (v == parity_layout) {
			Intent intent = new Intent(ctx,ParityAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		if (v == code_layout) {
			Intent intent = new Intent(ctx,CodeAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
		
	}

	
	
	/**
	 * Optional listener told when the user scrolls the list; null checks make it safe to leave
	 * unset.
	 */
	private Callback mCallback;
	public void setCallback(Callback callback) {
		this.mCallback = callback;		
	}

	public interface Callback {
		
		public void onScrolled();
	}
	
	/**
	 * Runs refresh in the background and always ends the pull animation, even when offline or when
	 * startLoading rejected the call.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
    	
        @Override
        protected String[] doInBackground(Void... params) {
        	if(NetUtils.checkNetWorkStatus(CodeConst.context)){
        		refresh();
        	}else{
        		handler.post(new Runnable() {
					
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
		            	topTipDialog.show();	
		            						
					}
				});
        	}
            
            // The result is unused; onPostExecute only needs to run.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
        	pullToRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }


}
