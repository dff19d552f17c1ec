/*
 * Shows a two-page pager: page 0 lists overseas suppliers and page 1 lists transport companies,
 * with two tappable headers and a sliding indicator kept in step with the pager. loadData starts a
 * worker thread that first shows cached data and then refreshes both lists from the network. The
 * overseas cache comes from JsonCacheDao and the transport list from ExpressUtils. Adapter updates
 * are posted through handler instead of being made directly on that worker thread. The transport
 * list is regrouped by sort into an optional hot section followed by first-letter sections before
 * it reaches the adapter.
 */
package phone.com.belvilio.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.com.belvilio.adapter.WebsiteViewpagerAdapter;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.OverseaSuppliersBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.merge.TitleBar;
import com.belvilio.mmutils.push.ConnectivityReceiver;
import phone.com.belvilio.util.ExpressUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.view.CommonViewPager;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.ScrollTabView;

/**
 * 网站Fragment
 * */
public class WebsiteFragment extends ModelFragment implements View.OnClickListener {
	public final static String Key = "WebsiteFragment";
	
	private TitleBar titleBar;
	private LinearLayout action_views;
	private RelativeLayout oversea_action_container;
	private MyTextView oversea_text;
	private RelativeLayout transport_action_container;
	private MyTextView transport_text;
	private ScrollTabView mScrollTabView;
	private CommonViewPager viewPager;
	WebsiteViewpagerAdapter adapter;
	/**
	 * Adapter setters and the network error tip are posted here, so they run on the thread that
	 * created this handler rather than on the loader thread.
	 */
	private Handler handler = new Handler();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ctx = getActivity();
		
		main_container = inflater.inflate(R.layout.fragment_website, null);
		
