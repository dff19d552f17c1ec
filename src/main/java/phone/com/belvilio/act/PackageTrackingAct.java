/*
 * Lists the user's tracked packages from the local database and keeps that database in step with
 * the server. Broadcasts drive reloads: a package change reloads from the DAO, login reloads then
 * syncs, and logout wipes the table. syncPackage uploads packages not yet on the server, fetches
 * the first server page, shows it, and rewrites the local table with that page plus still-pending
 * packages; loadPackageNext appends later pages as the user scrolls. Database work is guarded by
 * MMUtils.writeLock, the page counter by the activity's own monitor, and every view change is
 * posted to the main thread through handler.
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

import phone.com.belvilio.adapter.PackageListAdapter;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.PackageRespondBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.PullToRefreshListView;

public class PackageTrackingAct extends CommonAct {

	/**
	 * Broadcast action other screens send after adding, deleting or editing a package; it triggers
	 * a reload from the local database.
	 */
	public static final String ACTION_PACKAGE_REFRESH = "action_package_refresh";//刷新包裹

	private View back_view;

	private PullToRefreshListView packageListView;// 包裹追踪

	private LinearLayout packageLoading;

	private View packageEmptyTipView;

	private PackageListAdapter packageListAdapter;


	/**
	 * Null means the first load has not finished, which keeps the loading view visible; an empty
	 * list shows the empty tip instead.
	 */
	private ArrayList<PackageBean> packageList = null;
	/**
	 * Page size sent to the server and the bar for detecting the last page in loadPackageNext.
	 */
	private int packagePerPage = 10;
	/**
	 * Zero-based page index; syncPackage resets it to 0 and loadPackageNext increments it before
	 * each request.
	 */
	private int packagePageNum = 0;
	/**
	 * Keeps a second next-page request from starting while one is running.
	 */
	private boolean ispackageLoading = false;
	private boolean isLogin = false;

	private Handler handler = new Handler();

	private BroadcastReceiver packageChangeReceiver;
	private BroadcastReceiver loginAndLogoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_package_tracking);
		initView();
		initEvent();

		User user = User.getUser(this);
		// Read once here; later login or logout is handled by loginAndLogoutReceiver rather than
		// by this flag.
		isLogin = (user == null) ? false : true;
			//包裹改变(增/删/改)监听
			packageChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context,final Intent intent) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadPackage();
						}
					}).start();
				}
			};
			//用户登录/退出监听
			loginAndLogoutReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context,final Intent intent) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Local data is loaded first so the list appears at once, then the
							// sync with the server follows.
							if(LoginAct.BROADCAST_ACTION_LOGINED.equals(intent.getAction())){
								loadPackage();
								syncPackage();//登录后和服务器进行同步
							}else if(LoginAct.BROADCAST_ACTION_LOGOUT.equals(intent.getAction())){
								// Logout empties the local table and shows an empty list.
								clearPackage();
							}
						}
					}).start();
				}
			};
			//包裹改变(新增/删除/修改等)
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(PackageTrackingAct.ACTION_PACKAGE_REFRESH);
			// Both receivers are registered here and unregistered in onDestroy.
			this.registerReceiver(packageChangeReceiver, packageFilter);

			//用户登录/退出
			IntentFilter loginAndLogout = new IntentFilter();
			loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGINED);
			loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGOUT);
			this.registerReceiver(loginAndLogoutReceiver, loginAndLogout);

		//有用户登录时才用加载和同步数据
		if (isLogin) {

			//获取最新的数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					loadPackage();
					syncPackage();
				}
			}).start();

		} else {
			//提示用户登录
			packageLoading.setVisibility(View.GONE);
			packageEmptyTipView.setVisibility(View.VISIBLE);
		}

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));

	}

	private void initView() {

		back_view = findViewById(R.id.back_view);

		packageListView = (PullToRefreshListView) findViewById(R.id.listview);
		packageListView.reLayout();
		packageLoading = (LinearLayout) findViewById(R.id.loading);
		packageEmptyTipView = findViewById(R.id.emptyTipView);
		packageListView.setDividerHeight(DensityUtil.tranSize(20));

	}


	private void initEvent() {

		back_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});

		ListPageLoadListener listener = new ListPageLoadListener(){
			@Override
			public void loadNextPage() {
				if(NetUtils.checkNetWorkStatus(CodeConst.context)){
					if(packageListView!=null&&packageListAdapter!=null){
						loadPackageNext();
					}
				}else{
					handler.post(new Runnable() {
						@Override
						public void run() {
							TopTipDialog topTipDialog =  new TopTipDialog(PackageTrackingAct.this,false,getString(R.string.toast_network_error));
							topTipDialog.show();
						}
					});
				}
			}
		};

		listener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
			@Override
			public void onScrollStateIdle(final int first,final int count) {
				// After scrolling stops, waits 2000 ms and asks the adapter to refresh delivery
				// status for the visible range starting at first with count rows.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(packageListAdapter!=null)packageListAdapter.setExpressStatus(first,count);
					}
				},2000);
			}

			@Override
			public void onScrollStateFling() {

			}

			@Override
			public void onScrollStateTouchScroll() {

			}
		});

		packageListView.setOnScrollListener(listener);

		//下拉刷新
		packageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh runs syncPackage in the background; onPostExecute then ends the
				// refresh animation.
				new PackageRefreshTask().execute();
			}
		});

		// Same rule as setPackageListAndRefresh: a null list keeps the loading view, a non-null
		// one hides it and picks the empty tip by size.
		if (packageList != null) {
			if (packageList.isEmpty()) {
				packageEmptyTipView.setVisibility(View.VISIBLE);
			} else {
				packageEmptyTipView.setVisibility(View.GONE);
			}
			packageLoading.setVisibility(View.GONE);
			if (packageListAdapter == null) {
				packageListAdapter = new PackageListAdapter(PackageTrackingAct.this, packageListView, packageList, packageEmptyTipView);
				packageListView.setAdapter(packageListAdapter);
				//进来的时候更新快递物流状态 0-2
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(packageListView!=null&&packageListAdapter!=null)
						if(packageListView.getFirstVisiblePosition()<2)
							packageListAdapter.setExpressStatus(0,2);
					}
				},2000);
			}

		} else {
			packageLoading.setVisibility(View.VISIBLE);
		}


	}

	//加载包裹
	public void loadPackage(){
		synchronized (MMUtils.writeLock){
			PackageDao dao = new PackageDao(CodeConst.context, true);
			final ArrayList<PackageBean> packageList = dao.getPackageList();
			dao.close();
			if(packageList!=null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						setPackageListAndRefresh(packageList);
					}
				});
			}
		}
	}


	//清除包裹
	public void clearPackage(){
		synchronized (MMUtils.writeLock){
			PackageDao dao = new PackageDao(CodeConst.context, true);
			dao.clean();
			dao.close();
			handler.post(new Runnable() {
				@Override
				public void run() {
					setPackageListAndRefresh(new ArrayList<PackageBean>());
				}
			});

		}

	}

	/**
	 * Must run on the main thread; the first call creates and attaches the adapter, later calls
	 * replace the adapter's list.
	 */
	public void setPackageListAndRefresh(ArrayList<PackageBean> packageList){
		this.packageList = packageList;
		if (packageList != null) {
			if (packageList.isEmpty()) {
				packageEmptyTipView.setVisibility(View.VISIBLE);
			} else {
				packageEmptyTipView.setVisibility(View.GONE);
			}
			packageLoading.setVisibility(View.GONE);
			if (packageListAdapter == null) {
				packageListAdapter = new PackageListAdapter(PackageTrackingAct.this, packageListView, packageList, packageEmptyTipView);
				packageListView.setAdapter(packageListAdapter);
			} else {
				packageListAdapter.setList(packageList);
				packageListAdapter.notifyDataSetChanged();
			}

			//进来的时候更新快递物流状态 0-2
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(packageListView!=null&&packageListAdapter!=null)
						if(packageListView.getFirstVisiblePosition()<2)
							packageListAdapter.setExpressStatus(0,2);
				}
			},2000);

		} else {
			packageLoading.setVisibility(View.VISIBLE);
		}
	}

	//同步包裹
	public void syncPackage(){
		if (!NetUtils.checkNetWorkStatus(PackageTrackingAct.this)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(PackageTrackingAct.this,false,getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			return;
		}

		final User user = User.getUser(PackageTrackingAct.this);
		if (user != null) {
			//查找本地未上传的包裹列表
			ArrayList<PackageBean> unuploadedPackageList;
			synchronized (MMUtils.writeLock){
				PackageDao dao = new PackageDao(CodeConst.context, true);
				unuploadedPackageList = dao.getUnUploadedPackageList();
				dao.close();
			}

			if(unuploadedPackageList!=null){
				//上传本地所有未上传的包裹
				for (int i=0;i < unuploadedPackageList.size();i++) {
					PackageOpResultBean result = AppUtils.addPackageBeanToServer(unuploadedPackageList.get(i), user.uid);
					// Only result 0 marks a package as uploaded; failed ones stay pending and are
					// tried again on the next sync.
					if(result.result == 0) {
						//上传成功,修改本地的上传状态为已上传
						synchronized (MMUtils.writeLock){
							PackageDao dao = new PackageDao(CodeConst.context, false);
							dao.setUploaded(unuploadedPackageList.get(i).waybillNumber);
							dao.close();
						}
					}
				}
			}
			//上传结束

			synchronized (this) {
			packagePageNum = 0;
			String packageJsonStringNew = HttpUtil.doGet(CodeConst.getPackageListUrl(user.uid, packagePerPage, packagePageNum, MMUtils.deviceId));
			ArrayList<PackageRespondBean> temp = JsonManager.getPackageRespondList(packageJsonStringNew);
			if (temp != null) {
				//只获取响应成功的包裹列表
				final ArrayList<PackageBean> packageList = new ArrayList<PackageBean>();
				for (int i=0;i < temp.size();i++) {
					// Entries with a null object are dropped; the rest are marked uploaded because
					// they came from the server.
					if(temp.get(i).object!=null){
						//从服务器获取的包裹都是已上传状态
						temp.get(i).object.uploaded = 1;
						packageList.add(temp.get(i).object);
					}
				}

				// The screen shows only the server page; pending local packages are written back
				// below and appear on the next loadPackage.
				handler.post(new Runnable() {
					@Override
					public void run() {
						setPackageListAndRefresh(packageList);
					}
				});
				synchronized (MMUtils.writeLock){
					//删除所有的包裹数据
					PackageDao dao = new PackageDao(CodeConst.context, true);
					// Pending packages are read before the table is cleaned so failed uploads
					// survive the rewrite; with 3 server packages and 1 pending one, all 4 are
					// written back.
					ArrayList<PackageBean> pendingList = dao.getUnUploadedPackageList();
					// Clean and re-insert run inside one transaction.
					dao.beginTransaction();
					dao.clean();
					for (int i=0;i < packageList.size();i++) {
						dao.addOrUpdate(packageList.get(i));
					}
					if (pendingList != null) {
						for (int i = 0; i < pendingList.size(); i++) {
							dao.addOrUpdate(pendingList.get(i));
						}
					}
					dao.endTransaction();
					dao.close();
				}
			}
			}

		}
	}

	public void loadPackageNext() {

		// The flag is cleared again on both the no-network return and the normal exit.
		if (!ispackageLoading) {
			ispackageLoading = true;

			if (!NetUtils.checkNetWorkStatus(PackageTrackingAct.this)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						TopTipDialog topTipDialog = new TopTipDialog(PackageTrackingAct.this,false,getString(R.string.toast_network_error));
						topTipDialog.show();
					}
				});
				ispackageLoading = false;
				return;
			}

			User user = User.getUser(PackageTrackingAct.this);
			if (user != null) {
				synchronized (this) {
				// After a sync on page 0, the first scroll asks for page 1; if the response cannot
				// be parsed the index drops back to 0, so the next attempt asks for page 1 again.
				packagePageNum++;
				String packageJsonStringNew = HttpUtil.doGet(CodeConst.getPackageListUrl(user.uid, packagePerPage, packagePageNum, MMUtils.deviceId));
				ArrayList<PackageRespondBean> temp = JsonManager.getPackageRespondList(packageJsonStringNew);
				if (temp != null) {
					final ArrayList<PackageBean> list = new ArrayList<PackageBean>();
					for (int i = 0; i < temp.size(); i++) {
						if(temp.get(i).object!=null)
							list.add(temp.get(i).object);
					}

					// Counted after null entries are dropped: with a page size of 10, 7 usable
					// packages mark the end of the list.
					final boolean isEnd = list.isEmpty() || list.size() < packagePerPage;

					handler.post(new Runnable() {
						@Override
						public void run() {
							addPackageListBeanAndRefresh(list, isEnd);
						}
					});
				}
				else {
					packagePageNum--;
				}
				}
			}
			ispackageLoading = false;
		}

	}


	/**
	 * Runs on the main thread; does nothing until an adapter exists or when list is null.
	 */
	public void addPackageListBeanAndRefresh(ArrayList<PackageBean> list,boolean isEnd) {
		if (packageListAdapter != null) {
			if (list != null) {
				packageListAdapter.addList(list, isEnd);
				packageListAdapter.notifyDataSetChanged();
			}
		}
	}



	/**
	 * The task only runs syncPackage and ends the pull-to-refresh animation; its result is always
	 * null.
	 */
	private class PackageRefreshTask extends AsyncTask<Void,Void,String[]>{

		@Override
		protected String[] doInBackground(Void... values) {
			// Syncs only once an adapter exists, that is after a first list has been shown.
			if(packageListView!=null&&packageListAdapter!=null){
				syncPackage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(packageListView!=null)packageListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		// Null checks match the registration done in onCreate.
		if(packageChangeReceiver!=null)this.unregisterReceiver(packageChangeReceiver);
		if(loginAndLogoutReceiver!=null)this.unregisterReceiver(loginAndLogoutReceiver);
		super.onDestroy();
	}

}
