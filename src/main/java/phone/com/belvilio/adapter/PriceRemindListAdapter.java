/*
 * Adapts a list of price-reminder beans into list rows, adding one trailing "more" footer row
 * while more pages may follow. getView binds each row: decoded name, subscribed price, host parsed
 * from the url, type label, timestamp, and current price with its converted amount. It also wires
 * row actions to delete (local database, then server), open details, modify, or follow the link.
 * Every bound position is recorded in refreshMap with the price it showed. updatePrice later
 * re-queries a range of those positions on a thread pool and posts changed prices to the matching
 * views by tag. setList replaces the data; addList appends a page.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import phone.com.belvilio.act.GuideHrefActivity;
import phone.com.belvilio.act.MsgAddDiscountAct;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.act.SaleHrefAct;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class PriceRemindListAdapter extends BaseAdapter {
	/**
	 * One formatter shared by every bind, used only from getView on the thread that draws the
	 * list.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Context context;
	private LayoutInflater inflater;
	private MyAsyncImageLoader myAsyncImageLoader;
	private ArrayList<PriceRemindBean> list;
	/**
	 * Runs updatePrice batches off the UI thread, at most five at a time.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Created with the adapter, so it posts to the looper of the constructing thread; updatePrice
	 * relies on this to touch views from pool threads.
	 */
	Handler h = new Handler();
	/**
	 * Maps a position (as a decimal string) to the bean bound there and the raw price last shown,
	 * filled by getView and read by updatePrice.
	 */
	private HashMap<String, RefreshItem> refreshMap = new HashMap<String, RefreshItem>();
	/**
	 * True once addList reports the last page; it removes the footer row.
	 */
	private boolean end = false;
	public PriceRemindListAdapter(Context context, ListView listview, ArrayList<PriceRemindBean> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		myAsyncImageLoader = new MyAsyncImageLoader();
		this.listview = listview;
		this.list = list;
	}

	/**
	 * Searched with findViewWithTag to reach the row views that async image loads and price
	 * refreshes must update.
	 */
	private ListView listview;

	@Override
	public int getCount() {
		// The footer adds one row only while more pages may come and more than five beans are
		// loaded: 6 beans with end false gives 7, while 5 beans gives 5.
		int count = list.size();
		if (!end && count > 5) {
			count += 1;
		}
		return count;
	}

	@Override
	public PriceRemindBean getItem(int position) {
		// Positions past the data, such as the footer position, yield null.
		if(position < list.size()){
			return list.get(position);
		}
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	View more;
	MyTextView more_content;

	@Override
	public View getView(int position, View convertView, android.view.ViewGroup parent) {
		// Any position past the last bean is the footer.
		if(position > list.size() - 1){
			// The footer view is inflated once and returned for every footer request, so it is
			// never rebuilt from convertView.
			if (more == null) {
				more = inflater.inflate(R.layout.list_item_more, null);
				more.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				more_content = (MyTextView) more.findViewById(R.id.more_content);
				more_content.setTextSize(LayoutConst.list_content_text_size);
			}
			return more;
		}
		else{
			HolderView holder = null;
			// Child lookups are cached in a HolderView tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.price_remind_list_item, null);
				holder.price_remind_main_layout = (LinearLayout) convertView.findViewById(R.id.price_remind_main_layout);
				holder.goodsname = (MyTextView) convertView.findViewById(R.id.goodsname);
				holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
				holder.goods_current_price = (MyTextView) convertView.findViewById(R.id.goods_current_price);
				holder.goods_subcribe_price = (MyTextView) convertView.findViewById(R.id.goods_subcribe_price);
				holder.website = (MyTextView) convertView.findViewById(R.id.website);
				holder.type = (MyTextView) convertView.findViewById(R.id.type);
				holder.time = (MyTextView) convertView.findViewById(R.id.time);
				holder.modify_container = (RelativeLayout) convertView.findViewById(R.id.modify_container);
				holder.detail_container = (RelativeLayout) convertView.findViewById(R.id.detail_container);
				holder.link_container = (RelativeLayout) convertView.findViewById(R.id.link_container);
				holder.delete_container = (RelativeLayout) convertView.findViewById(R.id.delete_container);
				LayoutUtils.doResize(context, (ViewGroup) convertView);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
				// A recycled view with no holder, such as the reused footer, cannot be rebound, so
				// a fresh row is inflated instead.
				if (holder == null) {
					holder = new HolderView();
					convertView = inflater.inflate(R.layout.price_remind_list_item, null);
					holder.price_remind_main_layout = (LinearLayout) convertView.findViewById(R.id.price_remind_main_layout);
					holder.goodsname = (MyTextView) convertView.findViewById(R.id.goodsname);
					holder.goods_image = (ImageView) convertView.findViewById(R.id.goods_image);
					holder.goods_current_price = (MyTextView) convertView.findViewById(R.id.goods_current_price);
					holder.goods_subcribe_price = (MyTextView) convertView.findViewById(R.id.goods_subcribe_price);
					holder.website = (MyTextView) convertView.findViewById(R.id.website);
					holder.type = (MyTextView) convertView.findViewById(R.id.type);
					holder.time = (MyTextView) convertView.findViewById(R.id.time);
					holder.modify_container = (RelativeLayout) convertView.findViewById(R.id.modify_container);
					holder.detail_container = (RelativeLayout) convertView.findViewById(R.id.detail_container);
					holder.link_container = (RelativeLayout) convertView.findViewById(R.id.link_container);
					holder.delete_container = (RelativeLayout) convertView.findViewById(R.id.delete_container);
					LayoutUtils.doResize(context, (ViewGroup) convertView);
					convertView.setTag(holder);
				}
			}
			final PriceRemindBean bean = getItem(position);
			String name = bean.name;
			try {
				// A name that fails to decode is shown raw.
				name = URLDecoder.decode(name);
			} catch (Exception e) {
			}
			holder.goodsname.setText(name);
			holder.goods_subcribe_price.setText("订阅价" + bean.symbol + bean.price);
			String website = "";
			if (bean.url != null) {
				int start = 0;
				website = bean.url;
				if (website.contains("https://www.")) {
					start = "https://www.".length();
				} else if (website.contains("https://")) {
					start = "https://".length();
				} else if (website.contains("http://www.")) {
					start = "http://www.".length();
				} else if (website.contains("http://")) {
					start = "http://".length();
				}
				int end = website.indexOf("/", start);
				// no path after the host: take the rest of the url
				if (end < 0) {
					end = website.length();
				}
				website = website.substring(start, end);
			}
			holder.website.setText(website);
			// The parsed host, not bean.type, is what the detail screens receive as their type
			// extra.
			final String type = website;
			if (1 == bean.type) {
				holder.type.setText("自营");
			} else {
				holder.type.setText("自营与第三方");
			}
			try {
				// ts is in seconds. A missing or non-numeric value clears the time view.
				String datetime = sdf.format(new java.sql.Date(Long.parseLong(bean.ts) * 1000));
				holder.time.setText(datetime);
			} catch (Exception e) {
				holder.time.setText("");
			}

			holder.delete_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The item is removed only after the user confirms in this dialog.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setTitle(R.string.price_list_delete_dialog_title);
					alertDialog
							.setMessage(context.getResources().getString(R.string.package_list_delete_dialog_content));
					alertDialog.setPositiveButton(R.string.package_list_delete_dialog_positive,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									try {
										// The database write is serialized with other writers
										// through the shared MMUtils lock, and the DAO is closed
										// inside the same block.
										synchronized (MMUtils.writeLock) {
											PriceRemindDao priceRemindBean = new PriceRemindDao(CodeConst.context, false);
											priceRemindBean.delete(bean);
											priceRemindBean.close();
										}
										// Local removal and the list refresh happen before any
										// network check, so the row is gone even when the server
										// is never told.
										list.remove(bean);
										notifyDataSetChanged();
										TopTipDialog tipDialog = new TopTipDialog(context, true, "删除成功");
										tipDialog.show();
										
										// 发消息到服务器删除
										if (!NetUtils.checkNetWorkStatus(context)) {
											h.post(new Runnable() {
												@Override
												public void run() {
													TopTipDialog tipDialog = new TopTipDialog(context, false, context.getString(R.string.toast_network_error));
													tipDialog.show();
												}
											});
											// With no network, the server delete is skipped
											// entirely after the error tip is shown.
											return;
										}
										User user = User.getUser(context);
										// The server is notified only for a known user, and the
										// callback ignores the result.
										if(user != null){
											AppUtils.deletePriceRemindBeanToServerInThread(bean, user.uid, new AppUtils.PriceRemindOpCallback() {
												@Override
												public void onResult(PriceRemindOpResultBean result) {
												}
											});
										}
									} catch (Exception e) {
										// Any exception in the local delete or the steps after it
										// ends here with a failure tip.
										TopTipDialog tipDialog = new TopTipDialog(context, false, "删除失败");
										tipDialog.show();
									}
								}
							});
					alertDialog.setNegativeButton(R.string.package_list_delete_dialog_negative, null);
					alertDialog.show();
				}
			});

			holder.detail_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, UmengConst.ID_click_remind_price_listview_item);
					Intent intent = new Intent(context, SaleDetailAct.class);
					intent.putExtra(SaleDetailAct.Intent_Key_itemid, bean.id);
					intent.putExtra(SaleDetailAct.Intent_Key_type, type);
					intent.putExtra(CodeConst.category_type, CodeConst.category_type_reduce);
					
					// The price is sent in hundredths, rounded half up to a whole number. "12.34"
					// times 100 in float arithmetic can land just below 1234, and rounding
					// restores "1234". A non-numeric nowprice throws here and no screen opens.
					float f = Float.valueOf(bean.nowprice)*100;
					BigDecimal b = new BigDecimal(f);  
					BigDecimal f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP);
					intent.putExtra(SaleDetailAct.Intent_Key_price, f1.toString());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});
			// Tapping the main row body does the same as the detail button.
			holder.price_remind_main_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context, UmengConst.ID_click_remind_price_listview_item);
					Intent intent = new Intent(context, SaleDetailAct.class);
					intent.putExtra(SaleDetailAct.Intent_Key_itemid, bean.id);
					intent.putExtra(SaleDetailAct.Intent_Key_type, type);
					intent.putExtra(CodeConst.category_type, CodeConst.category_type_reduce);
					
					float f = Float.valueOf(bean.nowprice)*100;
					BigDecimal b = new BigDecimal(f);  
					BigDecimal f1 = b.setScale(0, BigDecimal.ROUND_HALF_UP);
					intent.putExtra(SaleDetailAct.Intent_Key_price, f1.toString());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			holder.modify_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MsgAddDiscountAct.class);
					// The whole bean travels to the edit screen, and the flag marks the screen as
					// opened for modifying an existing reminder.
					intent.putExtra(PriceRemindBean.class.getName(), bean);
					intent.putExtra("from_modify", true);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			holder.link_container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored version code defaults to 0, so the first tap after install opens
					// the guide.
					int version = MMUtils.sharedPreferences.getInt("SP_KEY_VERSIONCODE_GUIDE_HREF", 0);
					Class<?> cls = SaleHrefAct.class;
					PackageManager manager = context.getPackageManager();
					try {
						PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
						// show the guide once per new app version
						if (info.versionCode > version) {
							// The new version code is written before the guide opens, so later
							// taps on this version go straight to SaleHrefAct.
							MMUtils.editor.putInt("SP_KEY_VERSIONCODE_GUIDE_HREF", info.versionCode).commit();
							cls = GuideHrefActivity.class;
						}
					} catch (Exception e) {
						// If package info cannot be read, the link opens SaleHrefAct.
						e.printStackTrace();
					}

					Intent intent = new Intent(context, cls);
					intent.putExtra(PriceRemindBean.class.getName(), bean);
					intent.putExtra(CodeConst.category_type, CodeConst.category_type_reduce);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			});

			if (bean.prodpics != null && !bean.prodpics.isEmpty()) {
				final String imgUrl = bean.prodpics.get(0);
				// The url tag lets the async callback find the view only while it still shows this
				// url; a recycled row retagged with another url is not overwritten.
				holder.goods_image.setTag(imgUrl);
				holder.goods_image.setImageResource(R.drawable.discount_list_img_def);
				// A cached bitmap comes back at once and is shown below; otherwise the placeholder
				// stays until the callback runs.
				Bitmap img = myAsyncImageLoader.loadBitmap(imgUrl, new MyAsyncImageLoader.MyImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listview.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null && !imageDrawable.isRecycled()) {
							imageDrawable.setDensity(160);
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});
				if (img != null && !img.isRecycled()) {
					holder.goods_image.setImageBitmap(img);
				}
			}
			
			double currentPriceCent = 0;
			// A rate of 1 leaves other currencies unconverted, so the converted amount equals
			// nowprice.
			double rate = 1;
			try {
				if ("JPY".equals(bean.symbol)) {
					rate = AppUtils.getJPYRate();
				} else if ("USD".equals(bean.symbol)) {
					rate = AppUtils.getUSDRate();
				} else if ("EUR".equals(bean.symbol)) {
					rate = AppUtils.getEURRate();
				}
				boolean less = false;
				currentPriceCent = Double.parseDouble(bean.nowprice);
				// The current price is highlighted in one color when it is below the subscribed
				// price, and shown in the other color otherwise.
				if (currentPriceCent < Double.parseDouble(bean.price)) {
					less = true;
				}
				String currentPrice = bean.nowprice;
				// With nowprice "100" and a rate of 6.5, the product 650 is rounded to two places
				// and printed as a float, giving "650.0".
				BigDecimal b = new BigDecimal(currentPriceCent * rate);
				float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
				String rmb = "现价" + bean.symbol + currentPrice + "  约RMB" + f1;
				holder.goods_current_price.setText(rmb);
				if (less) {
					holder.goods_current_price.setTextColor(Color.parseColor("#ef4e54"));
				} else {
					holder.goods_current_price.setTextColor(Color.parseColor("#878787"));
				}
			} catch (Exception e) {
				// A missing or non-numeric nowprice or price clears the text and leaves the
				// previous color.
				holder.goods_current_price.setText("");
			}

			// The tag is the position, then the id, then a suffix; updatePrice must build the same
			// string to find this view.
			holder.goods_current_price.setTag("" + position + bean.id +"_current_price");

			int pos = position;
			// The stored price is 0 when nowprice cannot be parsed, so the first refresh with a
			// valid price always counts as a change.
			refreshMap.put(""+pos, new RefreshItem(currentPriceCent, bean));
			return convertView;
		}
	}
	
	public String setNowPrice(PriceRemindBean bean, String nowprice){
		return "";
	}
	
	/**
	 * Queries the server for the bound positions from first-1 up to count of them and refreshes
	 * only the prices that changed.
	 */
	public void updatePrice(final int first, final int count){
		// The pool is replaced only after an earlier shutdown has finished.
		if (pool.isTerminated()) {
			pool = Executors.newFixedThreadPool(5);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				
				// Starts one position before first, clamped at 0. First 4 and count 3 check
				// positions 3 to 5; first 0 and count 8 check 0 to 7.
				int start = first-1;
				if(start<0){
					start = 0;
				}
				int end = start + count;
				User user = User.getUser(context);
				for (int i = start; i < end; i++) {
					// Positions never bound by getView have no entry and are skipped.
					if (refreshMap == null || refreshMap.get("" + i) == null) {
						continue;
					}
					RefreshItem item = refreshMap.get("" + i);
					PriceRemindBean bean = item.bean;
					try {
						PriceRemindOpResultBean result = null;
						// Without a logged-in user, the query is made with uid "0".
						if(user == null){
							result = AppUtils.queryPriceRemindBeanToServer(bean, "0");
						}
						else{
							result = AppUtils.queryPriceRemindBeanToServer(bean, user.uid);
						}
						double currentPriceCent = 0;
						double rate = 1;
						if ("JPY".equals(bean.symbol)) {
							rate = AppUtils.getJPYRate();
						} else if ("USD".equals(bean.symbol)) {
							rate = AppUtils.getUSDRate();
						} else if ("EUR".equals(bean.symbol)) {
							rate = AppUtils.getEURRate();
						}
						boolean less = false;
						// A null result or a non-numeric price throws, and the catch below skips
						// only this position.
						currentPriceCent = Double.parseDouble(result.price);
						// An unchanged price skips only this position; the rest of the batch is
						// still queried.
						if (currentPriceCent == item.nowPrice) {
							continue;
						}
						if (currentPriceCent < Double.parseDouble(bean.price)) {
							less = true;
						}
						// Both the cached entry and the bean in the list take the new price, so
						// the next bind and the next comparison use it.
						item.nowPrice = currentPriceCent;
						refreshMap.put(""+i, item);
						try{
							// An index that is no longer in the list is ignored, and the displayed
							// text is still refreshed.
							list.get(i).nowprice = result.price;
						}
						catch(Exception e){
							
						}
						// to show
						currentPriceCent = currentPriceCent * rate;
						String currentPrice = result.price;
						BigDecimal b = new BigDecimal(currentPriceCent);
						float f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						String rmb = "现价" + bean.symbol + currentPrice + "  约RMB" + f1;
					
						final int finalPos = i;
						final boolean finalLess = less;
						// View changes are posted to the handler's thread, and a row that has
						// scrolled out of view or been rebound elsewhere is simply not found.
						h.post(new Runnable() {
							@Override
							public void run() {
								MyTextView textView_price = (MyTextView) listview.findViewWithTag(finalPos+bean.id + "_current_price");
								if (textView_price != null) {
									if (finalLess) {
										textView_price.setTextColor(Color.parseColor("#ef4e54"));
									} else {
										textView_price.setTextColor(Color.parseColor("#878787"));
									}
									textView_price.setText(rmb);
								}

							}
						});
					} catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Holds the row's child views so getView binds them without repeated lookups.
	 */
	static class HolderView {
		LinearLayout price_remind_main_layout;
		MyTextView goodsname;
		ImageView goods_image;
		MyTextView goods_current_price;
		MyTextView goods_subcribe_price;
		MyTextView website;
		MyTextView type;
		MyTextView time;

		RelativeLayout delete_container;
		RelativeLayout modify_container;
		RelativeLayout link_container;
		RelativeLayout detail_container;
	}
	
	/**
	 * Pairs the bean at a position with the raw price last shown for it, before currency
	 * conversion, so updatePrice can detect a change.
	 */
	public class RefreshItem{
		double nowPrice;
		PriceRemindBean bean;
		public RefreshItem(double nowPrice, PriceRemindBean bean){
			this.nowPrice = nowPrice;
			this.bean = bean;
		}
	}

	/**
	 * Positions now refer to different beans, so cached refresh entries are dropped and the footer
	 * is allowed again.
	 */
	public void setList(ArrayList<PriceRemindBean> priceRemindList) {
		this.list = priceRemindList;
		end = false;
		refreshMap.clear();
	}
	
	/**
	 * Appends a page, or adopts the given list if none is held. The end flag decides whether the
	 * footer row remains.
	 */
	public void addList(ArrayList<PriceRemindBean> list, boolean end) {
		if (this.list != null) {
			this.list.addAll(list);
		} else {
			this.list = list;
		}
		this.end = end;
	}
}
