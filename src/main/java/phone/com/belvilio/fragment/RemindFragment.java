/*
 * Shows a three-page reminder screen: messages at index 0, price reminders at index 1 and packages
 * at index 2, all held in one ViewPager and one adapter. Each list is first read from local
 * storage (a JSON cache for messages, DAO tables for the other two) and then refreshed from the
 * server. Pages after the first are fetched on demand. All network and database work runs on plain
 * background threads: database access is serialized on MMUtils.writeLock, and results reach the
 * adapter and dialogs through a Handler post. Broadcast receivers registered in onCreateView
 * reload lists and react to login or logout. A QR scan result adds a price reminder or a package.
 */
package phone.com.belvilio.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.act.AddPackageAct;
import phone.com.belvilio.act.LoginAct;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.QRCodeScanAct;
import phone.com.belvilio.adapter.RemindViewpagerAdapter;
import phone.com.belvilio.bean.MessageListBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.PackageRespondBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.PriceRemindRespondBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.AddPackageDialog;
import phone.com.belvilio.dialog.TopTipDialog;
import com.belvilio.mmutils.push.ConnectivityReceiver;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.view.CommonViewPager;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.ScrollTabView;

/**
 * Tab clicks, page swipes and the ScrollTabView indicator all use the same index mapping: 0
 * messages, 1 price reminders, 2 packages.
 */
