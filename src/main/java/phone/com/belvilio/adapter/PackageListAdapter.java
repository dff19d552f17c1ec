/*
 * Binds a list of PackageBean parcels to ListView rows that offer modify, detail and delete
 * actions, and fills each row's latest tracking status from a background thread pool. getView
 * builds or reuses a row and resets its status fields to placeholders. It tags those fields with
 * the position plus the waybill number and records the bean in expressMap under its position.
 * setExpressStatus, given a range of positions, reads those records on a pool thread, queries
 * tracking over HTTP and hands each result to setupExpress, which posts to the Handler and finds
 * the views again by tag. setList and addList change the data without notifying, so a caller must
 * follow them with notifyDataSetChanged, which also toggles the empty-list tip.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import phone.com.belvilio.act.AddPackageAct;
import phone.com.belvilio.act.PackageTracingAct;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.PackageTracingBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.ExpressUtils;
import phone.com.belvilio.util.JsonManager;
import phone.com.belvilio.view.MyTextView;

public class PackageListAdapter extends BaseAdapter {
	/**
	 * Only getView uses this formatter, on the UI thread; SimpleDateFormat is not thread-safe, so
	 * the pool tasks must not share it.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private Context context;
	private LayoutInflater inflater;
	private MyAsyncImageLoader myAsyncImageLoader;
	/**
	 * Runs at most five tracking tasks at once; setExpressStatus replaces it if it has terminated.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	/**
	 * Searched by tag after asynchronous work, because by then the row that asked for data may
	 * have been recycled for another package.
	 */
	private ListView listview;
	/**
	 * This is the caller's own list object, so deletions and addList change it in place.
	 */
	private ArrayList<PackageBean> list;
	/**
	 * May be null, in which case notifyDataSetChanged only refreshes the rows.
	 */
	private View packageEmptyTipView;
	/**
	 * A single footer view, inflated on first use and returned for every position past the data.
	 */
	View more;
	MyTextView more_content;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, and every
	 * view update from the pool goes through it, so the adapter must be created on the main
	 * thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Maps a position, as a string, to the bean bound there most recently; the UI thread writes it
	 * and pool threads read it, so every access synchronizes on the map.
	 */
	private HashMap<String, ExpressItem> expressMap = new HashMap<String, ExpressItem>();

	public PackageListAdapter(Context context, ListView listview,
							  ArrayList<PackageBean> list, View packageEmptyTipView) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		myAsyncImageLoader = new MyAsyncImageLoader();
		this.listview = listview;
		this.list = list;
		this.packageEmptyTipView = packageEmptyTipView;
	}

	/**
	 * Set by addList when no further page exists; while it is false and there are more than five
	 * beans, a footer row is counted.
	 */
	private boolean end = false;

	@Override
	public int getCount() {
		int count = list.size();
		// extra row for the "more" footer
		if (!end && count > 5) {
			// With 6 beans and end false this returns 7, the last row being the footer; 5 beans
			// never get a footer, whatever end holds.
			count++;
		}
		return count;
	}

	@Override
	public PackageBean getItem(int position) {
		// Returns null for the footer position, so callers must not dereference the item for that
		// row.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// Runs after the base refresh, so the empty tip follows the current list; a null list
		// counts as empty and shows the tip.
		super.notifyDataSetChanged();
		if (packageEmptyTipView != null) {
			if ((list != null && !list.isEmpty())) {
				packageEmptyTipView.setVisibility(View.GONE);
			} else {
				packageEmptyTipView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any position at or past the list size is the footer; with 6 beans, position 6 lands
		// here.
		if (position > list.size() - 1) {
			if (more == null) {
				more = inflater.inflate(R.layout.list_item_more, null);
				// Footer clicks go to an empty listener, so tapping the footer does nothing here.
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				more_content = (MyTextView) more
						.findViewById(R.id.more_content);
				more_content
						.setTextSize(LayoutConst.list_content_text_size);
			}
			return more;
		} else {
			HolderView holder = null;
			// A new row looks up each child once, sizes it through resizeView and keeps the holder
			// in the view's tag for later reuse.
			if (convertView == null) {
				holder = new HolderView();
				convertView = inflater.inflate(
						R.layout.package_list_item, null);
				holder.package_main_layout = (LinearLayout) convertView
						.findViewById(R.id.package_main_layout);
				holder.package_name = (MyTextView) convertView
						.findViewById(R.id.package_name);
				holder.express_container = (RelativeLayout) convertView
						.findViewById(R.id.express_container);
				holder.express_logo = (ImageView) convertView
						.findViewById(R.id.express_logo);
				holder.express_latest_status = (MyTextView) convertView
						.findViewById(R.id.express_latest_status);
				holder.express_latest_time = (MyTextView) convertView
						.findViewById(R.id.express_latest_time);
				holder.express_name = (MyTextView) convertView
						.findViewById(R.id.express_name);
				holder.express_waybill = (MyTextView) convertView
						.findViewById(R.id.express_waybill);
				holder.express_time = (MyTextView) convertView
						.findViewById(R.id.express_time);
				holder.action_container = (LinearLayout) convertView
						.findViewById(R.id.action_container);
				holder.modify_container = (RelativeLayout) convertView
						.findViewById(R.id.modify_container);
				holder.modify_icon = (ImageView) convertView
						.findViewById(R.id.modify_icon);
				holder.modify_text = (MyTextView) convertView
						.findViewById(R.id.modify_text);
				holder.modify_line = convertView
						.findViewById(R.id.modify_line);
				holder.detail_container = (RelativeLayout) convertView
						.findViewById(R.id.detail_container);
				holder.detail_icon = (ImageView) convertView
						.findViewById(R.id.detail_icon);
				holder.detail_text = (MyTextView) convertView
						.findViewById(R.id.detail_text);
				holder.detail_line = convertView
						.findViewById(R.id.detail_line);
				holder.delete_container = (RelativeLayout) convertView
						.findViewById(R.id.delete_container);
				holder.delete_icon = (ImageView) convertView
						.findViewById(R.id.delete_icon);
				holder.delete_text = (MyTextView) convertView
						.findViewById(R.id.delete_text);
				resizeView(holder);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
				// The shared footer carries no tag, so if the ListView passes it back as
				// convertView for a data row, a fresh row is inflated here instead of reusing the
				// footer.
				if (holder == null) {
					holder = new HolderView();
					convertView = inflater.inflate(
							R.layout.package_list_item, null);
					holder.package_main_layout = (LinearLayout) convertView
							.findViewById(R.id.package_main_layout);
					holder.package_name = (MyTextView) convertView
							.findViewById(R.id.package_name);
					holder.express_container = (RelativeLayout) convertView
							.findViewById(R.id.express_container);
					holder.express_logo = (ImageView) convertView
							.findViewById(R.id.express_logo);
					holder.express_latest_status = (MyTextView) convertView
							.findViewById(R.id.express_latest_status);
					holder.express_latest_time = (MyTextView) convertView
							.findViewById(R.id.express_latest_time);
					holder.express_name = (MyTextView) convertView
							.findViewById(R.id.express_name);
					holder.express_waybill = (MyTextView) convertView
							.findViewById(R.id.express_waybill);
					holder.express_time = (MyTextView) convertView
							.findViewById(R.id.express_time);
					holder.action_container = (LinearLayout) convertView
							.findViewById(R.id.action_container);
					holder.modify_container = (RelativeLayout) convertView
							.findViewById(R.id.modify_container);
					holder.modify_icon = (ImageView) convertView
							.findViewById(R.id.modify_icon);
					holder.modify_text = (MyTextView) convertView
							.findViewById(R.id.modify_text);
					holder.modify_line = convertView
							.findViewById(R.id.modify_line);
					holder.detail_container = (RelativeLayout) convertView
							.findViewById(R.id.detail_container);
					holder.detail_icon = (ImageView) convertView
							.findViewById(R.id.detail_icon);
					holder.detail_text = (MyTextView) convertView
							.findViewById(R.id.detail_text);
					holder.detail_line = convertView
							.findViewById(R.id.detail_line);
					holder.delete_container = (RelativeLayout) convertView
							.findViewById(R.id.delete_container);
					holder.delete_icon = (ImageView) convertView
							.findViewById(R.id.delete_icon);
					holder.delete_text = (MyTextView) convertView
							.findViewById(R.id.delete_text);
					resizeView(holder);
					convertView.setTag(holder);
				}
			}

			// Never null here, because this branch only handles positions below the list size.
			final PackageBean bean = getItem(position);
			// An empty or missing name shows a fixed prompt text instead.
			if (bean.packageName != null && !"".equals(bean.packageName)) {
				holder.package_name.setText(bean.packageName);
			} else {
				holder.package_name.setText("没填写包裹名称，请添加");
			}
			String expressname = "";
			// For packageType 1 the overseas and transport names are joined by two spaces, giving
			// "A  B" for names "A" and "B"; every other type shows domestic_name alone.
			if (1 == bean.packageType) {
				expressname += bean.oversea_name + "  ";
				expressname += bean.transport_name;
			} else {
				expressname += bean.domestic_name;
			}
			holder.express_name.setText(context.getResources().getString(
					R.string.package_list_express_name_prex)
					+ expressname);
			holder.express_waybill.setText(context.getResources().getString(
					R.string.package_list_waybill_prex)
					+ bean.waybillNumber);
			// A missing or non-numeric timestamp shows the prefix only, replacing whatever time
			// text the recycled row held before.
			try {
				// The timestamp is a decimal string of milliseconds since the epoch; "0" formats
				// as the epoch in the device's time zone.
				String datetime = sdf.format(new Date(Long
						.parseLong(bean.timestamp)));
				holder.express_time.setText(context.getResources().getString(
						R.string.package_list_add_time_prex)
						+ datetime);
			} catch (Exception e) {
				holder.express_time.setText(context.getResources().getString(
						R.string.package_list_add_time_prex));
			}
			// Listeners are set again on every bind, and each one captures the final bean, so a
			// recycled row always acts on the package it currently shows.
			holder.delete_container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									context);
							alertDialog
									.setTitle(R.string.package_list_delete_dialog_title);
							alertDialog
									.setMessage(context
											.getResources()
											.getString(
													R.string.package_list_delete_dialog_content)
											+ bean.packageName);
							alertDialog
									.setPositiveButton(
											R.string.package_list_delete_dialog_positive,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													try {
														// Deletes the local record under the shared write
														// lock and closes the DAO inside it; if this throws,
														// the list is left unchanged and the failure tip is
														// shown.
														synchronized (MMUtils.writeLock) {
															PackageDao pd = new PackageDao(
																	CodeConst.context,
																	false);
															pd.delete(bean);
															pd.close();
														}
														// The in-memory list changes only after the local
														// delete succeeds; the refresh that follows can
														// reveal the empty tip.
														list.remove(bean);
														notifyDataSetChanged();

														TopTipDialog tipDialog = new TopTipDialog(context, true, "删除成功");
														tipDialog.show();
														
														// The local delete has already happened; when
														// offline, only the network-error tip is shown and
														// no server delete is sent.
														if (!NetUtils.checkNetWorkStatus(context)) {
															handler.post(new Runnable() {
																@Override
																public void run() {
																	TopTipDialog tipDialog = new TopTipDialog(context, false, context.getString(R.string.toast_network_error));
																	tipDialog.show();
																}
															});
														} else {
															//执行删除包裹远程操作
															User user = User.getUser(context);
															// The server delete is skipped when no user is
															// stored, and the callback ignores its result, so
															// the local delete stands whatever the server
															// returns.
															if (user != null) {
																PackageBean tmpPackageBean = bean;
																AppUtils.deletePackageBeanToServerInThread(tmpPackageBean, user.uid, new AppUtils.PackageOpCallback() {
																	@Override
																	public void onResult(PackageOpResultBean result) {
																	}
																});
															}
														}
													} catch (Exception e2) {
														// Catches failures from the DAO, the list update and
														// the tips alike.
														TopTipDialog tipDialog = new TopTipDialog(context, false, "删除失败");
														tipDialog.show();
													}
												}
											});
							alertDialog
									.setNegativeButton(
											R.string.package_list_delete_dialog_negative,
											null);
							alertDialog.show();
						}
					});
			holder.detail_container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The detail action and a tap on the row body share this behaviour: an
							// analytics event, then the tracing screen with the bean under
							// "PackageTracingAct_data".
							MobclickAgent.onEvent(
									context,
									UmengConst.ID_click_remind_package_listview_item);
							Intent intent = new Intent(context,
									PackageTracingAct.class);
							intent.putExtra("PackageTracingAct_data",
									(PackageBean) bean);
							// The cast below means context must be an Activity; any other Context
							// throws ClassCastException after the activity has already been
							// started.
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.push_right_in,
									R.anim.push_left_out);
						}
					});
			holder.package_main_layout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							MobclickAgent.onEvent(
									context,
									UmengConst.ID_click_remind_package_listview_item);
							Intent intent = new Intent(context,
									PackageTracingAct.class);
							intent.putExtra("PackageTracingAct_data",
									(PackageBean) bean);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.push_right_in,
									R.anim.push_left_out);
						}
					});
			holder.modify_container
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									AddPackageAct.class);
							// The modify screen receives the bean under "data" along with a
							// from_modify flag set to true.
							intent.putExtra("data", bean);
							intent.putExtra("from_modify", true);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.push_right_in,
									R.anim.push_left_out);
						}
					});
			// Resets the logo, status and time to placeholders so a recycled row never shows the
			// previous package's tracking while the new lookup runs.
			holder.express_logo
					.setImageResource(R.drawable.express_logo_default);
			holder.express_latest_status.setText("更新中...");
			holder.express_latest_time.setText("");
			// Tags combine position and waybill; position 3 with waybill "AB12" gives
			// "3AB12_imageview", "3AB12_status" and "3AB12_time", and setupExpress rebuilds the
			// same strings to find these views.
			holder.express_logo.setTag(position
					+ bean.waybillNumber + "_imageview");
			holder.express_latest_status.setTag(position
					+ bean.waybillNumber + "_status");
			holder.express_latest_time.setTag(position
					+ bean.waybillNumber + "_time");

			// Overwritten on each bind, so the entry for a position always holds the bean that row
			// shows now.
			synchronized (expressMap) {
				expressMap.put(position + "", new ExpressItem(bean));
			}

			return convertView;
		}
	}

	/**
	 * Queues one task that walks a range of positions one at a time, making blocking HTTP calls on
	 * a pool thread and sending each outcome to the UI thread through the Handler.
	 */
	public void setExpressStatus(final int first, final int count) {
		// A pool that has been shut down and has finished its tasks cannot accept work, so a new
		// five-thread pool replaces it.
		if (pool.isTerminated()) {
			pool = Executors.newFixedThreadPool(5);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// The range starts one below first, clamped at 0; first 4 with count 3 checks
				// positions 3, 4 and 5, while first 0 with count 3 checks 0, 1 and 2.
				int f = first - 1;
				if (f < 0)
					f = 0;
				int c = f + count;
				for (int i = f; i < c; i++) {
					ExpressItem item;
					synchronized (expressMap) {
						item = expressMap.get(i + "");
					}
					// Positions that were never bound, or were cleared by setList, have no entry
					// and are skipped.
					if (item != null) {
						final PackageBean bean = item.bean;
						boolean find = false;
						final int pos = i;
						// Type 1 packages try the transport carrier first and fall back to the
						// overseas carrier; find records whether either gave a result.
						if (1 == bean.packageType) {
							if (!"".equals(bean.transport_exid)) {
								// A delivered value of "0" queries the network and "1" uses the
								// fields cached in the bean; any other value skips both and falls
								// through to the overseas lookup.
								if (bean.delivered.equals("0")) {
									String url = CodeConst
											.getExpressTracing(
													bean.transport_exid,
													bean.waybillNumber);
									// The first entry of trackinglistdata is treated as the latest
									// event and shown.
									String result = HttpUtil.doGet(url);
									PackageTracingBean tracing = JsonManager
											.getExpressTracing(result);
									if (tracing != null
											&& tracing.ret != null
											&& "0"
													.equals(tracing.ret)
											&& tracing.trackinglistdata != null
											&& !tracing.trackinglistdata
													.isEmpty()) {
										ExpressBean eb = ExpressUtils
												.getExpressBeanById(bean.transport_exid);
										if (eb != null) {
											setupExpress(
													pos,
													bean.waybillNumber,
													tracing.trackinglistdata
															.get(0).status,
													tracing.trackinglistdata
															.get(0).time,
													eb.logourl);

											// Once the carrier reports delivery, the status, time
											// and logo are cached on the in-memory bean, so later
											// passes take the "1" branch without a network call.
											if (tracing.delivered
													.equals("1")) {
												bean.delivered = "1";
												bean.status = tracing.trackinglistdata
														.get(0).status;
												bean.time = tracing.trackinglistdata
														.get(0).time;
												bean.logourl = eb.logourl;
											}
										}
										// A successful reply counts as found even if the carrier
										// id has no ExpressBean, so the row keeps its placeholders
										// and the overseas lookup is skipped.
										find = true;
									}
								} else if (bean.delivered
										.equals("1")) {
									// The cached path needs non-empty time and status; with no
									// logo URL it still counts as found but the row is not
									// updated.
									if (!bean.time.isEmpty()
											&& !bean.status.isEmpty()) {
										Log.i("wison", "i'm here");
										if (bean.logourl != null
												&& !bean.logourl.isEmpty())
											setupExpress(pos,
													bean.waybillNumber,
													bean.status,
													bean.time,
													bean.logourl);
										find = true;
									}
								}
							}
							// Reached when the transport carrier gave nothing usable; the overseas
							// carrier is queried with the same waybill number.
							if (!find && !"".equals(bean.oversea_exid)) {
								String url = CodeConst.getExpressTracing(
										bean.oversea_exid, bean.waybillNumber);
								String result = HttpUtil.doGet(url);

								PackageTracingBean tracing = JsonManager
										.getExpressTracing(result);
								if (tracing != null
										&& tracing.ret != null
										&& "0".equals(tracing.ret)
										&& tracing.trackinglistdata != null
										&& !tracing.trackinglistdata
												.isEmpty()) {
									ExpressBean eb = ExpressUtils
											.getExpressBeanById(bean.oversea_exid);
									if (eb != null)
										setupExpress(pos, bean.waybillNumber,
												tracing.trackinglistdata
														.get(0).status,
												tracing.trackinglistdata
														.get(0).time,
												eb.logourl);
									find = true;
								}
							}
							// When neither carrier gave a result, the row's status view shows an
							// error message instead of the placeholder.
							if (!find) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										MyTextView status = (MyTextView) listview
												.findViewWithTag(pos
														+ bean.waybillNumber
														+ "_status");
										if (status != null)
											status.setText("单号或者物流公司有误，或尚未产生物流轨迹");
									}
								});
							}
						} else {
							if (!"".equals(bean.domestic_exid)) {
								String url = CodeConst.getExpressTracing(
										bean.domestic_exid, bean.waybillNumber);
								String result = HttpUtil.doGet(url);
								PackageTracingBean tracing = JsonManager
										.getExpressTracing(result);
								// A ret of "0" with an empty tracking list leaves the placeholder
								// in place and shows no error; a null reply or any other ret shows
								// the error text.
								if (tracing != null
										&& tracing.ret != null
										&& "0".equals(tracing.ret)) {
									if (tracing.trackinglistdata != null
											&& !tracing.trackinglistdata
													.isEmpty()) {
										ExpressBean eb = ExpressUtils
												.getExpressBeanById(bean.domestic_exid);
										if (eb != null)
											setupExpress(pos,
													bean.waybillNumber,
													tracing.trackinglistdata
															.get(0).status,
													tracing.trackinglistdata
															.get(0).time,
													eb.logourl);
									}
								} else {
									handler.post(new Runnable() {
										@Override
										public void run() {
											MyTextView status = (MyTextView) listview
													.findViewWithTag(pos
															+ bean.waybillNumber
															+ "_status");
											if (status != null)
												status.setText("单号或者物流公司有误，或尚未产生物流轨迹");
										}
									});
								}
							} else {
								// Without a domestic carrier id no request is made and the error
								// text is shown at once.
								handler.post(new Runnable() {
									@Override
									public void run() {
										MyTextView status = (MyTextView) listview
												.findViewWithTag(pos
														+ bean.waybillNumber
														+ "_status");
										if (status != null)
											status.setText("单号或者物流公司有误，或尚未产生物流轨迹");
									}
								});
							}
						}
					}
				}
			}

		});
	}

	/**
	 * All view work happens in the posted Runnable on the Handler's thread, so pool threads may
	 * call this directly.
	 */
	private void setupExpress(final int pos, final String waybillNumber,
							  final String status, final String time, final String logo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each lookup returns null once the row has scrolled away or been rebound to
				// another position or waybill, so stale results are dropped.
				MyTextView statusView = (MyTextView) listview
						.findViewWithTag(pos + waybillNumber + "_status");
				if (statusView != null)
					statusView.setText(status);

				MyTextView timeView = (MyTextView) listview
						.findViewWithTag(pos + waybillNumber + "_time");
				if (timeView != null)
					timeView.setText(time);

				ImageView logoImageView = (ImageView) listview
						.findViewWithTag(pos + waybillNumber
								+ "_imageview");
				if (logoImageView != null) {
					// A bitmap returned here is shown at once; otherwise the callback sets it
					// later, looking up the view by tag again so a row reused in the meantime is
					// left alone.
					Bitmap bitmap = myAsyncImageLoader.loadBitmap(logo,
							new MyAsyncImageLoader.MyImageCallback() {
								@Override
								public void imageLoaded(Bitmap bitmap,
														String imageUrl) {
									ImageView imageView = (ImageView) listview
											.findViewWithTag(pos
													+ waybillNumber
													+ "_imageview");
									if (imageView != null && bitmap != null) {
										if (!bitmap.isRecycled()) {
											// 160 is the medium (baseline) density, so the image
											// is scaled for the screen density when drawn.
											bitmap.setDensity(160);
											imageView
													.setImageBitmap(bitmap);
										}
									}
								}
							});
					if (bitmap != null) {
						if (!bitmap.isRecycled())
							logoImageView.setImageBitmap(bitmap);
					}
				}
			}
		});
	}

	/**
	 * Holds a row's child views so getView finds them only once, when the row is inflated.
	 */
	static class HolderView {
		LinearLayout package_main_layout;
		MyTextView package_name;
		RelativeLayout express_container;
		ImageView express_logo;
		MyTextView express_latest_time;
		MyTextView express_latest_status;
		MyTextView express_name;
		MyTextView express_waybill;
		MyTextView express_time;
		LinearLayout action_container;
		RelativeLayout modify_container;
		ImageView modify_icon;
		MyTextView modify_text;
		View modify_line;
		RelativeLayout detail_container;
		ImageView detail_icon;
		MyTextView detail_text;
		View detail_line;
		RelativeLayout delete_container;
		ImageView delete_icon;
		MyTextView delete_text;
	}

	/**
	 * Scales sizes and margins for one freshly inflated row through DensityUtil.tranSize, changing
	 * the LayoutParams in place. Each cast must match the parent type in package_list_item, or it
	 * throws ClassCastException.
	 */
	private void resizeView(HolderView holder) {
		holder.package_name.setTextSize(DensityUtil.tranSize(36));
		LinearLayout.LayoutParams package_name_lp = (LinearLayout.LayoutParams) holder.package_name
				.getLayoutParams();
		package_name_lp.topMargin = DensityUtil.tranSize(25);
		package_name_lp.leftMargin = DensityUtil.tranSize(28);
		package_name_lp.rightMargin = DensityUtil.tranSize(28);

		LinearLayout.LayoutParams express_container_lp = (LinearLayout.LayoutParams) holder.express_container
				.getLayoutParams();
		express_container_lp.height = DensityUtil.tranSize(120);
		express_container_lp.topMargin = DensityUtil.tranSize(50);
		express_container_lp.leftMargin = DensityUtil.tranSize(28);
		express_container_lp.rightMargin = DensityUtil.tranSize(28);

		RelativeLayout.LayoutParams express_logo_lp = (RelativeLayout.LayoutParams) holder.express_logo
				.getLayoutParams();
		express_logo_lp.width = DensityUtil.tranSize(120);
		express_logo_lp.height = DensityUtil.tranSize(120);
		express_logo_lp.rightMargin = DensityUtil.tranSize(15);

		holder.express_latest_status.setTextSize(DensityUtil.tranSize(30));

		holder.express_latest_time.setTextSize(DensityUtil.tranSize(22));
		LinearLayout.LayoutParams express_latest_time_lp = (LinearLayout.LayoutParams) holder.express_latest_time
				.getLayoutParams();
		express_latest_time_lp.topMargin = DensityUtil.tranSize(45);

		holder.express_name.setTextSize(DensityUtil.tranSize(28));
		LinearLayout.LayoutParams express_name_lp = (LinearLayout.LayoutParams) holder.express_name
				.getLayoutParams();
		express_name_lp.topMargin = DensityUtil.tranSize(22);
		express_name_lp.leftMargin = DensityUtil.tranSize(28);

		holder.express_waybill.setTextSize(DensityUtil.tranSize(28));
		LinearLayout.LayoutParams express_waybill_lp = (LinearLayout.LayoutParams) holder.express_waybill
				.getLayoutParams();
		express_waybill_lp.topMargin = DensityUtil.tranSize(22);
		express_waybill_lp.leftMargin = DensityUtil.tranSize(28);

		holder.express_time.setTextSize(DensityUtil.tranSize(28));
		LinearLayout.LayoutParams express_time_lp = (LinearLayout.LayoutParams) holder.express_time
				.getLayoutParams();
		express_time_lp.topMargin = DensityUtil.tranSize(22);
		express_time_lp.bottomMargin = DensityUtil.tranSize(22);
		express_time_lp.leftMargin = DensityUtil.tranSize(28);

		RelativeLayout.LayoutParams modify_icon_lp = (RelativeLayout.LayoutParams) holder.modify_icon
				.getLayoutParams();
		modify_icon_lp.width = DensityUtil.tranSize(62);
		modify_icon_lp.height = DensityUtil.tranSize(62);
		modify_icon_lp.bottomMargin = DensityUtil.tranSize(15);

		holder.modify_text.setTextSize(DensityUtil.tranSize(28));

		RelativeLayout.LayoutParams modify_line_lp = (RelativeLayout.LayoutParams) holder.modify_line
				.getLayoutParams();
		modify_line_lp.width = DensityUtil.tranSize(1);
		modify_line_lp.height = DensityUtil.tranSize(36);
		modify_line_lp.topMargin = DensityUtil.tranSize(14);

		RelativeLayout.LayoutParams detail_icon_lp = (RelativeLayout.LayoutParams) holder.detail_icon
				.getLayoutParams();
		detail_icon_lp.width = DensityUtil.tranSize(62);
		detail_icon_lp.height = DensityUtil.tranSize(62);
		detail_icon_lp.bottomMargin = DensityUtil.tranSize(15);

		holder.detail_text.setTextSize(DensityUtil.tranSize(28));

		RelativeLayout.LayoutParams detail_line_lp = (RelativeLayout.LayoutParams) holder.detail_line
				.getLayoutParams();
		detail_line_lp.width = DensityUtil.tranSize(1);
		detail_line_lp.height = DensityUtil.tranSize(36);
		detail_line_lp.topMargin = DensityUtil.tranSize(14);

		RelativeLayout.LayoutParams delete_icon_lp = (RelativeLayout.LayoutParams) holder.delete_icon
				.getLayoutParams();
		delete_icon_lp.width = DensityUtil.tranSize(62);
		delete_icon_lp.height = DensityUtil.tranSize(62);
		delete_icon_lp.bottomMargin = DensityUtil.tranSize(15);

		holder.delete_text.setTextSize(DensityUtil.tranSize(28));

		// Only the top and bottom padding of the action bar are set; the left and right padding
		// become 0.
		holder.action_container.setPadding(0, DensityUtil.tranSize(6), 0,
				DensityUtil.tranSize(12));

	}

	/**
	 * Wraps the bean bound at a position, so expressMap entries can be read by the pool threads.
	 */
	public class ExpressItem {
		public ExpressItem(PackageBean bean) {
			this.bean = bean;
		}

		PackageBean bean;
	}

	/**
	 * Replaces the data, shows the footer again and clears expressMap so no position from the old
	 * list is queried; it does not notify, so the caller must refresh.
	 */
	public void setList(ArrayList<PackageBean> packageList) {
		list = packageList;
		end = false;
		synchronized (expressMap) {
			expressMap.clear();
		}
	}


	/**
	 * Appends to the existing list, which is the caller's object, or adopts newList if there is
	 * none; expressMap is kept because existing positions do not move. The end flag given here
	 * decides whether the footer row is counted.
	 */
	public void addList(ArrayList<PackageBean> newList, boolean end) {
		if (list != null) {
			list.addAll(newList);
		} else {
			list = newList;
		}
		this.end = end;
	}
}
