/*
 * Shows three swipeable pages, messages at position 0, price reminders at 1 and packages at 2,
 * each built lazily the first time the pager asks for it and cached in fields. Data reaches the
 * pages through the set and add methods, which store the data in fields and update the page right
 * away if it exists; a page built later reads the stored data in its setup method. The login flag
 * is held in one field and applied to every page that has been built, while unbuilt pages apply it
 * at the end of their setup. Scrolling to the end of a list asks the parent fragment for the next
 * page of data, pull-to-refresh runs an AsyncTask that calls the fragment's sync method, and the
 * handler carries network-error dialogs and delayed price and express-status updates.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.act.LoginAct;
import phone.com.belvilio.bean.MessageListBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.fragment.RemindFragment;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.view.CommonViewPager;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.PullToRefreshListView;

/**
 * Page widgets and adapters are kept in fields once created and are never cleared, so a page that
 * the pager removes and adds back is the same view object with the same list adapter, and the data
 * setters can update a page whether or not it is attached at that moment.
 */
public class RemindViewpagerAdapter extends PagerAdapter {

	/** 上下文信息 **/
	private Context context;

	/** 布局infalter **/
	private LayoutInflater inflater;

	/** viewpager **/
	private CommonViewPager viewPager;

	/** 父fragment **/
	private RemindFragment fragment;

	/** 是否登录 **/
	private boolean isLogin = false;

	/** 刷新Handler **/
	private Handler handler;
	
	// **********************消息相关***************************/
	/** 消息adpter **/
	private MessageListAdapter messageListAdapter;

	/** 消息主页面 **/
	private View messageView;

	/** 消息列表ListView **/
	private PullToRefreshListView messageListView;

	/** 消息数据 **/
	private MessageListBean messageListBean = null;

	/** 未读数据 **/
	private MessageListBean unReadMessageListBean = null;

	/** 无登录状态的容器 **/
	private LinearLayout messageLoginContainer;

	/** 登录状态消息的容器 **/
	private RelativeLayout messageContainer;

	/** loading的view **/
	private LinearLayout messageLoading;
	/**消息为空提示component**/
	private View messageEmptyTipView;

	// **********************降价提醒相关********************************/
	/** 降价提醒adpter **/
	private PriceRemindListAdapter priceRemindListAdapter;

	/** 降价提醒主页面 **/
	private View priceRemindView;

	/** 降价提醒列表ListView **/
	private PullToRefreshListView priceRemindListView;

	/** 降价提醒数据 **/
	private ArrayList<PriceRemindBean> priceRemindList = null;
	
	/** 未登录提示栏 **/
	private RelativeLayout priceRemindLoginTip;

	/** loading的view **/
	private LinearLayout priceRemindLoading;
	/**降价提醒为空提示component**/
	private View priceRemindEmptyTipView;

	// **********************包裹相关********************************/
	/** 包裹adpter **/
	private PackageListAdapter packageListAdapter;

	/** 包裹主页面 **/
	private View packageView;

	/** 包裹列表ListView **/
	private PullToRefreshListView packageListView;

	/** 包裹数据 **/
	private ArrayList<PackageBean> packageList = null;
	
	/** 未登录提示栏 **/
	private RelativeLayout packageLoginTip;

	/** loading的view **/
	private LinearLayout packageLoading;
	/**包裹为空提示component**/
	private View packageEmptyTipView;
	
	// **********************公用***************************/
	
	/** 图片加载器 **/
	private MyAsyncImageLoader myAsyncImageLoader;
	
	/**
	 * @param context
	 * @param viewPager
	 * @param handler
	 * @param fragment
	 * @param isLogin
	 */
	public RemindViewpagerAdapter(Context context, CommonViewPager viewPager, Handler handler, RemindFragment fragment, boolean isLogin) {
		// The context is also cast to Activity in every login click handler, so it must be an
		// Activity for those taps to work; isLogin only sets the starting state, and later changes
		// go through refreshLoginStatus.
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.viewPager = viewPager;
		this.handler = handler;
		myAsyncImageLoader = new MyAsyncImageLoader();
		this.fragment = fragment;
		this.isLogin = isLogin;
	}