public class RemindFragment extends ModelFragment implements
		View.OnClickListener {
	public static final String Key = "RemindFragment";
	/**
	 * Created with the fragment, so it posts to that thread's looper. Worker threads route every
	 * adapter and dialog change through it so that views are touched only on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Built in setupSubviews. The local load and clear methods return early while it is still
	 * null.
	 */
	RemindViewpagerAdapter adapter;
	/**
	 * Only setupSubviews and refreshUserStatus write this field. Every other method calls
	 * User.getUser again and keeps the result in a local variable.
	 */
	User user = null;
	/**
	 * Created lazily in onStart and kept across start and stop cycles, so register and unregister
	 * always act on the same instance.
	 */
	private ConnectivityReceiver connectivityReceiver; 
	
	private RelativeLayout topBar;
	private RelativeLayout searchContainer;
	private ImageView searchIcon;
	private MyEditText searchEt;
	private ImageView addIcon;
	
	private MyTextView title_text;
	private CommonViewPager viewPager;
	
	private LinearLayout action_views;
	private RelativeLayout msg_action_container;
	private MyTextView msg_text;
	private ImageView unreadedTip;
	private RelativeLayout discount_action_container;
	private MyTextView discount_text;
	private RelativeLayout package_action_container;
	private MyTextView package_text;
	private ScrollTabView mScrollTabView;
	
	/**
	 * Twenty messages per page. messagePageNum is the index of the last page appended:
	 * refreshMessageList resets it to 0 and loadMessageNext moves it forward.
	 */
	private int messagePerPage = 20;
	private int messagePageNum = 0;
	/**
	 * The last page-0 message JSON seen, from the cache or the network. refreshMessageList
	 * compares each new download against it to skip redrawing when nothing changed.
	 */
	private String messageJsonString = null;
	/**
	 * Keeps loadMessageNext from running twice at once. It is set on entry and cleared on every
	 * path out.
	 */
	private boolean messageLoading = false;
	
	/**
	 * Ten reminders per page. syncPriceRemind resets the page index to 0 and loadPriceRemindNext
	 * moves it forward.
	 */
	private int priceRemindPerPage = 10;
	private int priceRemindPageNum = 0;
	private boolean priceRemindLoading = false;
	
	/**
	 * Ten packages per page, with the same reset and advance rules as the price reminder paging.
	 */
	private int packagePerPage = 10;
	private int packagePageNum = 0;
	private boolean packageLoading = false;
	
	/**
	 * Intent actions this fragment listens for. A broadcast with either action reloads that list
	 * from local storage.
	 */
	public static final String ACTION_PACKAGE_REFRESH = "action_package_refresh";
	public static final String ACTION_PRICE_REMIND_REFRESH = "action_price_remind_refresh";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ctx is the host activity. It is later cast to Activity for transition animations and
		// used for dialogs, intents and User lookups.
		ctx = getActivity();
		// With a null parent, layout_ attributes on the root of fragment_remind are not applied.
		main_container = inflater.inflate(R.layout.fragment_remind, null);
		
		// Each registerReceiver call in this method has a matching unregisterReceiver in
		// onDestroyView, so the two lists must be changed together.
		IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(ACTION_PACKAGE_REFRESH);
        getActivity().registerReceiver(packageChangeReceiver, packageFilter);
		
        IntentFilter priceRemindFilter = new IntentFilter();
        priceRemindFilter.addAction(ACTION_PRICE_REMIND_REFRESH);
        getActivity().registerReceiver(priceRemindChangeReceiver, priceRemindFilter);
        
        IntentFilter loginAndLogout = new IntentFilter();
        loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGINED);
        loginAndLogout.addAction(LoginAct.BROADCAST_ACTION_LOGOUT);
        getActivity().registerReceiver(loginAndLogoutReceiver, loginAndLogout);
        
		return main_container;
	}
	
	@Override
	public void onDestroyView() {
		// These unregister the three receivers registered in onCreateView. Calling
		// unregisterReceiver for a receiver that was never registered throws, so the pairing must
		// hold.
		getActivity().unregisterReceiver(packageChangeReceiver);
		getActivity().unregisterReceiver(priceRemindChangeReceiver);
		getActivity().unregisterReceiver(loginAndLogoutReceiver);
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		// Create the receiver only once, then register it again on every start. onStop unregisters
		// it.
		if (connectivityReceiver == null) {
			connectivityReceiver = new ConnectivityReceiver(getActivity());
		}
		handleConnectivityReceiver();
		super.onStart();
	}
	
	/**
	 * Registers for connectivity changes and installs a callback whose AfterConnected does
	 * nothing, so a reconnect triggers no reload here.
	 */
	private void handleConnectivityReceiver() {
		connectivityReceiver.registerConnectivityReceiver();
		connectivityReceiver.setReceiveCallback(new ConnectivityReceiver.ReceiveCallback() {
			
			@Override
			public void AfterConnected() {
			}
		});
	}
	
	@Override
	public void onStop() {
		connectivityReceiver.unregisterConnectivityReceiver();
		super.onStop();
	}
	
	@Override
	protected void setupSubviews() {
		super.setupSubviews();
		topBar = (RelativeLayout) main_container.findViewById(R.id.top_bar);
		// The LayoutParams object is changed in place without calling setLayoutParams. The new
		// size takes effect when the view is next laid out.
		RelativeLayout.LayoutParams acttopBar_lp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
		acttopBar_lp.height = DensityUtil.tranSize(88);
		
		searchContainer = (RelativeLayout) main_container.findViewById(R.id.search_container);
		RelativeLayout.LayoutParams searchContainer_lp = (RelativeLayout.LayoutParams) searchContainer.getLayoutParams();
		searchContainer_lp.width = DensityUtil.tranSize(600);
		searchContainer_lp.height = DensityUtil.tranSize(60);
		searchContainer_lp.leftMargin = DensityUtil.tranSize(30);
		
		searchIcon = (ImageView) main_container.findViewById(R.id.search_icon);
		RelativeLayout.LayoutParams searchIcon_lp = (RelativeLayout.LayoutParams) searchIcon.getLayoutParams();
		searchIcon_lp.width = DensityUtil.tranSize(30);
		searchIcon_lp.height = DensityUtil.tranSize(30);
		searchIcon_lp.leftMargin = DensityUtil.tranSize(15);
		searchIcon_lp.rightMargin = DensityUtil.tranSize(15);
		
		searchEt = (MyEditText) main_container.findViewById(R.id.search_et);
		searchEt.setTextSize(DensityUtil.tranSize(24));
		
		addIcon = (ImageView) main_container.findViewById(R.id.add_icon);
		RelativeLayout.LayoutParams addIcon_lp = (RelativeLayout.LayoutParams) addIcon.getLayoutParams();
		addIcon_lp.width = DensityUtil.tranSize(85);
		addIcon_lp.height = DensityUtil.tranSize(85);
		addIcon.setPadding(DensityUtil.tranSize(20), DensityUtil.tranSize(20), DensityUtil.tranSize(20), DensityUtil.tranSize(20));
		addIcon.setOnClickListener(this);
		
		title_text = (MyTextView) main_container.findViewById(R.id.title_text);
		title_text.setTextSize(LayoutConst.titlebar_title_font_size);
		
		viewPager = (CommonViewPager) main_container.findViewById(R.id.myViewGroup);
		
		// The user counts as logged in exactly when User.getUser returns non-null.
		boolean isLogin = false; 
		user = User.getUser(ctx);
		if (user != null) {
			isLogin = true;
		}
	    adapter = new RemindViewpagerAdapter(ctx, viewPager, handler, this, isLogin);
	    viewPager.setAdapter(adapter);
	    
	    action_views = (LinearLayout) main_container.findViewById(R.id.action_views);
		RelativeLayout.LayoutParams action_views_lp = (RelativeLayout.LayoutParams) action_views.getLayoutParams();
		action_views_lp.height = DensityUtil.tranSize(88);
		
		msg_action_container = (RelativeLayout) main_container.findViewById(R.id.msg_action_container);
		msg_action_container.setOnClickListener(this);
		msg_text = (MyTextView) main_container.findViewById(R.id.msg_text);
		msg_text.setTextSize(DensityUtil.tranSize(34));
		unreadedTip = (ImageView) main_container.findViewById(R.id.unreadedTip);
		RelativeLayout.LayoutParams unreadedTip_lp = (RelativeLayout.LayoutParams) unreadedTip.getLayoutParams();
		unreadedTip_lp.width = DensityUtil.tranSize(8);
		unreadedTip_lp.height = DensityUtil.tranSize(8);
		unreadedTip_lp.topMargin = DensityUtil.tranSize(8);
		unreadedTip_lp.leftMargin = DensityUtil.tranSize(8);
		// The unread dot reflects the shared static count as read at this moment.
		// refreshMessageList later hides it and sets the count to zero.
		if (CodeConst.unreadedMessageCount > 0) {
			unreadedTip.setVisibility(View.VISIBLE);
		}
		else
		{
			unreadedTip.setVisibility(View.GONE);
		}
		
		discount_action_container = (RelativeLayout) main_container.findViewById(R.id.discount_action_container);
		discount_action_container.setOnClickListener(this);
		discount_text = (MyTextView) main_container.findViewById(R.id.discount_text);
		discount_text.setTextSize(DensityUtil.tranSize(34));
		
		package_action_container = (RelativeLayout) main_container.findViewById(R.id.package_action_container);
		package_action_container.setOnClickListener(this);
		package_text = (MyTextView) main_container.findViewById(R.id.package_text);
		package_text.setTextSize(DensityUtil.tranSize(34));
		
		View action_bottom_divider = main_container.findViewById(R.id.action_bottom_divider);
		RelativeLayout.LayoutParams action_bottom_divider_lp = (RelativeLayout.LayoutParams) action_bottom_divider.getLayoutParams();
		action_bottom_divider_lp.height = DensityUtil.tranSize(2);
		
		mScrollTabView = (ScrollTabView) main_container.findViewById(R.id.scrollTabView);
		RelativeLayout.LayoutParams mScrollTabView_lp = (RelativeLayout.LayoutParams) mScrollTabView.getLayoutParams();
		mScrollTabView_lp.height = DensityUtil.tranSize(4);
		// Must equal the page count, 3, and the three positions handled in onPageSelected and
		// onClick.
		mScrollTabView.setTabNum(3);
		mScrollTabView.setSelectedColor(Color.parseColor("#00a0e9"));
		
		// The starting colors mark the message tab as selected, matching the pager's initial
		// position 0.
		msg_text.setTextColor(Color.parseColor("#00a0e9"));
		discount_text.setTextColor(Color.parseColor("#666666"));
		package_text.setTextColor(Color.parseColor("#666666"));
		
		// onPageSelected recolors the three tab labels so that only the current page's label uses
		// the selected color. Positions other than 0 to 2 leave the colors unchanged.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					msg_text.setTextColor(Color.parseColor("#00a0e9"));
					discount_text.setTextColor(Color.parseColor("#666666"));
					package_text.setTextColor(Color.parseColor("#666666"));
				}
				else if (position == 1) {
					msg_text.setTextColor(Color.parseColor("#666666"));
					discount_text.setTextColor(Color.parseColor("#00a0e9"));
					package_text.setTextColor(Color.parseColor("#666666"));
				}
				else if (position == 2) {
					msg_text.setTextColor(Color.parseColor("#666666"));
					discount_text.setTextColor(Color.parseColor("#666666"));
					package_text.setTextColor(Color.parseColor("#00a0e9"));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Passes the page index and the fractional swipe progress, so the indicator slides
				// smoothly. For example, halfway from page 0 to page 1 gives position 0 and offset
				// 0.5.
				mScrollTabView.setOffset(position, positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// A limit of 3 on each side covers all three pages, so none is destroyed while the user
		// swipes between them.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by reference against the stored fields. Each of the three containers
		// selects its page with a smooth scroll.
		if(v == msg_action_container) {
			viewPager.setCurrentItem(0, true);
    	}
		else if(v == discount_action_container) {
			viewPager.setCurrentItem(1, true);
    	}
		else if(v == package_action_container) {
			viewPager.setCurrentItem(2, true);
    	}
		else if(v == addIcon) {
			// The dialog is created on first use and reused. Each show call installs a fresh
			// callback.
			if (addPackageDialog == null) {
				addPackageDialog = new AddPackageDialog(ctx);
			}
			addPackageDialog.show(new AddPackageDialog.CommonCallback() {
				
				@Override
				public void OnSeleteScan() {
					Intent intent = new Intent(ctx, QRCodeScanAct.class);
					// Started from the fragment, so the result comes back to this fragment's
					// onActivityResult with REQUEST_CODE_QRCODE.
					startActivityForResult(intent, REQUEST_CODE_QRCODE);
					((Activity) ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				
				@Override
				public void OnSeleteOverSea() {
					Intent intent = new Intent(ctx, AddPackageAct.class);
					// OnSeleteOverSea passes type 1 and OnSeleteDomestic passes type 2 to
					// AddPackageAct. Neither waits for a result.
					intent.putExtra("type", 1);
					ctx.startActivity(intent);
					((Activity) ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				
				@Override
				public void OnSeleteDomestic() {
					Intent intent = new Intent(ctx, AddPackageAct.class);
					intent.putExtra("type", 2);
					ctx.startActivity(intent);
					((Activity) ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});
		}
	}
	
	AddPackageDialog addPackageDialog;
	
	@Override
	protected void loadData() {
		super.loadData();
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadMessage();
				loadPriceRemind();
				loadPackage();
				refresh();
			}
		}).start();
		
	}
	
	/**
	 * Blocks on HTTP requests (HttpUtil.doGet returns the response body directly), so it must be
	 * called from a worker thread. Messages are refreshed first, then price reminders, then
	 * packages.
	 */
	private void refresh() {
		refreshMessageList(true);
		syncPriceRemind();
		syncPackage();
		
	}
	
	/**
	 * Reads every stored package under writeLock and hands the list to the adapter on the handler
	 * thread. The check on getActivity skips the work once the fragment is detached. A null list
	 * leaves the page unchanged, while an empty list shows an empty page.
	 */
	public void loadPackage() {
		if (getActivity() == null) {
			return;
		}
		synchronized (MMUtils.writeLock) {
			PackageDao packageDao = new PackageDao(CodeConst.context, true);
			final ArrayList<PackageBean> packageList = packageDao.getPackageList();
			packageDao.close();
			
			if (packageList == null || adapter == null) {
				return;
			}
			// post only queues the runnable, so the lock is not held while the adapter redraws.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.setPackageListAndRefresh(packageList);
				}
			});
		}
		
	}
	
	/**
	 * Deletes every stored package and shows an empty list. It is called on logout.
	 */
	public void clearPackage() {
		if (getActivity() == null) {
			return;
		}
		synchronized (MMUtils.writeLock) {
			PackageDao packageDao = new PackageDao(CodeConst.context, true);
			packageDao.clean();
			packageDao.close();
			
			if (adapter == null) {
				return;
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.setPackageListAndRefresh(new ArrayList<PackageBean>());
				}
			});
		}
		
	}
	
	/**
	 * Uploads each locally pending package, fetches page 0 from the server, shows it, and rewrites
	 * the local table. Without a network connection it only shows a tip. Without a logged-in user
	 * it does nothing.
	 */
	public void syncPackage() {
		if (getActivity() == null) {
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				// The pending list is read under the lock, but the uploads below run outside it,
				// so slow network calls do not block other database users.
				ArrayList<PackageBean> packageList = null;
				synchronized (MMUtils.writeLock) {
					PackageDao packageDao = new PackageDao(CodeConst.context, true);
					packageList = packageDao.getUnUploadedPackageList();
					packageDao.close();
				}
				
				if (packageList != null) {
					for (int i = 0; i < packageList.size(); i++) {
						// Only a result of 0 marks the package uploaded, by waybillNumber. Any
						// other result leaves it pending. For example, if 2 of 3 uploads succeed,
						// only the third is still pending when the table is rebuilt.
						PackageOpResultBean opResult = AppUtils.addPackageBeanToServer(packageList.get(i), user.uid);
						if (opResult.result == 0) {
							synchronized (MMUtils.writeLock) {
								PackageDao packageDao = new PackageDao(CodeConst.context, false);
								packageDao.setUploaded(packageList.get(i).waybillNumber);
								packageDao.close();
							}
						}
					}
				}
				// Resetting to 0 makes the next loadPackageNext ask for page 1.
				packagePageNum = 0;
				String packageJsonStringNew = HttpUtil.doGet(CodeConst.getPackageListUrl(user.uid, packagePerPage, 0, MMUtils.deviceId));
				ArrayList<PackageRespondBean> packageRespondList = JsonManager.getPackageRespondList(packageJsonStringNew);
				if (packageRespondList != null) {
					final ArrayList<PackageBean> list = new ArrayList<PackageBean>();
					for (int i = 0; i < packageRespondList.size(); i++) {
						// Entries whose object is null are dropped. Kept entries are flagged
						// uploaded because they came from the server.
						if (packageRespondList.get(i).object != null) {
							packageRespondList.get(i).object.uploaded = 1;
							list.add(packageRespondList.get(i).object);
						}
					}
					if (adapter != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setPackageListAndRefresh(list);
							}
						});
					}
					
					// The table is cleared and refilled inside one transaction. Afterwards the
					// local cache holds what page 0 returned, at most packagePerPage (10)
					// items, plus the packages that are still not uploaded.
					synchronized (MMUtils.writeLock) {
						PackageDao packageDao = new PackageDao(CodeConst.context, true);
						// Read before clean() and after the upload loop above, so it holds only
						// the packages still not marked uploaded, and those are written back after
						// the wipe.
						ArrayList<PackageBean> pendingList = packageDao.getUnUploadedPackageList();
						packageDao.beginTransaction();
						packageDao.clean();
						for (int i = 0; i < list.size(); i++) {
							packageDao.addOrUpdate(list.get(i));
						}
						if (pendingList != null) {
							for (int i = 0; i < pendingList.size(); i++) {
								packageDao.addOrUpdate(pendingList.get(i));
							}
						}
						packageDao.endTransaction();
						packageDao.close();
					}
				}
			}
		}
	}
	
	/**
	 * Appends the next server page of packages to the adapter. The flag turns repeated calls into
	 * no-ops while a request is in flight, and it is cleared on every path out.
	 */
	public void loadPackageNext() {
		if (packageLoading) {
			return;
		}
		packageLoading = true;
		
		if (getActivity() == null) {
			packageLoading = false;
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			packageLoading = false;
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				// The page number is raised before the request. It is rolled back when the
				// request or the parsing returns null, so the same page is asked for again.
				packagePageNum++;
				String packageJsonStringNew = HttpUtil.doGet(CodeConst.getPackageListUrl(user.uid, packagePerPage, packagePageNum, MMUtils.deviceId));
				ArrayList<PackageRespondBean> packageRespondList = JsonManager.getPackageRespondList(packageJsonStringNew);
				if (packageRespondList != null) {
					final ArrayList<PackageBean> list = new ArrayList<PackageBean>();
					for (int i = 0; i < packageRespondList.size(); i++) {
						if (packageRespondList.get(i).object != null) {
							list.add(packageRespondList.get(i).object);
						}
					}
					boolean end = false;
					// A short page marks the end of the list. With 10 per page, a reply of 7 sets
					// end to true. A full page of 10 leaves end false, so one more call is needed,
					// and an empty reply on that call sets it.
					if (list.isEmpty() || list.size() < packagePerPage) {
						end = true;
					}
					final boolean finalEnd = end;
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							adapter.addPackageListBeanAndRefresh(list, finalEnd);
						}
					});
				}
				else {
					packagePageNum--;
				}
			}
			packageLoading = false;
		}
	}
	
	/**
	 * Reads every stored price reminder and shows it, following the same lock, null and detach
	 * rules as loadPackage.
	 */
	public void loadPriceRemind() {
		if (getActivity() == null) {
			return;
		}
		synchronized (MMUtils.writeLock) {
			PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
			final ArrayList<PriceRemindBean> priceRemindList = priceRemindDao.getPriceRemindList();
			priceRemindDao.close();
			
			if (priceRemindList == null || adapter == null) {
				return;
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.setPriceRemindListAndRefresh(priceRemindList);
				}
			});
		}
		
	}
	
	/**
	 * Empties the price reminder table and the page. It is called on logout together with
	 * clearPackage.
	 */
	public void clearPriceRemind() {
		if (getActivity() == null) {
			return;
		}
		synchronized (MMUtils.writeLock) {
			PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
			priceRemindDao.clean();
			priceRemindDao.close();
			
			if (adapter == null) {
				return;
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.setPriceRemindListAndRefresh(new ArrayList<PriceRemindBean>());
				}
			});
		}
		
	}
	
	/**
	 * Same flow as syncPackage for price reminders. Uploaded items are marked by id rather than by
	 * waybill number, and the list URL also carries MMUtils.versionName.
	 */
	public void syncPriceRemind() {
		if (getActivity() == null) {
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				ArrayList<PriceRemindBean> priceRemindList = null;
				synchronized (MMUtils.writeLock) {
					PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
					priceRemindList = priceRemindDao.getUnUploadedPriceRemindList();
					priceRemindDao.close();
				}
				
				if (priceRemindList != null) {
					for (int i = 0; i < priceRemindList.size(); i++) {
						PriceRemindOpResultBean opResult = AppUtils.addPriceRemindBeanToServer(priceRemindList.get(i), user.uid);
						// A result of 0 marks the reminder uploaded. Any other result keeps it
						// pending, and it is carried over into the rebuilt table below.
						if (opResult.result == 0) {
							synchronized (MMUtils.writeLock) {
								PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, false);
								priceRemindDao.setUploaded(priceRemindList.get(i).id);
								priceRemindDao.close();
							}
						}
					}
				}
				// Page 0 is fetched here, so the next loadPriceRemindNext asks for page 1.
				priceRemindPageNum = 0;
				String priceRemindJsonStringNew = HttpUtil.doGet(CodeConst.getPriceRemindListUrl(user.uid, priceRemindPerPage, 0, MMUtils.deviceId, MMUtils.versionName));
				ArrayList<PriceRemindRespondBean> priceRemindRespondList = JsonManager.getPriceRemindRespondList(priceRemindJsonStringNew);
				if (priceRemindRespondList != null) {
					final ArrayList<PriceRemindBean> list = new ArrayList<PriceRemindBean>();
					for (int i = 0; i < priceRemindRespondList.size(); i++) {
						if (priceRemindRespondList.get(i).object != null) {
							priceRemindRespondList.get(i).object.uploaded = 1;
							list.add(priceRemindRespondList.get(i).object);
						}
					}
					if (adapter != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setPriceRemindListAndRefresh(list);
							}
						});
					}
					
					synchronized (MMUtils.writeLock) {
						PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, true);
						// Read before the table is cleared, so reminders whose upload failed are
						// written back after the server list.
						ArrayList<PriceRemindBean> pendingList = priceRemindDao.getUnUploadedPriceRemindList();
						priceRemindDao.beginTransaction();
						priceRemindDao.clean();
						for (int i = 0; i < list.size(); i++) {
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
	 * Appends the next page of price reminders. The page index is raised before the request and
	 * rolled back when the parsed list is null, so a failed page is requested again.
	 */
	public void loadPriceRemindNext() {
		if (priceRemindLoading) {
			return;
		}
		priceRemindLoading = true;
		
		if (getActivity() == null) {
			priceRemindLoading = false;
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			priceRemindLoading = false;
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				priceRemindPageNum++;
				String priceRemindJsonStringNew = HttpUtil.doGet(CodeConst.getPriceRemindListUrl(user.uid, priceRemindPerPage, priceRemindPageNum, MMUtils.deviceId, MMUtils.versionName));
				ArrayList<PriceRemindRespondBean> priceRemindRespondList = JsonManager.getPriceRemindRespondList(priceRemindJsonStringNew);
				if (priceRemindRespondList != null) {
					final ArrayList<PriceRemindBean> list = new ArrayList<PriceRemindBean>();
					for (int i = 0; i < priceRemindRespondList.size(); i++) {
						if (priceRemindRespondList.get(i).object != null) {
							list.add(priceRemindRespondList.get(i).object);
						}
					}
					boolean end = false;
					// With 10 per page, any reply shorter than 10 marks the end. A full page of 10
					// leaves paging open.
					if (list.isEmpty() || list.size() < priceRemindPerPage) {
						end = true;
					}
					final boolean finalEnd = end;
					
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							adapter.addPriceRemindListBeanAndRefresh(list, finalEnd);
						}
					});
				}
				else {
					priceRemindPageNum--;
				}
			}
			priceRemindLoading = false;
		}
	}
	
	/**
	 * Shows the page-0 message list from the JSON cache, keyed by the same URL that
	 * refreshMessageList downloads and saves. The URL arguments (20 per page, page 0, empty
	 * string, -1) must stay identical in all three places or the cache never matches. It does
	 * nothing when no user is logged in.
	 */
	public void loadMessage() {
		if (getActivity() == null) {
			return;
		}
		final User user = User.getUser(ctx);
		if (user == null) {
			return;
		}
		synchronized (MMUtils.writeLock) {
			JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, true);
			messageJsonString = jsonCacheDao.getJSONContentString(CodeConst.getMessageListUrl(user.uid, messagePerPage, 0, "", -1));
			jsonCacheDao.close();
		}
		
		// Also leaves messageJsonString holding the cached JSON, or null on a cache miss, for a
		// later comparison in refreshMessageList.
		if (messageJsonString != null) {
			final MessageListBean messageListBean = JsonManager.getMessageListBean(messageJsonString);
			if (messageListBean != null) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						adapter.setMessageListBeanAndRefresh(messageListBean);
					}
				});
			}
		}
	}
	
	/**
	 * Downloads the unread-message list and passes it to the adapter. It needs a network
	 * connection and a logged-in user, and it is called from refreshMessageList before page 0 is
	 * fetched.
	 */
	public void loadUnreadMessage() {
		if (getActivity() == null) {
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				String unreadMessageJsonString = HttpUtil.doGet(CodeConst.getUnreadMessageListUrl(user.uid));
				if (unreadMessageJsonString != null) {
					final MessageListBean messageListBean = JsonManager.getMessageListBean(unreadMessageJsonString);
					if (messageListBean != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setUnreadMessageListBeanAndRefresh(messageListBean);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Downloads message page 0 and shows it only when it differs from messageJsonString. Passing
	 * judgeCache as true clears that value first, so any successful download is shown and cached.
	 * Every caller in this file passes true.
	 */
	public void refreshMessageList(final boolean judgeCache) {
		if (getActivity() == null) {
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				if (judgeCache) {
					messageJsonString = null;
				}
				
				loadUnreadMessage();
				
				messagePageNum = 0;
				String messageJsonStringNew = HttpUtil.doGet(CodeConst.getMessageListUrl(user.uid, messagePerPage, 0, "", -1));
				// Shows the list only when the new download is non-null and either no previous
				// JSON exists or the text differs. For example, with judgeCache false and
				// identical old and new JSON, nothing is redrawn or saved.
				if ((messageJsonString == null && messageJsonStringNew != null) || (messageJsonString != null && messageJsonStringNew != null && !messageJsonString.equals(messageJsonStringNew))) {
					final MessageListBean messageListBean = JsonManager.getMessageListBean(messageJsonStringNew);
					if (messageListBean != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.setMessageListBeanAndRefresh(messageListBean);
								// Showing a fresh page 0 clears the unread dot and the shared
								// unread count, then asks MainActivity to refresh its own unread
								// display.
								unreadedTip.setVisibility(View.GONE);
								CodeConst.unreadedMessageCount = 0;
								MainActivity activity = (MainActivity) getActivity();
								MainActivity.refreshUnreadCount();
							}
						});
					}
					// The download is saved under the page-0 URL key that loadMessage reads.
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						jsonCacheDao.addOrUpdate(CodeConst.getMessageListUrl(user.uid, messagePerPage, 0, "", -1), messageJsonStringNew);
						jsonCacheDao.close();
					}
				}
			}
		}
	}
	
	/**
	 * Appends the next message page. The end of the list is detected from the size of the data
	 * list against 20 per page: a reply of 12 sets end to true, while a reply of 20 does not.
	 */
	public void loadMessageNext() {
		if (messageLoading) {
			return;
		}
		messageLoading = true;
		
		if (getActivity() == null) {
			messageLoading = false;
			return;
		}
		if (!NetUtils.checkNetWorkStatus(ctx)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx, false, ctx.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
			messageLoading = false;
		}else{
			User user = User.getUser(ctx);
			if(user != null) {
				// Raised before the request and rolled back when it fails, so a failed page is
				// asked for again on the next call.
				messagePageNum++;
				String messageJsonStringNew = HttpUtil.doGet(CodeConst.getMessageListUrl(user.uid, messagePerPage, messagePageNum, "", -1));
				if (messageJsonStringNew != null) {
					final MessageListBean messageListBean = JsonManager.getMessageListBean(messageJsonStringNew);
					if (messageListBean != null) {
						boolean end = false;
						if (messageListBean.data.isEmpty() || messageListBean.data.size() < messagePerPage) {
							end = true;
						}
						final boolean finalEnd = end;
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								adapter.addMessageListBeanAndRefresh(messageListBean, finalEnd);
							}
						});
					}
					else {
						messagePageNum--;
					}
				}
				else {
					messagePageNum--;
				}
			}
			messageLoading = false;
		}
	}
	
	/**
	 * Re-reads the login state and tells the adapter whether a user is logged in. It must run on
	 * the thread that owns the views, because the adapter updates them directly.
	 */
	public void refreshUserStatus() {
		user = User.getUser(ctx);
		if (user == null) {
			if (adapter != null) {
    			adapter.refreshLoginStatus(false);
			}
		}
		else {
			if (adapter != null) {
    			adapter.refreshLoginStatus(true);
			}
		}
	}
	
	/**
	 * Switches to the package page without animation and sets the indicator straight to tab 2. It
	 * then reloads packages off the main thread, since onReceive runs there and loadPackage opens
	 * the database.
	 */
	BroadcastReceiver packageChangeReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
        {
	    	viewPager.setCurrentItem(2, false);
			mScrollTabView.setCurrentNum(2);
			mScrollTabView.invalidate();

	    	new Thread(new Runnable() {

				@Override
				public void run() {
					loadPackage();
				}
	    	}).start();
        }
	};
	
	/**
	 * Reloads price reminders from local storage on a new thread. Unlike the package receiver, it
	 * does not change the page.
	 */
	BroadcastReceiver priceRemindChangeReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(Context context, Intent intent)
        {
	    	new Thread(new Runnable() {

				@Override
				public void run() {
					loadPriceRemind();
				}
	    	}).start();
        }
	};
	
	/**
	 * Updates the adapter's login state on the main thread first, then does the slow work on a
	 * worker thread. Login shows cached messages and packages and then syncs messages, reminders
	 * and packages with the server. Logout wipes the local package and reminder tables.
	 */
	BroadcastReceiver loginAndLogoutReceiver = new BroadcastReceiver()
	{
	    @Override
	    public void onReceive(final Context context, final Intent intent)
        {
	    	refreshUserStatus();
	    	
	    	new Thread(new Runnable() {

				@Override
				public void run() {
					if (LoginAct.BROADCAST_ACTION_LOGINED.equals(intent.getAction())) {
						RemindFragment.this.loadMessage();
						RemindFragment.this.loadPackage();
						RemindFragment.this.refreshMessageList(true);
						
						RemindFragment.this.syncPriceRemind();
						RemindFragment.this.syncPackage();
					}
					else if (LoginAct.BROADCAST_ACTION_LOGOUT.equals(intent.getAction())) {
						RemindFragment.this.clearPackage();
						RemindFragment.this.clearPriceRemind();
					}
				}
	    	}).start();
        }
	};

	/**
	 * Request code that identifies the QR scan result in onActivityResult.
	 */
	public static final int REQUEST_CODE_QRCODE = 1314;
	/**
	 * Created on the first scan that needs it and reused afterwards. Each worker posts its
	 * dismissal once it finishes.
	 */
	private ProgressDialog progressDialog;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CODE_QRCODE && resultCode == Activity.RESULT_OK) {
			String type = data.getStringExtra("data_type");
			final String wid = data.getStringExtra("data_wid");
			final User user = User.getUser(ctx);
			if (user != null) {
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(ctx);
					progressDialog.setTitle("正在添加");
					progressDialog.setMessage("请稍候...");
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				if ("price".equalsIgnoreCase(type)) {
					final String url = CodeConst.getQrcodeAddPriceRemindUrl(user.uid, wid);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String result = HttpUtil.doGet(url);
							PriceRemindOpResultBean resultBean = JsonManager.getPriceRemindOpResultBean(result);
							// Success requires both a parsed result and a non-null object inside
							// it. Anything else counts as a failed add.
							if (resultBean != null && resultBean.object != null) {
								PriceRemindBean priceRemindBean = resultBean.object;
								synchronized (MMUtils.writeLock) {
									PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, false);
									// Stored locally before the upload. setUploaded runs only when
									// the upload returns 0, and then the list is reloaded from the
									// database.
									priceRemindDao.addOrUpdate(priceRemindBean);
									priceRemindDao.close();
								}
								
								PriceRemindOpResultBean opResult = AppUtils.addPriceRemindBeanToServer(priceRemindBean, user.uid);
								if (opResult.result == 0) {
									synchronized (MMUtils.writeLock) {
										PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, false);
										priceRemindDao.setUploaded(priceRemindBean.id);
										priceRemindDao.close();
									}
								}
								
								loadPriceRemind();
								
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										TopTipDialog tipDialog = new TopTipDialog(ctx, true, "添加成功");
										tipDialog.show();
									}
								});
							}
							else {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										TopTipDialog tipDialog = new TopTipDialog(ctx, false, "添加失败");
										tipDialog.show();
									}
								});
							}
							
							// Posted after the result tip, so on the handler's queue the tip is
							// shown before the progress dialog closes.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
						}
					}).start();
				}
				else if ("tracker".equalsIgnoreCase(type)) {
					final String url = CodeConst.getQrcodeAddPackageUrl(user.uid, wid);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String result = HttpUtil.doGet(url);
							PackageOpResultBean resultBean = JsonManager.getPackageOpResultBean(result);
							if (resultBean != null && resultBean.object != null) {
								final PackageBean packageBean = resultBean.object;
								// If the scanned package is already stored, nothing is written.
								// The user is instead offered to open the stored copy in
								// AddPackageAct for editing.
								boolean isExist = false;
								synchronized (MMUtils.writeLock) {
									PackageDao packageDao = new PackageDao(CodeConst.context, true);
									isExist = packageDao.isStored(packageBean);
									packageDao.close();
								}
								
								if (isExist) {
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
											alertDialog.setTitle(R.string.remind_add_package_repeat_dialog_title);
											alertDialog.setMessage(R.string.remind_add_package_repeat_dialog_content);
											
											alertDialog.setPositiveButton(R.string.remind_add_package_repeat_dialog_positive, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													PackageBean temp = null;
													synchronized (MMUtils.writeLock) {
														PackageDao packageDao = new PackageDao(CodeConst.context, true);
														// The editor receives the stored copy looked up by
														// waybillNumber, not the scanned bean. If the
														// package is no longer stored, the button does
														// nothing.
														temp = packageDao.getPackageBean(packageBean.waybillNumber);
														packageDao.close();
													}
													if(temp!=null){
														Intent intent = new Intent(ctx, AddPackageAct.class);
														intent.putExtra("data", temp);
														intent.putExtra("from_modify", true);
														ctx.startActivity(intent);
														((Activity) ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
													}
												}
											});
											
											alertDialog.setNegativeButton(R.string.remind_add_package_repeat_dialog_negative, null);
											
											alertDialog.show();
										}
									});
								}
								else {
									synchronized (MMUtils.writeLock) {
										PackageDao packageDao = new PackageDao(CodeConst.context, false);
										// New packages follow the same order as scanned reminders:
										// local insert, upload, mark uploaded only on result 0,
										// then reload the list.
										packageDao.addOrUpdate(packageBean);
										packageDao.close();
									}
									
									PackageOpResultBean opResult = AppUtils.addPackageBeanToServer(packageBean, user.uid);
									if (opResult.result == 0) {
										synchronized (MMUtils.writeLock) {
											PackageDao packageDao = new PackageDao(CodeConst.context, false);
											packageDao.setUploaded(packageBean.waybillNumber);
											packageDao.close();
										}
									}
									
									loadPackage();
									
									handler.post(new Runnable() {
										
										@Override
										public void run() {
											TopTipDialog tipDialog = new TopTipDialog(ctx, true, "添加成功");
											tipDialog.show();
										}
									});
								}
							}
							else {
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										TopTipDialog tipDialog = new TopTipDialog(ctx, false, "添加失败");
										tipDialog.show();
									}
								});
							}
							
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
						}
					}).start();
				}
				else {
					// An unrecognised type dismisses the already shown progress dialog and reports
					// failure.
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							progressDialog.dismiss();
							TopTipDialog tipDialog = new TopTipDialog(ctx, false, "添加失败");
							tipDialog.show();
						}
					});
				}
			}
			else {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						TopTipDialog tipDialog = new TopTipDialog(ctx, false, "添加失败");
						tipDialog.show();
					}
				});
			}
		}
	}
	
	/**
	 * Jumps to the message page and, when asked, runs the full server refresh of all three lists
	 * on a new thread. It does nothing before setupSubviews has created the pager and adapter, and
	 * any exception is printed rather than thrown.
	 */
	public void gotoMsgPage(boolean shouldRefresh){
		try {
			if(viewPager!=null&&adapter!=null){
				viewPager.setCurrentItem(0);
				if(shouldRefresh){
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							refresh();
						}
					}).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
