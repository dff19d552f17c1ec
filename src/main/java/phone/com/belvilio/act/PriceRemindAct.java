/*
 * Shows the user's price reminders in a pull-to-refresh list, with rows taken from a local
 * database and brought in line with the server. Loading, clearing, syncing and next-page fetches
 * run off the main thread and reach the views only by posting through the shared Handler to
 * setPriceRemindListAndRefresh or addPriceRemindListBeanAndRefresh. Every database access is
 * wrapped in MMUtils.writeLock. A sync first uploads rows not yet sent, then fetches page 0 and
 * rewrites the local table with those rows plus the ones still pending. Broadcasts re-read the
 * table on a refresh action, sync on login and clear on logout.
 */
package phone.com.belvilio.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.adapter.PriceRemindListAdapter;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.PriceRemindRespondBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.PullToRefreshListView;

/**
 * 折扣设置界面
 */
public class PriceRemindAct extends CommonAct{

	/**
	 * Action of a broadcast that makes this screen re-read its reminders from the local database.
	 */
	public static final String ACTION_PRICE_REMIND_REFRESH = "action_price_remind_refresh";
	
	private View back_view;
	private PullToRefreshListView priceRemindListView;
	private PriceRemindListAdapter priceRemindListAdapter;
	/**
	 * Stays null until a first load delivers a list; while it is null the loading view is shown.
	 */
	private ArrayList<PriceRemindBean> priceRemindList = null;
	private LinearLayout priceRemindLoading;
	private View priceRemindEmptyTipView;
	/**
	 * Zero-based index of the last server page fetched; sync resets it to 0 and each next-page
	 * fetch raises it by one.
	 */
	private int priceRemindPageNum = 0;
	private int priceRemindPerPage = 10;
	/**
	 * Stops loadPriceRemindNext from starting a second fetch while one is still running.
	 */
	private boolean ispriceRemindLoading = false;
	private boolean isLogin = false;
	private User user = null;
	private BroadcastReceiver priceRemindChangeReceiver, loginAndLogoutReceiver;