	/**
	 * Only detaches the view from the pager; the cached field still holds it, so the next
	 * instantiateItem for this position re-adds the already built page instead of inflating a new
	 * one.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
		/**
		 * 无需处理
		 */
	}

	@Override
	public int getCount() {
		// The page count is fixed, and instantiateItem has a branch only for positions 0, 1 and 2,
		// so a new page needs both a higher count and its own branch there.
		return 3;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
		// so it destroys and re-instantiates them; because the setup methods return cached views,
		// this reattaches the same views rather than rebuilding them.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		// Each setup method inflates and wires its page only on the first call and afterwards
		// returns the cached view untouched.
		View contentView = null;
		
		if (position == 0) {
			contentView = setupMsgView();
		}
		if (position == 1) {
			contentView = setupPriceRemindView();
		}
		if (position == 2) {
			contentView = setupPackageView();
		}
		
		((ViewPager) collection).addView(contentView);

		return (contentView);
	}

	/**
	 * 根据URL从缓存或者网络获取图片
	 **/
	Bitmap getImageBitmap(String imageUrl, final String tag) {
		// The bitmap the loader returns directly goes back to the caller; a bitmap delivered later
		// through the callback is applied by finding the target ImageView by tag inside the pager,
		// so no view reference is held while loading runs.
		return myAsyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {

			@SuppressWarnings("deprecation")
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				// If no view in the pager carries the tag when loading finishes, for example
				// because its page was removed, this is null and the bitmap is not shown.
				ImageView imageView = (ImageView) viewPager.findViewWithTag(tag);
				
				// Recycled bitmaps are skipped because drawing a recycled bitmap throws.
				if (imageView != null && imageBitmap != null && !imageBitmap.isRecycled()) {
					// Marks the bitmap as 160 dpi, the platform's baseline density, before it is
					// wrapped in a drawable.
					imageBitmap.setDensity(160);
					Drawable d1 = new BitmapDrawable(imageBitmap);
					// Applied as the background, so the drawable is stretched to the view's
					// bounds.
					imageView.setBackgroundDrawable(d1);
				}
			}
		});
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the page view itself as the key object.
		return (view == object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No pager state is saved or restored; what each page shows comes only from the data fields
	 * and the login flag of this adapter.
	 */
	@Override
	public Parcelable saveState() {
		return (null);
	}

	@Override
	public void startUpdate(View arg0) {
		/**
		 * 无需处理
		 */
	}
	
	/**
	 * 刷新登录的状态
	 */
	public void refreshLoginStatus(boolean isLogin) {
		// The flag is stored first so that pages not yet built read it during setup; each refresh
		// call below returns at once for a page that has not been inflated.
		this.isLogin = isLogin;
		
		refreshMessageLoginStatus();
		refreshPriceRemindLoginStatus();
		refreshPackageLoginStatus();
	}
	
	/**
	 * 刷新消息登录的状态
	 */
	public void refreshMessageLoginStatus() {
		//界面尚未创建时，创建时会读取登录状态
		if (messageView == null) {
			return;
		}
		// Logged out, the whole message list container is swapped for the login prompt container;
		// the other two pages instead keep their list and only show a tip bar.
		if (!isLogin) {
			messageLoginContainer.setVisibility(View.VISIBLE);
			messageContainer.setVisibility(View.GONE);
		} else {
			messageLoginContainer.setVisibility(View.GONE);
			messageContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 刷新降价提醒登录的状态
	 */
	public void refreshPriceRemindLoginStatus() {
		if (priceRemindView == null) {
			return;
		}
		// Logged out only shows the tip bar, leaving the list visible. Tapping the close button
		// hides the bar, but the next refresh while logged out shows it again.
		if (!isLogin) {
			priceRemindLoginTip.setVisibility(View.VISIBLE);
		} else {
			priceRemindLoginTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新包裹登录的状态
	 */
	public void refreshPackageLoginStatus() {
		if (packageView == null) {
			return;
		}
		// Same rule as the price reminder page, applied to the package tip bar.
		if (!isLogin) {
			packageLoginTip.setVisibility(View.VISIBLE);
		} else {
			packageLoginTip.setVisibility(View.GONE);
		}
	}

	/********************************消息****************************************/
	/**
	 * 设置消息的界面并写入数据
	 * @return
	 */
	private View setupMsgView() {
		if (messageView == null) {
			// The casts below depend on the container types in this layout: no_login_logo and the
			// tip and login texts must sit in a LinearLayout and emptyTipCenter in a
			// RelativeLayout, or a ClassCastException is thrown.
			messageView = inflater.inflate(R.layout.remind_msg, null);
			messageLoginContainer = (LinearLayout) messageView.findViewById(R.id.login_container);
			ImageView no_login_logo = (ImageView) messageView.findViewById(R.id.no_login_logo);
			LinearLayout.LayoutParams no_login_logo_lp = (LinearLayout.LayoutParams) no_login_logo.getLayoutParams();
			// Sizes, margins and text sizes are given in design units, passed through
			// DensityUtil.tranSize, and override whatever the layout file sets.
			no_login_logo_lp.width = DensityUtil.tranSize(230);
			no_login_logo_lp.height = DensityUtil.tranSize(330);
			no_login_logo_lp.topMargin = DensityUtil.tranSize(170);
			MyTextView no_login_tip_1 = (MyTextView) messageView.findViewById(R.id.no_login_tip_1);
			LinearLayout.LayoutParams no_login_tip_1_lp = (LinearLayout.LayoutParams) no_login_tip_1.getLayoutParams();
			no_login_tip_1_lp.topMargin = DensityUtil.tranSize(30);
			no_login_tip_1.setTextSize(DensityUtil.tranSize(26));
			MyTextView no_login_tip_2 = (MyTextView) messageView.findViewById(R.id.no_login_tip_2);
			LinearLayout.LayoutParams no_login_tip_2_lp = (LinearLayout.LayoutParams) no_login_tip_2.getLayoutParams();
			no_login_tip_2_lp.topMargin = DensityUtil.tranSize(26);
			no_login_tip_2.setTextSize(DensityUtil.tranSize(38));
			MyTextView login = (MyTextView) messageView.findViewById(R.id.login);
			LinearLayout.LayoutParams login_lp = (LinearLayout.LayoutParams) login.getLayoutParams();
			login_lp.topMargin = DensityUtil.tranSize(118);
			login_lp.width = DensityUtil.tranSize(426);
			login_lp.height = DensityUtil.tranSize(64);
			login.setTextSize(DensityUtil.tranSize(28));
			// Opens the login screen; overridePendingTransition must follow startActivity to apply
			// the animation to that transition, and it needs the context to be an Activity.
			login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 转入登录界面
					Intent intent = new Intent(context, LoginAct.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.down_plus, R.anim.stand);
				}

			});
			
			messageContainer = (RelativeLayout) messageView.findViewById(R.id.msg_container);
			messageListView = (PullToRefreshListView) messageView.findViewById(R.id.listview);
			messageListView.reLayout();
			messageEmptyTipView = messageView.findViewById(R.id.emptyTipView);
			ImageView emptyTipCenter = (ImageView) messageView.findViewById(R.id.emptyTipCenter);
			RelativeLayout.LayoutParams emptyTipCenter_lp = (RelativeLayout.LayoutParams) emptyTipCenter.getLayoutParams();
			emptyTipCenter_lp.width = DensityUtil.tranSize(749);
			emptyTipCenter_lp.height = DensityUtil.tranSize(426);
			
			// The next page is requested only when the network is up and the list adapter exists;
			// the adapter exists only after message data first arrived, so scrolling while loading
			// requests nothing. Offline, a top tip dialog with the network error text is posted to
			// the handler instead.
			ListPageLoadListener listener = new ListPageLoadListener() {

				@Override
				public void loadNextPage() {
					// Network status is checked with the global CodeConst.context rather than this
					// adapter's context.
					if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
						if (messageListView != null && messageListAdapter != null) {
							fragment.loadMessageNext();
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								TopTipDialog topTipDialog = new TopTipDialog(context, false, context.getString(R.string.toast_network_error));
								topTipDialog.show();
							}
	
						});
					}
				}
			};
			messageListView.setOnScrollListener(listener);
			// Each pull starts a fresh MessageRefreshTask, and that task ends the pull animation
			// when it finishes.
			messageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new MessageRefreshTask().execute();
				}
			});
			
			messageLoading = (LinearLayout) messageView.findViewById(R.id.loading);
			// Loading stays up until read or unread data has arrived. For example, if only unread
			// data with two items has arrived, loading hides, the empty tip hides, and the adapter
			// is built with null as the read list and the two unread items.
			if (messageListBean == null && unReadMessageListBean == null) {
				messageLoading.setVisibility(View.VISIBLE);
			} else {
				messageLoading.setVisibility(View.GONE);
				
				//刷新空component视图
				if((messageListBean != null && !messageListBean.data.isEmpty()) || (unReadMessageListBean != null && !unReadMessageListBean.data.isEmpty())) {
					
					messageEmptyTipView.setVisibility(View.GONE);
				}else {
					messageEmptyTipView.setVisibility(View.VISIBLE);
				}
				
				//刷新列表视图
				if (messageListAdapter == null) {
					// Reached only when a data setter ran before this page existed; null is passed
					// for whichever list has not arrived yet.
					messageListAdapter = new MessageListAdapter(context, messageListView, messageListBean == null ? null : messageListBean.data, unReadMessageListBean == null ? null : unReadMessageListBean.data);
					messageListView.setAdapter(messageListAdapter);
				}
			} 
			
			// Applies the current login flag now that the containers exist, since earlier refresh
			// calls returned without doing anything.
			refreshMessageLoginStatus();
		}
		
		return messageView;
	}
	
	/**
	 * 写消息界面数据
	 * @param messageListBean
	 */
	public void setMessageListBeanAndRefresh(MessageListBean messageListBean) {
		//保存消息数据
		this.messageListBean = messageListBean;
		// The data has already been saved, so if the page is not built yet, setupMsgView picks it
		// up later.
		if (messageView != null) {
			//若消息界面view存在
			if (messageListBean != null) {//若传递数据非空，则刷新列表
				// The empty tip considers both lists together: a read list with zero items still
				// hides the tip when the unread list has items.
				if((this.messageListBean != null && !this.messageListBean.data.isEmpty()) || (unReadMessageListBean != null && !unReadMessageListBean.data.isEmpty())) {
					
					messageEmptyTipView.setVisibility(View.GONE);
				}else {
					messageEmptyTipView.setVisibility(View.VISIBLE);
				}
				
				messageLoading.setVisibility(View.GONE);
				if (messageListAdapter == null) {
					// The first list to arrive creates the adapter with the other list passed as
					// null; that list is supplied later through its own setter.
					messageListAdapter = new MessageListAdapter(context, messageListView, messageListBean.data, null);
					messageListView.setAdapter(messageListAdapter);
				} else {
					messageListAdapter.setReadedList(messageListBean.data);
					messageListAdapter.notifyDataSetChanged();
				}
			} else {//若传递数据为空，则显示loading
				// Passing null shows loading again but leaves the adapter, its current rows and
				// the empty tip as they were.
				messageLoading.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 写消息界面未读数据
	 * @param messageListBean
	 */
	public void setUnreadMessageListBeanAndRefresh(MessageListBean messageListBean) {
		//保存消息未读数据
		unReadMessageListBean = messageListBean;
		// Mirrors setMessageListBeanAndRefresh for the unread list, sharing the same empty tip,
		// loading view and adapter.
		if (messageView != null) {
			//若消息界面view存在
			if (unReadMessageListBean != null) {//若传递未读数据非空，则刷新列表
				if((this.messageListBean != null && !this.messageListBean.data.isEmpty()) || (unReadMessageListBean != null && !unReadMessageListBean.data.isEmpty())) {
					
					messageEmptyTipView.setVisibility(View.GONE);
				}else {
					messageEmptyTipView.setVisibility(View.VISIBLE);
				}
				
				messageLoading.setVisibility(View.GONE);
				if (messageListAdapter == null) {
					messageListAdapter = new MessageListAdapter(context, messageListView, null, messageListBean.data);
					messageListView.setAdapter(messageListAdapter);
				} else {
					messageListAdapter.setUnreadList(messageListBean.data);
					messageListAdapter.notifyDataSetChanged();
				}
			} else {//若传递数据为空，则显示loading
				messageLoading.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 添加消息数据
	 * @param messageListBean
	 */
	public void addMessageListBeanAndRefresh(MessageListBean messageListBean, boolean end) {
		// Appending does nothing until the page is built and a setter has created the adapter; the
		// end flag is handed to the adapter unchanged.
		if (messageView != null && messageListAdapter != null && messageListBean != null) {
			messageListAdapter.addReadedList(messageListBean.data, end);
			messageListAdapter.notifyDataSetChanged();
		}
	}
	
	/********************************降价提醒****************************************/
	/**
	 * 设置降价提醒界面并写入数据
	 * @return
	 */
	private View setupPriceRemindView() {
		if (priceRemindView == null) {
			priceRemindView = inflater.inflate(R.layout.remind_discount, null);
			priceRemindListView = (PullToRefreshListView) priceRemindView.findViewById(R.id.listview);
			priceRemindListView.reLayout();
			priceRemindLoading = (LinearLayout) priceRemindView.findViewById(R.id.loading);
			priceRemindEmptyTipView = priceRemindView.findViewById(R.id.emptyTipView);
			ImageView emptyTipBottom = (ImageView)priceRemindView.findViewById(R.id.emptyTipBottom);
			RelativeLayout.LayoutParams emptyTipBottom_lp = (RelativeLayout.LayoutParams) emptyTipBottom.getLayoutParams();
			emptyTipBottom_lp.width = DensityUtil.tranSize(612);
			emptyTipBottom_lp.height = DensityUtil.tranSize(84);
			ImageView emptyTipCenter = (ImageView)priceRemindView.findViewById(R.id.emptyTipCenter);
			RelativeLayout.LayoutParams emptyTipCenter_lp = (RelativeLayout.LayoutParams) emptyTipCenter.getLayoutParams();
			emptyTipCenter_lp.width = DensityUtil.tranSize(132);
			emptyTipCenter_lp.height = DensityUtil.tranSize(170);
			// The tip bar's layout params are cast to RelativeLayout.LayoutParams, so its parent
			// in the layout must be a RelativeLayout.
			priceRemindLoginTip = (RelativeLayout) priceRemindView.findViewById(R.id.login_tip_rl);
			RelativeLayout.LayoutParams priceRemindLoginTip_lp = (RelativeLayout.LayoutParams) priceRemindLoginTip.getLayoutParams();
			priceRemindLoginTip_lp.height = DensityUtil.tranSize(88);
			MyTextView login_tip_tv = (MyTextView) priceRemindView.findViewById(R.id.login_tip_tv);
			login_tip_tv.setTextSize(DensityUtil.tranSize(26));
			ImageView login_tip_close = (ImageView) priceRemindView.findViewById(R.id.login_tip_close);
			RelativeLayout.LayoutParams login_tip_close_lp = (RelativeLayout.LayoutParams) login_tip_close.getLayoutParams();
			login_tip_close_lp.width = DensityUtil.tranSize(45);
			login_tip_close_lp.height = DensityUtil.tranSize(45);
			login_tip_close_lp.rightMargin = DensityUtil.tranSize(30);
			// Closing only hides the bar; it comes back the next time the login status is
			// refreshed while logged out.
			login_tip_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					priceRemindLoginTip.setVisibility(View.GONE);
				}

			});
			priceRemindLoginTip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 转入登录界面
					Intent intent = new Intent(context, LoginAct.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.down_plus, R.anim.stand);
				}

			});
			// Gap between rows, in design units like the other sizes.
			priceRemindListView.setDividerHeight(DensityUtil.tranSize(20));
			
			ListPageLoadListener listener = new ListPageLoadListener() {

				@Override
				public void loadNextPage() {
					// Same gate as the message page: network up and adapter already created.
					if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
						if (priceRemindListView != null && priceRemindListAdapter != null) {
							fragment.loadPriceRemindNext();
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								TopTipDialog topTipDialog = new TopTipDialog(context, false, context.getString(R.string.toast_network_error));
								topTipDialog.show();
							}
	
						});
					}
				}
			};
			
			// Each time scrolling stops, updatePrice is scheduled two seconds later for the first
			// index and count the listener reports. Pending updates are not cancelled, so several
			// quick stops queue several updates, each for its own range.
			listener.setOnScrollStateListener(new ListPageLoadListener.OnScrollStateListener() {
				
				@Override
				public void onScrollStateTouchScroll() {
				}
				
				@Override
				public void onScrollStateIdle(final int first, final int count) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Checked when the runnable runs, since the adapter may not exist when
							// it was posted.
							if (priceRemindListAdapter != null) {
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
					new PriceRemindRefreshTask().execute();
				}
			});
			
			// Null means the data has not arrived and shows loading; an empty list means it
			// arrived with nothing in it and shows the empty tip.
			if (priceRemindList != null) {
				priceRemindLoading.setVisibility(View.GONE);
				
				if (priceRemindList.isEmpty()) {
					priceRemindEmptyTipView.setVisibility(View.VISIBLE);
				} else {
					priceRemindEmptyTipView.setVisibility(View.GONE);
				}
				
				// The first-rows price update is scheduled only when the adapter is created here;
				// otherwise the setter that created it already scheduled one.
				if (priceRemindListAdapter == null) {
					priceRemindListAdapter = new PriceRemindListAdapter(context, priceRemindListView, priceRemindList);
					priceRemindListView.setAdapter(priceRemindListAdapter);
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Two seconds after data is shown, if the first visible position is 0
							// or 1, updatePrice(0, 2) refreshes the first two rows; if the user
							// has scrolled further, nothing runs and the scroll-idle update covers
							// the visible rows.
							if (priceRemindListView != null && priceRemindListAdapter != null && priceRemindListView.getFirstVisiblePosition() < 2) {
								priceRemindListAdapter.updatePrice(0, 2);
							}
						}
					}, 2000);
				}
			} else {
				priceRemindLoading.setVisibility(View.VISIBLE);
			}
			
			refreshPriceRemindLoginStatus();
		}
		
		return priceRemindView;
	}
	
	/**
	 * 写降价提醒界面数据
	 * @param priceRemindList
	 */
	public void setPriceRemindListAndRefresh(ArrayList<PriceRemindBean> priceRemindList) {
		// Stored before the view check, so a page built later reads it in setupPriceRemindView.
		this.priceRemindList = priceRemindList;
		if (priceRemindView != null) {
			//若降价提醒界面view存在
			if (priceRemindList != null) {//若传递数据非空，则刷新列表
				if (priceRemindList.isEmpty()) {
					priceRemindEmptyTipView.setVisibility(View.VISIBLE);
				} else {
					priceRemindEmptyTipView.setVisibility(View.GONE);
				}
				
				priceRemindLoading.setVisibility(View.GONE);
				if (priceRemindListAdapter == null) {
					priceRemindListAdapter = new PriceRemindListAdapter(context, priceRemindListView, priceRemindList);
					priceRemindListView.setAdapter(priceRemindListAdapter);
				} else {
					// An existing adapter gets the new list through setList, so the ListView keeps
					// the same adapter object.
					priceRemindListAdapter.setList(priceRemindList);
					priceRemindListAdapter.notifyDataSetChanged();
				}
				
				// Scheduled on every non-null call, including a replacement list, with the same
				// two-second check of the first two rows.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (priceRemindListView != null && priceRemindListAdapter != null && priceRemindListView.getFirstVisiblePosition() < 2) {
							priceRemindListAdapter.updatePrice(0, 2);
						}
					}
				}, 2000);
			} else {//若传递数据为空，则显示loading
				priceRemindLoading.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void addPriceRemindListBeanAndRefresh(ArrayList<PriceRemindBean> list, boolean end) {
		// Same gate as the message append: ignored until the page and its adapter exist.
		if (priceRemindView != null && priceRemindListAdapter != null && list != null) {
			priceRemindListAdapter.addList(list, end);
			priceRemindListAdapter.notifyDataSetChanged();
		}
	}

	/********************************包裹****************************************/
	/**
	 * 设置包裹界面并写入数据
	 * @return
	 */
	private View setupPackageView() {
		// Follows the price reminder page step for step, with a top empty-tip image and
		// setExpressStatus in place of updatePrice.
		if (packageView == null) {
			packageView = inflater.inflate(R.layout.remind_package, null);
			packageListView = (PullToRefreshListView) packageView.findViewById(R.id.listview);
			packageListView.reLayout();
			packageLoading = (LinearLayout) packageView.findViewById(R.id.loading);
			packageEmptyTipView = packageView.findViewById(R.id.emptyTipView);
			ImageView emptyTipTop = (ImageView)packageView.findViewById(R.id.emptyTipTop);
			RelativeLayout.LayoutParams emptyTipTop_lp = (RelativeLayout.LayoutParams) emptyTipTop.getLayoutParams();
			emptyTipTop_lp.width = DensityUtil.tranSize(580);
			emptyTipTop_lp.height = DensityUtil.tranSize(105);
			ImageView emptyTipCenter = (ImageView)packageView.findViewById(R.id.emptyTipCenter);
			RelativeLayout.LayoutParams emptyTipCenter_lp = (RelativeLayout.LayoutParams) emptyTipCenter.getLayoutParams();
			emptyTipCenter_lp.width = DensityUtil.tranSize(122);
			emptyTipCenter_lp.height = DensityUtil.tranSize(160);
			packageLoginTip = (RelativeLayout) packageView.findViewById(R.id.login_tip_rl);
			// These params belong to packageLoginTip despite the variable's name; its parent must
			// be a RelativeLayout for the cast.
			RelativeLayout.LayoutParams priceRemindLoginTip_lp = (RelativeLayout.LayoutParams) packageLoginTip.getLayoutParams();
			priceRemindLoginTip_lp.height = DensityUtil.tranSize(88);
			MyTextView login_tip_tv = (MyTextView) packageView.findViewById(R.id.login_tip_tv);
			login_tip_tv.setTextSize(DensityUtil.tranSize(26));
			ImageView login_tip_close = (ImageView) packageView.findViewById(R.id.login_tip_close);
			RelativeLayout.LayoutParams login_tip_close_lp = (RelativeLayout.LayoutParams) login_tip_close.getLayoutParams();
			login_tip_close_lp.width = DensityUtil.tranSize(45);
			login_tip_close_lp.height = DensityUtil.tranSize(45);
			login_tip_close_lp.rightMargin = DensityUtil.tranSize(30);
			login_tip_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					packageLoginTip.setVisibility(View.GONE);
				}

			});
			packageLoginTip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 转入登录界面
					Intent intent = new Intent(context, LoginAct.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.down_plus, R.anim.stand);
				}

			});
			packageListView.setDividerHeight(DensityUtil.tranSize(20));
			
			ListPageLoadListener listener = new ListPageLoadListener() {

				@Override
				public void loadNextPage() {
					// Same gate as the other pages before asking the fragment for the next package
					// page.
					if (NetUtils.checkNetWorkStatus(CodeConst.context)) {
						if (packageListView != null && packageListAdapter != null) {
							fragment.loadPackageNext();
						}
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								TopTipDialog topTipDialog = new TopTipDialog(context, false, context.getString(R.string.toast_network_error));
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
					// Each scroll stop schedules an express-status update for the reported range
					// two seconds later, with no cancelling of earlier ones.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (packageListAdapter != null) {
								packageListAdapter.setExpressStatus(first, count);
							}
						}
					}, 2000);
				}
				
				@Override
				public void onScrollStateFling() {
				}
			});
			packageListView.setOnScrollListener(listener);
			packageListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new PackageRefreshTask().execute();
				}
			});
			
			// Null shows loading; an empty list shows the empty tip.
			if (packageList != null) {
				if (packageList.isEmpty()) {
					packageEmptyTipView.setVisibility(View.VISIBLE);
				} else {
					packageEmptyTipView.setVisibility(View.GONE);
				}
				
				packageLoading.setVisibility(View.GONE);
				if (packageListAdapter == null) {
					// Unlike the price reminder adapter, this one is also handed the empty-tip
					// view.
					packageListAdapter = new PackageListAdapter(context, packageListView, packageList, packageEmptyTipView);
					packageListView.setAdapter(packageListAdapter);
					
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Updates the first two rows only if they are still near the top two
							// seconds after the list is first shown.
							if (packageListView != null && packageListAdapter != null && packageListView.getFirstVisiblePosition() < 2) {
								packageListAdapter.setExpressStatus(0, 2);
							}
						}
					}, 2000);
				}
			} else {
				packageLoading.setVisibility(View.VISIBLE);
			}
			
			refreshPackageLoginStatus();
		}
		
		return packageView;
	}
	
	/**
	 * 写包裹提醒界面数据
	 * @param packageList
	 */
	public void setPackageListAndRefresh(ArrayList<PackageBean> packageList) {
		this.packageList = packageList;
		if (packageView != null) {
			//若包裹界面view存在
			if (packageList != null) {//若传递数据非空，则刷新列表
				if (packageList.isEmpty()) {
					packageEmptyTipView.setVisibility(View.VISIBLE);
				} else {
					packageEmptyTipView.setVisibility(View.GONE);
				}
				
				packageLoading.setVisibility(View.GONE);
				if (packageListAdapter == null) {
					packageListAdapter = new PackageListAdapter(context, packageListView, packageList, packageEmptyTipView);
					packageListView.setAdapter(packageListAdapter);
				} else {
					// The existing adapter takes the new list and is notified, so it stays
					// attached to the ListView.
					packageListAdapter.setList(packageList);
					packageListAdapter.notifyDataSetChanged();
				}
				
				// Scheduled on every non-null call, matching the price reminder setter.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (packageListView != null && packageListAdapter != null && packageListView.getFirstVisiblePosition() < 2) {
							packageListAdapter.setExpressStatus(0, 2);
						}
					}
				}, 2000);
			} else {//若传递数据为空，则显示loading
				packageLoading.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void addPackageListBeanAndRefresh(ArrayList<PackageBean> list, boolean end) {
		// Ignored until the page is built and a setter has created the adapter; the end flag is
		// passed through unchanged.
		if (packageView != null && packageListAdapter != null && list != null) {
			packageListAdapter.addList(list, end);
			packageListAdapter.notifyDataSetChanged();
		}
	}
	
	//***************************************************
	/**
     * 包裹下拉刷新的Task
     */
    private class PackageRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread, so syncPackage is called off the UI thread and
            // must not touch views. With no adapter yet, nothing is synced and the pull only ends
            // its animation.
            if (packageListView != null && packageListAdapter != null) {
            	fragment.syncPackage();
            }
            
            // The result is not used; onPostExecute only ends the pull animation.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
			// onPostExecute runs on the UI thread after doInBackground returns, so the pull
			// animation stops only after the sync call has returned.
			if (packageListView != null) {
				packageListView.onRefreshComplete();
			}
            
            super.onPostExecute(result);
        }
    }
    
    /**
     * 降价提醒下拉刷新的Task
     */
    private class PriceRemindRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // Called on the worker thread; skipped while the adapter does not exist.
            if (priceRemindListView != null && priceRemindListAdapter != null) {
            	fragment.syncPriceRemind();
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
			// Ends the pull animation on the UI thread once syncPriceRemind has returned.
			if (priceRemindListView != null) {
				priceRemindListView.onRefreshComplete();
			}
            
            super.onPostExecute(result);
        }
    }
    
    /**
     * 消息下拉刷新的Task
     */
    private class MessageRefreshTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            if (messageListView != null && messageListAdapter != null) {
            	// Called on the worker thread, only when the message adapter already exists.
            	fragment.refreshMessageList(false);
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
			// Ends the pull animation on the UI thread after refreshMessageList has returned.
			if (messageListView != null) {
				messageListView.onRefreshComplete();
			}
            
            super.onPostExecute(result);
        }
    }
}