		return main_container;
	}

	private ConnectivityReceiver connectivityReceiver;
	
	/**
	 * The receiver is created once and reused, but it is registered on every start, which pairs
	 * with the unregister in onStop.
	 */
	@Override
	public void onStart() {
		if(connectivityReceiver == null){
			connectivityReceiver = new ConnectivityReceiver(getActivity());
		}
		handleConnectivityReceiver();
		
		super.onStart();
	}

	private void handleConnectivityReceiver() {
		connectivityReceiver.registerConnectivityReceiver();
		connectivityReceiver.setReceiveCallback(new ConnectivityReceiver.ReceiveCallback() {
			@Override
			public void AfterConnected() {
				
			}
		});
	}

	/**
	 * Relies on onStart having run first, since connectivityReceiver is only created there.
	 */
	@Override
	public void onStop() {
		connectivityReceiver.unregisterConnectivityReceiver();
		
		super.onStop();
	}
	
	@Override
	protected void setupSubviews() {
		super.setupSubviews();
		
		titleBar = (TitleBar)main_container.findViewById(R.id.title);
		titleBar.refreshLayout();
		
		titleBar.getAction_right_text().setText(CodeConst.context.getResources().getString(R.string.website));
		titleBar.setCallback(new TitleBar.Callback(){

			@Override
			public void OnActionRight() {}

			@Override
			public void OnActionLeft() {}

			@Override
			public void OnActionRightTwo() {}
			
		});
		
		viewPager = (CommonViewPager)main_container.findViewById(R.id.myViewGroup);
		adapter = new WebsiteViewpagerAdapter(ctx, viewPager, handler, WebsiteFragment.this);
		viewPager.setAdapter(adapter);
		
		action_views = (LinearLayout)main_container.findViewById(R.id.action_views);
		// Heights and text sizes go through DensityUtil.tranSize rather than raw values; the
		// layout params objects are changed in place.
		RelativeLayout.LayoutParams action_views_lp = (RelativeLayout.LayoutParams)action_views.getLayoutParams();
		action_views_lp.height = DensityUtil.tranSize(88);
		
		oversea_action_container = (RelativeLayout)main_container.findViewById(R.id.oversea_action_container);
		oversea_action_container.setOnClickListener(this);
		oversea_text = (MyTextView)main_container.findViewById(R.id.oversea_text);
		oversea_text.setTextSize(DensityUtil.tranSize(34));
		
		transport_action_container = (RelativeLayout)main_container.findViewById(R.id.transport_action_container);
		transport_action_container.setOnClickListener(this);
		transport_text = (MyTextView)main_container.findViewById(R.id.transport_text);
		transport_text.setTextSize(DensityUtil.tranSize(34));
		
		View action_bottom_divider = main_container.findViewById(R.id.action_bottom_divider);
		RelativeLayout.LayoutParams action_bottom_divider_lp = (RelativeLayout.LayoutParams)action_bottom_divider.getLayoutParams();
		action_bottom_divider_lp.height = DensityUtil.tranSize(2);
		
		mScrollTabView = (ScrollTabView)main_container.findViewById(R.id.scrollTabView);
		RelativeLayout.LayoutParams mScrollTabView_lp = (RelativeLayout.LayoutParams)mScrollTabView.getLayoutParams();
		mScrollTabView_lp.height = DensityUtil.tranSize(4);
		// Two tabs match the two pages; the overseas header starts highlighted because the pager
		// opens on page 0.
		mScrollTabView.setTabNum(2);
		mScrollTabView.setSelectedColor(Color.parseColor("#00a0e9"));
		oversea_text.setTextColor(Color.parseColor("#00a0e9"));
		transport_text.setTextColor(Color.parseColor("#666666"));
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {//tab滚动监听
				// The selected header gets #00a0e9 and the other gets #666666; any position other
				// than 0 or 1 changes nothing.
				if(position == 0){
					oversea_text.setTextColor(Color.parseColor("#00a0e9"));
					transport_text.setTextColor(Color.parseColor("#666666"));
				}else if(position == 1){
					oversea_text.setTextColor(Color.parseColor("#666666"));
					transport_text.setTextColor(Color.parseColor("#00a0e9"));
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Passes the page and the fraction scrolled toward the next page, so the indicator
				// slides during a drag; for example, position 0 with offset 0.5 puts it halfway
				// between the tabs.
				mScrollTabView.setOffset(position, positionOffset);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by reference, so only these two containers react; each tap animates
		// the pager to that header's page.
		if(oversea_action_container == v){
			viewPager.setCurrentItem(0, true);
		}else if(transport_action_container == v){
			viewPager.setCurrentItem(1, true);
		}
	}

	/** 数据库中缓存的JSON格式的字符串 */
	String overseaJsonString = "";
	/**
	 * Set by the loader thread; overseaJsonString is the baseline that refreshOverseaSuppliers
	 * compares the server response against.
	 */
	ArrayList<OverseaSuppliersBean> overseaList = null;
	
	String transportJsonString = "";
	ArrayList<ExpressBean> transportList = null;
	
	@Override
	protected void loadData() {
		super.loadData();
		
		// The order matters: the cache is read and shown first, then refresh compares the network
		// result with the overseaJsonString that the cache read set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadOverseaSuppliers();
				loadTransportCompany();
				refresh();
			}
		}).start();
		
	}

	/** 读取海外商品本地缓存以便显示 */
	public void loadOverseaSuppliers(){

		// Skips all work if the fragment is no longer attached to an activity.
		if(getActivity() != null){
			
			// Cache reads and writes share MMUtils.writeLock, so this read cannot interleave with
			// the write in refreshOverseaSuppliers.
			synchronized (MMUtils.writeLock) {
				JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, true);// 读取数据库中的json
				overseaJsonString = jsonCacheDao
						.getJSONContentString(CodeConst.getOverseaSuppliers());
				jsonCacheDao.close();
			}

			if (overseaJsonString != null) {// 解析String为OverseaSuppliersBean对象
				overseaList = JsonManager.getOverseaSuppliersList(overseaJsonString);
				// An empty or unparsable cache leaves the adapter untouched.
				if(overseaList != null && !overseaList.isEmpty()){
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.setOverseaSuppliersList(overseaList);
						}
					});
				}
				
			}
		}
		
	}
	
	/** 读取运输公司本地缓存以便显示 */
	public void loadTransportCompany(){
		// sort posts the grouped result to the adapter; an empty or null list posts nothing.
		transportList = ExpressUtils.getExpressList("2");
		if(transportList != null && !transportList.isEmpty()){
			sort(transportList);
		}
	}
	
	private void refresh() {
		refreshOverseaSuppliers();
		refreshTransportCompany();
	}
	
	/**
	 * 从服务器更新海外商品数据，有变化时刷新界面并写入缓存
	 **/
	public void refreshOverseaSuppliers(){
		// With no network, only a top tip is shown, and the cached data already on screen stays in
		// place.
		if (!NetUtils.checkNetWorkStatus(ctx)) {// 检测网络

			handler.post(new Runnable() {
				@Override
				public void run() {
					TopTipDialog topTipDialog = new TopTipDialog(ctx,
							false, ctx
									.getString(R.string.toast_network_error));
					topTipDialog.show();
				}
			});
		} else {
			/** String类型的json */
			String overseaJsonStringNew = HttpUtil
					.doGet(CodeConst.getOverseaSuppliers());
			// The list is replaced only when the fetched string is non-null and differs from the
			// cached one; an identical response or a null fetch changes nothing.
			if ((overseaJsonString == null && overseaJsonStringNew != null)
					|| (overseaJsonString != null && overseaJsonStringNew != null && !overseaJsonString
							.equals(overseaJsonStringNew))) {
				final ArrayList<OverseaSuppliersBean> overseaListWeb = JsonManager.getOverseaSuppliersList(overseaJsonStringNew);
				// The new string becomes the baseline and is written to the cache only after it
				// parses to a non-empty list.
				if(overseaListWeb != null && !overseaListWeb.isEmpty()){
					overseaJsonString = overseaJsonStringNew;
					overseaList = overseaListWeb;//更新结果集
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.setOverseaSuppliersList(overseaListWeb);
						}
					});
					
					synchronized (MMUtils.writeLock) {
						JsonCacheDao jsonCacheDao = new JsonCacheDao(CodeConst.context, false);
						
						jsonCacheDao.addOrUpdate(CodeConst.getOverseaSuppliers(), overseaJsonStringNew);
						jsonCacheDao.close();
					}
				}
			}
		}
		
	}
	
	/** 向服务器下载运输公司列表并更新界面 */
	public void refreshTransportCompany(){
		// Reloads the express data through ExpressUtils and then reads the same "2" list as
		// loadTransportCompany, so the adapter receives a regrouped list again.
		ExpressUtils.loadExpressList();
		transportList = ExpressUtils.getExpressList("2");
		if(transportList != null && !transportList.isEmpty()){
			sort(transportList);
		}
	}

	/**
	 * Builds a flat list that mixes header strings with ExpressBean items. index holds the headers
	 * in order, and indexPositionMap gives each header's position in finalList. The method is
	 * synchronized on the fragment instance.
	 */
	private synchronized void sort(final ArrayList<ExpressBean> list) {

		if (list != null) {
			ArrayList<ExpressBean> newList = new ArrayList<ExpressBean>();
			ArrayList<ExpressBean> popular = new ArrayList<ExpressBean>();
			final ArrayList<String> index = new ArrayList<String>();
			final HashMap<String, Integer> indexPositionMap = new HashMap<String, Integer>();//存类型在总list中的位置
			int length = list.size();
			ExpressBean bean;
			for (int i = 0; i < length; i++) {
				bean = list.get(i);
				// A popular bean is added to both lists, so it appears under the hot header and
				// again under its letter.
				if ("1".equals(bean.popular)) {//热门
					findPosition(popular, bean);
				}
				findPosition(newList, bean);//字母顺序
			}
			
			final ArrayList<Object> finalList = new ArrayList<Object>();
			
			// For example, two popular beans give finalList ["热", p1, p2], so the hot header maps
			// to 0 and the next header lands at 3.
			if(!popular.isEmpty()){
				finalList.add("热");
				index.add("热");
				indexPositionMap.put("热", 0);
				
				finalList.addAll(popular);
			}
			
			if(!newList.isEmpty()){
				int newLength = newList.size();
				Pattern p = Pattern.compile("[a-zA-Z]");
				ExpressBean beanTemp;
				for(int i = 0; i < newLength; i++){
					beanTemp = newList.get(i);
					String firstChar = beanTemp.pinyin.substring(0, 1);
					Matcher m = p.matcher(firstChar);
					// Any first character other than an ASCII letter, such as a digit, is grouped
					// under "#".
					if(!m.matches()){
						firstChar = "#";
					}
					
					// Each header is added once, just before the first bean that starts with it;
					// its map value is finalList.size() - 1 at that moment.
					if(!index.contains(firstChar)){
						finalList.add(firstChar);
						index.add(firstChar);
						indexPositionMap.put(firstChar, finalList.size() - 1);
						
						finalList.add(beanTemp);
					}else{
						finalList.add(beanTemp);
					}
				}
			}
			
			// finalList, index and the map are handed to the adapter through handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.setTransportCompanysList(finalList, index, indexPositionMap);
				}
			});
			
		}

	}

	/**
	 * Insertion step: newBean goes before the first element whose pinyin is greater ignoring case,
	 * or at the end otherwise. For example, adding bo to [an, cu] passes an and stops at cu,
	 * giving [an, bo, cu]. Equal pinyins land after the existing ones, which keeps their input
	 * order.
	 */
	private void findPosition(ArrayList<ExpressBean> list, ExpressBean newBean) {

		if (!list.isEmpty()) {
			int length = list.size();
			ExpressBean bean;
			boolean find = false;
			for (int i = 0; i < length; i++) {
				bean = list.get(i);
				if (newBean.pinyin.compareToIgnoreCase(bean.pinyin) < 0) {// for升序
					list.add(i, newBean);
					find = true;
					break;
				}
			}

			if (!find) {
				list.add(newBean);
			}

		} else {
			list.add(newBean);
		}

	}
}