	/**
	 * Built during field initialisation on the main thread, so every Runnable posted to it runs
	 * where the views may be touched.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_price_remind);
		initView();
		initEvent();
		
		user = User.getUser(this);
		// isLogin only chooses the startup path further down.
		isLogin = user == null ? false : true;
		
		// Receivers are registered whether or not a user is logged in, so a later login is seen.
			priceRemindChangeReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// The database read is moved off the receiver's callback; loadPriceRemind
					// posts the result back through the handler.
					new Thread(new Runnable() {

						@Override
						public void run() {
							loadPriceRemind();
						}
						
					}).start();
				}
			};
			
			loginAndLogoutReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, final Intent intent) {
					// The intent is final so the worker thread can read its action.
					new Thread(new Runnable() {

						@Override
						public void run() {
							if(LoginAct.BROADCAST_ACTION_LOGINED.equals(intent.getAction())){
								syncPriceRemind();
							}else if(LoginAct.BROADCAST_ACTION_LOGOUT.equals(intent.getAction())){
								clearPriceRemind();
							}
						}
						
					}).start();
				}
			};
			
			IntentFilter priceRemindFilter = new IntentFilter();
			priceRemindFilter.addAction(ACTION_PRICE_REMIND_REFRESH);
			registerReceiver(priceRemindChangeReceiver, priceRemindFilter);
			
			IntentFilter loginAndLogout = new IntentFilter();
			loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGINED);
			loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGOUT);
			registerReceiver(loginAndLogoutReceiver, loginAndLogout);
		if(isLogin){
			
			// The cached local list is shown first, so the screen fills before the network sync
			// replaces it.
			new Thread(new Runnable() {

				@Override
				public void run() {
					loadPriceRemind();
					syncPriceRemind();
				}
				
			}).start();
		}else{
			// With no user nothing is loaded, so the spinner is hidden and the empty tip is shown
			// at once.
			priceRemindLoading.setVisibility(View.GONE);
			priceRemindEmptyTipView.setVisibility(View.VISIBLE);
		}
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
	}

	private void initView() {
		back_view = (View) findViewById(R.id.back_view);
		priceRemindListView = (PullToRefreshListView) findViewById(R.id.listview);
		priceRemindListView.reLayout();
		priceRemindLoading = (LinearLayout) findViewById(R.id.loading);
		priceRemindEmptyTipView = (View) findViewById(R.id.emptyTipView);
		priceRemindListView.setDividerHeight(DensityUtil.tranSize(20));
	}
	
	private void initEvent() {
		back_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		
		ListPageLoadListener listener = new ListPageLoadListener() {

			@Override
			public void loadNextPage() {
				// A next page is requested only once the adapter exists, that is, after a first
				// list has been shown.
				if(NetUtils.checkNetWorkStatus(CodeConst.context)){
					if(priceRemindListView!=null&&priceRemindListAdapter!=null){
						loadPriceRemindNext();
					}
				}else{
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							TopTipDialog topTipDialog = new TopTipDialog(PriceRemindAct.this, false, getString(R.string.toast_network_error));
							topTipDialog.show();
						}
					});
				}
			}
			
		};
		listener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
			
			@Override
			public void onScrollStateTouchScroll() {
			}
			
			@Override
			public void onScrollStateIdle(final int first, final int count) {
				// Once scrolling stops, the handler waits 2000 ms and then asks the adapter to
				// update prices for the rows that were visible, from first for count rows.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(priceRemindListAdapter!=null){
							priceRemindListAdapter.updatePrice(first, count);
						}
					}
				}, 2000);
			}
			
			@Override
			public void onScrollStateFling() {
			}
		});
		priceRemindListView.setOnScrollListener(listener);
		priceRemindListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The sync runs in an AsyncTask so the pull indicator is stopped in onPostExecute
				// only after the sync has finished.
				new PriceRemindRefreshTask().execute();
			}
		});
		
		// When called from onCreate the list is still null here, so the loading view stays until a
		// load delivers a list.
		if(priceRemindList!=null){
			priceRemindLoading.setVisibility(View.GONE);
			if(priceRemindList.isEmpty()){
				priceRemindEmptyTipView.setVisibility(View.VISIBLE);
			}else{
				priceRemindEmptyTipView.setVisibility(View.GONE);
			}
			if(priceRemindListAdapter==null){
				priceRemindListAdapter = new PriceRemindListAdapter(PriceRemindAct.this, priceRemindListView, priceRemindList);
				priceRemindListView.setAdapter(priceRemindListAdapter);
				
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(priceRemindListView!=null && priceRemindListAdapter!=null){
							if(priceRemindListView.getFirstVisiblePosition()<2){//如果第一个列表item没有在滚动中不完整显示
								priceRemindListAdapter.updatePrice(0, 2);
							}
						}
					}
				}, 2000);
			}
		}else{
			priceRemindLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 读取折扣提醒列表
	 */
	public void loadPriceRemind(){
		// The DAO is opened and closed inside the lock, so no other holder of writeLock touches
		// the table during the read.
		synchronized (MMUtils.writeLock) {
			PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
			final ArrayList<PriceRemindBean> priceRemindList = priceRemindDao.getPriceRemindList();
			priceRemindDao.close();
			// A null result leaves the screen as it is, with the loading view still showing if
			// nothing was loaded before.
			if(priceRemindList!=null){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						setPriceRemindListAndRefresh(priceRemindList);
					}
				});
			}
		}
	}
	
	/**
	 * 清空折扣提醒列表
	 */
	public void clearPriceRemind(){
		synchronized (MMUtils.writeLock) {
			PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
			// After the local table is emptied, the list gets an empty ArrayList rather than null,
			// so the empty tip is shown instead of the spinner.
			priceRemindDao.clean();
			priceRemindDao.close();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					setPriceRemindListAndRefresh(new ArrayList<PriceRemindBean>());
				}
			});
		}
	}
	
	/**
	 * 设置折扣提醒列表
	 * @param priceRemindList
	 */
	public void setPriceRemindListAndRefresh(ArrayList<PriceRemindBean> priceRemindList){
		// Touches views, so it must run on the main thread; every caller in this class posts to it
		// through the handler.
		this.priceRemindList = priceRemindList;
		if(priceRemindList!=null){
			if(priceRemindList.isEmpty()){
				priceRemindEmptyTipView.setVisibility(View.VISIBLE);
			}else{
				priceRemindEmptyTipView.setVisibility(View.GONE);
			}
			priceRemindLoading.setVisibility(View.GONE);
			// The first non-null list creates the adapter; later lists replace the adapter's data
			// in place.
			if(priceRemindListAdapter==null){
				priceRemindListAdapter = new PriceRemindListAdapter(PriceRemindAct.this, priceRemindListView, priceRemindList);
				priceRemindListView.setAdapter(priceRemindListAdapter);
			}else{
				priceRemindListAdapter.setList(priceRemindList);
				priceRemindListAdapter.notifyDataSetChanged();
			}
			// 2000 ms after each list change, prices for rows 0 and 1 are updated, but only if the
			// first visible position is 0 or 1.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(priceRemindListView!=null && priceRemindListAdapter!=null){
						if(priceRemindListView.getFirstVisiblePosition()<2){//如果第一个列表item没有在滚动中不完整显示
							priceRemindListAdapter.updatePrice(0, 2);
						}
					}
				}
			}, 2000);
		}else{
			priceRemindLoading.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 在刷新方式加载用户之前设置的折扣提醒
	 */
	public void syncPriceRemind(){
		// Makes blocking network calls, so it is called from worker threads and from the
		// AsyncTask's background method.
		if(!NetUtils.checkNetWorkStatus(PriceRemindAct.this)){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(PriceRemindAct.this, false, getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		}else{
			user = User.getUser(this);
			if(user!=null){
				//先将未成功上传的折扣提醒上传到服务器
				ArrayList<PriceRemindBean> priceRemindList;
				// The pending rows are read while the lock is held; the uploads that follow run
				// outside it.
				synchronized (MMUtils.writeLock) {
					PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
					priceRemindList = priceRemindDao.getUnUploadedPriceRemindList();
					priceRemindDao.close();
				}
				
				if(priceRemindList!=null){
					for(int i = 0; i < priceRemindList.size(); i++){
						PriceRemindOpResultBean opResult = AppUtils.addPriceRemindBeanToServer(priceRemindList.get(i), user.uid);
						// Only a result of 0 marks a row as uploaded; any other result leaves it
						// pending, so the next sync tries it again.
						if(opResult.result==0){
							synchronized (MMUtils.writeLock) {
								PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, false);
								priceRemindDao.setUploaded(priceRemindList.get(i).id);
								priceRemindDao.close();
							}
						}
					}
				}
				
				// A sync always restarts paging, so the next loadPriceRemindNext asks for page 1.
				priceRemindPageNum = 0;
				String priceRemindJsonStringNew = HttpUtil.doGet(CodeConst.getPriceRemindListUrl(user.uid, priceRemindPerPage, priceRemindPageNum, MMUtils.deviceId, MMUtils.versionName));
				ArrayList<PriceRemindRespondBean> priceRemindRespondList = JsonManager.getPriceRemindRespondList(priceRemindJsonStringNew);
				// If the response yields no list, both the screen and the local table stay as they
				// were.
				if(priceRemindRespondList!=null){
					final ArrayList<PriceRemindBean> list = new ArrayList<PriceRemindBean>();
					for(int i = 0; i < priceRemindRespondList.size(); i++){
						if(priceRemindRespondList.get(i).object!=null){
							// Rows from the server are flagged as uploaded before they are stored,
							// so a later sync does not send them back.
							priceRemindRespondList.get(i).object.uploaded = 1;
							list.add(priceRemindRespondList.get(i).object);
						}
					}
					handler.post(new Runnable() {

						@Override
						public void run() {
							setPriceRemindListAndRefresh(list);
						}
					});
					
					synchronized (MMUtils.writeLock) {
						PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
						// Rows still pending are read before clean() and written back after the
						// server rows, so reminders whose upload failed are not lost when the
						// table is rewritten.
						ArrayList<PriceRemindBean> pendingList = priceRemindDao.getUnUploadedPriceRemindList();
						priceRemindDao.beginTransaction();
						priceRemindDao.clean();
						for(int i = 0; i < list.size(); i++){
							priceRemindDao.addOrUpdate(list.get(i));
						}
						if (pendingList != null) {
							for (int i = 0; i < pendingList.size(); i++) {
								priceRemindDao.addOrUpdate(pendingList.get(i));
							}
						}
						priceRemindDao.endTransaction();
						priceRemindDao.close();
					}
				}
			}
		}
	}
	
	/**
	 * 加载下一页折扣提醒
	 */
	public void loadPriceRemindNext(){
		if(!ispriceRemindLoading){
			ispriceRemindLoading = true;
			if(!NetUtils.checkNetWorkStatus(PriceRemindAct.this)){
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(PriceRemindAct.this, false, getString(R.string.toast_network_error));
						topTipDialog.show();
					}
				});
				ispriceRemindLoading = false;
			}else{
				user = User.getUser(this);
				if(user!=null){
					// The page number is raised before the request and rolled back if the
					// request fails, so that page is asked for again.
					priceRemindPageNum ++;
					String priceRemindJsonStringNew = HttpUtil.doGet(CodeConst.getPriceRemindListUrl(user.uid, priceRemindPerPage, priceRemindPageNum, MMUtils.deviceId, MMUtils.versionName));
					ArrayList<PriceRemindRespondBean> priceRemindRespondList = JsonManager.getPriceRemindRespondList(priceRemindJsonStringNew);
					if(priceRemindRespondList!=null){
						final ArrayList<PriceRemindBean> list = new ArrayList<PriceRemindBean>();
						for(int i = 0; i < priceRemindRespondList.size(); i++){
							if(priceRemindRespondList.get(i).object!=null){
								list.add(priceRemindRespondList.get(i).object);
							}
						}
						// The end flag is true when a page holds fewer than priceRemindPerPage
						// rows; with 10 per page, a page of 7 or 0 rows marks the end, and a full
						// page of 10 does not.
						final boolean end = list.isEmpty() ? true : list.size()<priceRemindPerPage ? true : false;
						handler.post(new Runnable() {

							@Override
							public void run() {
								addPriceRemindListBeanAndRefresh(list, end);
							}
						});
					}else{
						priceRemindPageNum --;
					}
				}
				// The loading flag is cleared on this path even when no user is found; the offline
				// path clears it earlier.
				ispriceRemindLoading = false;
			}
		}
	}
	
	/**
	 * 追加折扣提醒到底部并刷新列表
	 * @param list
	 */
	public void addPriceRemindListBeanAndRefresh(ArrayList<PriceRemindBean> list, boolean end){
		// A page that arrives before the adapter exists is dropped, along with a null list.
		if(priceRemindListAdapter!=null){
			if(list!=null){
				priceRemindListAdapter.addList(list, end);
				priceRemindListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 折扣提醒下拉刷新异步任务
	 *
	 */
	private class PriceRemindRefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// The sync is skipped until a list is shown; the null return value is not read by
			// onPostExecute.
			if(priceRemindListView!=null&&priceRemindListAdapter!=null){
				syncPriceRemind();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(priceRemindListView!=null){
				// Runs on the main thread after every refresh, whether or not the sync changed the
				// list, so the pull indicator always stops.
				priceRemindListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters both receivers registered in onCreate, so neither fires after the activity
		// is destroyed.
		if(priceRemindChangeReceiver!=null){
			unregisterReceiver(priceRemindChangeReceiver);
		}
		if(loginAndLogoutReceiver!=null){
			unregisterReceiver(loginAndLogoutReceiver);
		}
		super.onDestroy();
	}
}
