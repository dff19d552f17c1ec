/*
 * Supplies rows to a list view in three display modes chosen by categoryType: discount codes, a
 * two-column goods grid, and a single-column deal list for any other value. getCount and getItem
 * map list positions onto entrys, optionally reserving position 0 for a headline view obtained
 * from the CallBack and a trailing footer view that is inflated once and then reused. getView
 * returns headline or footer rows early; for data rows it reuses or inflates a row, caches its
 * children in a HolderView filled by setupSubviews, binds text, converted prices and Volley-loaded
 * images, then attaches click handlers that open detail screens through gotoDetail or gotoCodeWeb.
 * Like taps change the bound Entry and the shared listFavID set on the UI thread and send the
 * request from a new background thread. The context must be an Activity, because the constructor
 * and several handlers cast it.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.BitmapCache;
import phone.com.belvilio.act.InnerHrefAct;
import phone.com.belvilio.act.LoginAct;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.act.SpecDetailActivity;
import phone.com.belvilio.bean.Code;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.DateUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * In every mode the number of list positions differs from entrys.size(), so getCount, getItem and
 * getView must agree on how a position maps to an entry or to the headline or footer.
 */
public class PullListViewAdapter extends BaseAdapter {
	/**
	 * Holds Code objects in code mode and Entry objects in the other modes; getView casts without
	 * checking. getEntrys hands the same list to callers.
	 */
	ArrayList<Object> entrys;
	/**
	 * Footer row, inflated the first time a footer position is reached and returned again for
	 * every later footer position; setContainMore changes its visibility directly.
	 */
	View more;
	MyTextView more_content;
	LayoutInflater inflater;
	Context context;
	private boolean isleft = true;
	/**
	 * When true, position 0 shows callback.loadFirstItem() and every data position moves down by
	 * one.
	 */
	boolean containHeadline = false;
	/**
	 * Counted by getCount as one extra footer position only outside goods mode; goods mode ignores
	 * it there.
	 */
	boolean containMore = true;
	private int headCount = 0;

	private ViewGroup viewGroup;
	/**
	 * Selects the display mode and is compared with equals on every call, so it must be non-null
	 * whenever context is non-null.
	 */
	private String categoryType = "";
	private String category = "";
	/**
	 * phashid values the user has marked as liked. Binding reads it to flag entries, and a
	 * withdrawn like removes the id. It may be null, which the binding code checks.
	 */
	Set<String> listFavID;
	/**
	 * Total goods count reported by the caller. In goods mode without a headline, a footer appears
	 * only while fewer entries than this are loaded.
	 */
	private int goods_total = 0;

	private MyAsyncImageLoader asyncImageLoader;

	SimpleDateFormat dateformat;
	/**
	 * Each bind of a code row appends its Code here, so the same Code can appear more than once
	 * after scrolling.
	 */
	ArrayList<Code> codes;

	/**
	 * Fields are assigned only inside the non-null context check. With a null context entrys stays
	 * null, so getCount returns 0 and the list shows no rows.
	 */
	public PullListViewAdapter(Context context, boolean containHeadline,
							   int total, ArrayList<Object> entrys, CallBack callback,
							   boolean containMore, Handler handler, final ViewGroup viewGroup,
							   String categoryType, Set<String> IdList) {
		if (context != null) {
			this.context = context;
			this.goods_total = total;
			this.entrys = entrys;
			this.viewGroup = viewGroup;
			this.containHeadline = containHeadline;
			inflater = LayoutInflater.from(context);
			this.callback = callback;
			this.listFavID = IdList;
			this.asyncImageLoader = new MyAsyncImageLoader();

			// The display metrics require an Activity context; the pixel width is read once here.
			metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);

			width = metric.widthPixels; // 屏幕宽度
			this.containMore = containMore;

			this.handler = handler;

			this.categoryType = categoryType;

			deleteFlagMap = new HashMap<String, Boolean>();
			codes = new ArrayList<Code>();
		}
	}

	DisplayMetrics metric;
	private int width;

	private Handler handler;

	private int mposition = 0;

	/**
	 * Implemented by the host screen. loadFirstItem must return the view for the headline row
	 * whenever containHeadline is set.
	 */
	public interface CallBack {
		public View loadFirstItem();

		public void deleteStoreCleaned();
	}

	CallBack callback;

	@Override
	public int getCount() {
		if (entrys == null) {
			return 0;
		} else {

			if (categoryType.equals(CodeConst.category_type_goods)) {
				return entrys.size() % 2 == 0 ? entrys.size() / 2 : entrys
						.size() / 2 + 1;

			} else {
				if (containHeadline) {
					return containMore ? entrys.size() + 1 + 1 : entrys.size()
							+ 1;
				} else {
					return containMore ? entrys.size() + 1 : entrys.size();
				}
			}

		}
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		if (entrys == null) {
		} else {
			if (!(categoryType.equals(CodeConst.category_type_goods))) {
				if (containHeadline) {
					if (position == 0) {

					} else {
						if (position < entrys.size() + 1) {
							o = entrys.get(position - 1);
						}
					}
				} else {
					if (position < entrys.size()) {
						o = entrys.get(position);
					}
				}
			}
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		if (categoryType.equals(CodeConst.category_type_goods)) {
			return 0;
		}
		return position;
	}

	/**
	 * Child views of a row, stored as the row's tag so that a reused row skips findViewById. Only
	 * the fields for the current mode get filled: goods uses the _1/_2 pairs, the other modes use
	 * the single-cell fields, and code rows leave the like and comment fields null.
	 */
	static class HolderView {
		View container;
		View container_1;
		View container_2;
		View list_item_img_rl;

		// 共用
		MyTextView tip;
		MyTextView title;
		NetworkImageView img;
		ProgressBar progressbar;
		MyTextView content;
		MyTextView tag;
		MyTextView dateinfo;

		NetworkImageView list_item_img_1;
		NetworkImageView list_item_img_2;

		MyTextView tip_1;
		MyTextView tip_2;
		MyTextView list_item_1_title;
		MyTextView list_item_2_title;
		MyTextView list_item_price_1;
		MyTextView list_item_price_2;

		RelativeLayout like_layout;
		ImageView like_lv;
		TextView like_tv;

		RelativeLayout comment_layout;
		ImageView comment_lv;
		TextView comment_tv;

		RelativeLayout like_layout_1;
		ImageView like_lv_1;
		TextView like_tv_1;

		RelativeLayout comment_layout_1;
		ImageView comment_lv_1;
		TextView comment_tv_1;

		RelativeLayout like_layout_2;
		ImageView like_lv_2;
		TextView like_tv_2;

		RelativeLayout comment_layout_2;
		ImageView comment_lv_2;
		TextView comment_tv_2;

		MyTextView author;

	}

	private HashMap<String, Boolean> deleteFlagMap;

	/**
	 * Must receive a view inflated from the layout that matches categoryType, because the ids
	 * looked up and the casts differ per mode.
	 */
	private void setupSubviews(View convertView, HolderView holder,
			boolean flag, boolean isFive) {

		if (categoryType.equals(CodeConst.category_type_goods)) {

			holder.container = convertView.findViewById(R.id.container);
			holder.container_1 = convertView.findViewById(R.id.container_1);
			holder.container_2 = convertView.findViewById(R.id.container_2);
			holder.list_item_img_1 = (NetworkImageView) convertView
					.findViewById(R.id.list_item_img_1);
			holder.list_item_img_2 = (NetworkImageView) convertView
					.findViewById(R.id.list_item_img_2);
			holder.tip_1 = (MyTextView) convertView.findViewById(R.id.tip_1);
			holder.tip_2 = (MyTextView) convertView.findViewById(R.id.tip_2);
			holder.list_item_1_title = (MyTextView) convertView
					.findViewById(R.id.list_item_1_title);
			holder.list_item_2_title = (MyTextView) convertView
					.findViewById(R.id.list_item_2_title);
			holder.list_item_price_1 = (MyTextView) convertView
					.findViewById(R.id.list_item_price_1);
			holder.list_item_price_2 = (MyTextView) convertView
					.findViewById(R.id.list_item_price_2);

			holder.like_layout_1 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_like_layout_1);
			holder.like_layout_2 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_like_layout_2);
			holder.like_lv_1 = (ImageView) convertView
					.findViewById(R.id.list_item_like_1);
			holder.like_lv_2 = (ImageView) convertView
					.findViewById(R.id.list_item_like_2);

			holder.like_tv_1 = (TextView) convertView
					.findViewById(R.id.list_item_like_tv_1);
			holder.like_tv_2 = (TextView) convertView
					.findViewById(R.id.list_item_like_tv_2);
			holder.comment_layout_1 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_comment_layout_1);
			holder.comment_layout_2 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_comment_layout_2);
			holder.comment_lv_1 = (ImageView) convertView
					.findViewById(R.id.list_item_comment_1);
			holder.comment_lv_2 = (ImageView) convertView
					.findViewById(R.id.list_item_comment_2);
			holder.comment_tv_1 = (TextView) convertView
					.findViewById(R.id.list_item_comment_tv_1);
			holder.comment_tv_2 = (TextView) convertView
					.findViewById(R.id.list_item_comment_tv_2);

			// The resize runs once per inflated row, because reused rows keep their holder and do
			// not come back through this method.
			LayoutUtils.doResize(context, (ViewGroup) holder.container);

		} else if (categoryType.equals(CodeConst.category_type_code)) {
			holder.container = convertView.findViewById(R.id.container);
			holder.tip = (MyTextView) convertView.findViewById(R.id.tip);
			holder.title = (MyTextView) convertView
					.findViewById(R.id.list_item_title);
			holder.img = (NetworkImageView) convertView
					.findViewById(R.id.list_item_img);

			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.list_item_img_progressbar);

			holder.content = (MyTextView) convertView
					.findViewById(R.id.list_item_content);
			holder.tag = (MyTextView) convertView
					.findViewById(R.id.list_item_tag);
			holder.dateinfo = (MyTextView) convertView
					.findViewById(R.id.list_item_dateinfo);
			holder.list_item_img_rl = convertView
					.findViewById(R.id.list_item_img_rl);
			LayoutUtils.doResize(context, (ViewGroup) holder.container);
		} else {
			holder.container = convertView.findViewById(R.id.container);
			holder.tip = (MyTextView) convertView.findViewById(R.id.tip);
			holder.title = (MyTextView) convertView
					.findViewById(R.id.list_item_title);
			holder.img = (NetworkImageView) convertView
					.findViewById(R.id.list_item_img);

			holder.progressbar = (ProgressBar) convertView
					.findViewById(R.id.list_item_img_progressbar);

			holder.content = (MyTextView) convertView
					.findViewById(R.id.list_item_content);
			holder.tag = (MyTextView) convertView
					.findViewById(R.id.list_item_tag);
			holder.dateinfo = (MyTextView) convertView
					.findViewById(R.id.list_item_dateinfo);
			holder.list_item_img_rl = convertView
					.findViewById(R.id.list_item_img_rl);
			holder.like_layout = (RelativeLayout) convertView
					.findViewById(R.id.list_item_like_layout);
			holder.like_lv = (ImageView) convertView
					.findViewById(R.id.list_item_like);
			holder.like_tv = (TextView) convertView
					.findViewById(R.id.list_item_like_tv);
			holder.comment_layout = (RelativeLayout) convertView
					.findViewById(R.id.list_item_comment_layout);
			holder.comment_lv = (ImageView) convertView
					.findViewById(R.id.list_item_comment);
			holder.comment_tv = (TextView) convertView
					.findViewById(R.id.list_item_comment_tv);

			LayoutUtils.doResize(context, (ViewGroup) holder.container);
		}
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		// A null entrys already makes getCount return 0.
		if (entrys == null) {
			return null;
		}

		if (containHeadline) {
			// The headline view comes entirely from the host and skips all binding below.
			if (position == 0) {
				return callback.loadFirstItem();
			} else {
				if (categoryType.equals(CodeConst.category_type_goods)) {
					// Goods with headline: row p is treated as data while 2p ≤ size; with 6
					// entries, rows 1–3 are data and row 4 returns the footer.
					if (position * 2 <= entrys.size()) {
					} else {
						if (more == null) {
							more = (View) inflater.inflate(
									R.layout.list_item_more, null);

							more.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
							more_content = (MyTextView) more
									.findViewById(R.id.more_content);
							more_content
									.setTextSize(LayoutConst.list_content_text_size);
						}
						// With fewer than 10 entries the footer stays INVISIBLE, keeping its
						// space; 9 entries → INVISIBLE, 10 → VISIBLE.
						if (entrys.size() < 10) {
							more.setVisibility(View.INVISIBLE);
						} else {
							more.setVisibility(View.VISIBLE);
						}

						if (categoryType
								.equals(CodeConst.category_type_code)) {
							more.setVisibility(View.GONE);
						}
						return more;
					}
				} else {
					// With a headline, data fills positions 1..size, so position size+1 is the
					// footer; 4 entries give data rows 1–4 and the footer at row 5.
					if (position <= entrys.size()) {
					} else {
						if (more == null) {
							more = (View) inflater.inflate(
									R.layout.list_item_more, null);
							more.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});
							more_content = (MyTextView) more
									.findViewById(R.id.more_content);
							more_content
									.setTextSize(LayoutConst.list_content_text_size);

						}
						if (entrys.size() < 10) {
							more.setVisibility(View.INVISIBLE);
						} else {
							more.setVisibility(View.VISIBLE);
						}
						// Code lists set the footer to GONE, overriding the visibility just
						// chosen, so it takes no space.
						if (categoryType
								.equals(CodeConst.category_type_code)) {
							more.setVisibility(View.GONE);
						}
						return more;
					}
				}

			}
		} else {
			if (categoryType.equals(CodeConst.category_type_goods)) {
				// No footer is produced when goods_total is 0 or when every good is loaded.
				// Otherwise a row is data only while 2p < size - 2; with 10 of 30 loaded,
				// positions 0–3 bind entries 0–7 and position 4 returns the footer.
				if (goods_total == 0) {
				} else {
					if (entrys.size() < goods_total) {
						if (position * 2 < (entrys.size() - 2)) {
						} else {
							if (more == null) {
								more = (View) inflater.inflate(
										R.layout.list_item_more, null);
								more.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
								more_content = (MyTextView) more
										.findViewById(R.id.more_content);
								more_content
										.setTextSize(LayoutConst.list_content_text_size);

							}
							if (entrys.size() < 10) {
								more.setVisibility(View.INVISIBLE);
							} else {
								more.setVisibility(View.VISIBLE);
							}
							return more;
						}
					}
				}

			} else {
				// Without a headline, data fills positions 0..size-1 and the next position is the
				// footer, which getCount includes only when containMore is set.
				if (position <= entrys.size() - 1) {
				} else {
					if (more == null) {
						more = (View) inflater.inflate(R.layout.list_item_more,
								null);
						more.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
						more_content = (MyTextView) more
								.findViewById(R.id.more_content);
						more_content
								.setTextSize(LayoutConst.list_content_text_size);
					}
					if (entrys.size() < 10) {
						more.setVisibility(View.INVISIBLE);
					} else {
						more.setVisibility(View.VISIBLE);
					}
					return more;
				}
			}
		}

		HolderView holder;

		// pos is the data index after removing the headline offset; in goods mode it is a row
		// index, not an index into entrys.
		final int pos;
		if (containHeadline) {
			pos = position - 1;
		} else {
			pos = position;
		}

		// A new row is inflated from the layout for the current mode, its holder is filled once,
		// and the holder is stored as the tag.
		if (convertView == null) {
			holder = new HolderView();
			if (categoryType.equals(CodeConst.category_type_code)) {
				convertView = inflater.inflate(R.layout.list_item_mode_code,
						null);
			} else if (categoryType.equals(CodeConst.category_type_goods)) {
				convertView = inflater.inflate(R.layout.list_item_mode_goods,
						null);
			} else {
				convertView = inflater.inflate(
						R.layout.list_item_mode_discount, null);
			}

			setupSubviews(convertView, holder, true, false);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();

			// A reused view without a HolderView tag, such as the footer returned by this method,
			// is dropped and a fresh row is inflated in its place.
			if (holder == null) {
				holder = new HolderView();
				if (categoryType.equals(CodeConst.category_type_code)) {
					convertView = inflater.inflate(
							R.layout.list_item_mode_code, null);
				} else if (categoryType.equals(CodeConst.category_type_goods)) {
					convertView = inflater.inflate(
							R.layout.list_item_mode_goods, null);
				} else {
					convertView = inflater.inflate(
							R.layout.list_item_mode_discount, null);
				}
				setupSubviews(convertView, holder, true, false);

				convertView.setTag(holder);
			}
		}

		// Each mode fills these below, and they are handed to NetworkImageView after binding.
		String imgUrl = "";
		String imgUrl_1 = "";
		String imgUrl_2 = "";

		if (categoryType.equals(CodeConst.category_type_code)) {
			// This cast assumes entrys holds Code objects in code mode.
			Code code = (Code) entrys.get(pos);
			codes.add(code);

			// Uses off_ch_name, falling back to off_name when off_ch_name is null or empty.
			holder.title
					.setText(TextUtils.isEmpty(code.off_ch_name) ? code.off_name
							: code.off_ch_name);
			// The rate is shown with its symbol appended, followed by the remaining time computed
			// by DateUtils from endtime.
			holder.content.setText(context.getString(
					R.string.discount_code_detail,
					code.discountRate + code.symbol,
					DateUtils.getCodeLeaveDate(code.endtime)));

			// Underscores in off_from become dots before URL-decoding; a null or empty source
			// gives an empty tag.
			String type = TextUtils.isEmpty(code.off_from) ? "" : code.off_from
					.replace("_", ".");

			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// expected to run.
				holder.tag.setText(URLDecoder.decode(type, "UTF-8"));
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			holder.dateinfo.setText(DateUtils.getListDate(code.updatetime));

			// The one-argument URLDecoder.decode uses the platform default charset.
			imgUrl = URLDecoder.decode(code.off_pic);
		} else if (categoryType.equals(CodeConst.category_type_goods)) {
			Entry entry_1 = null;
			Entry entry_2 = null;

			// Entry row p (after any headline) shows entries 2p and 2p+1. For example, with 5
			// entries, row 2 shows only entry 4 and leaves the right cell empty.
			if ((pos) * 2 + 1 < entrys.size()) {
				entry_1 = (Entry) entrys.get((pos) * 2);
				entry_2 = (Entry) entrys.get((pos) * 2 + 1);
			} else if ((pos) * 2 + 1 == entrys.size()) {
				entry_1 = (Entry) entrys.get((pos) * 2);
				entry_2 = null;
			}

			// Binding the left cell. Its tag is set to the entry so the click handlers below can
			// read the entry back.
			if (entry_1 != null) {
				holder.container_1.setTag(entry_1);
				holder.container_1.setVisibility(View.VISIBLE);

				// An empty price or "-1" means no price. The cell then shows blank text while
				// isFirstLoad is set and the fallback text otherwise. A non-numeric price makes
				// Float.valueOf throw NumberFormatException.
				if (!entry_1.price.isEmpty()
						&& !entry_1.price.equals("-1")) {
					// The rate stays 1 for any currency other than the three constants, so the
					// price is shown unconverted. Goods prices are not divided by 100: price "20"
					// at rate 6.5 gives 130.0, shown as 130.
					float rate_1 = 1;

					if (entry_1.currency.equals(CodeConst.currency_JPY)) {
						rate_1 = AppUtils.getJPYRate();
					} else if (entry_1.currency.equals(CodeConst.currency_USD)) {
						rate_1 = AppUtils.getUSDRate();
					} else if (entry_1.currency.equals(CodeConst.currency_EUR)) {
						rate_1 = AppUtils.getEURRate();
					}

					float currentPrice_1 = Float.valueOf(entry_1.price)
							* rate_1;
					// new BigDecimal(float) takes the float's exact binary value, and setScale(0,
					// ROUND_HALF_UP) rounds it to a whole number: 12.5 → 13, 12.49 → 12.
					BigDecimal currentPriceString_1 = new BigDecimal(
							currentPrice_1).setScale(0, BigDecimal.ROUND_HALF_UP);

					holder.list_item_price_1.setText(context.getString(
							R.string.discount_current_price,
							currentPriceString_1));

				} else {
					if (entry_1.isFirstLoad) {
						holder.list_item_price_1.setText("");
					} else {
						holder.list_item_price_1.setText("暂无价格");
					}
				}

				// history wins over top when both are "1". The GONE branch removes the badge so a
				// reused row does not keep the badge from its previous entry.
				if (entry_1.history.equals("1")) {
					holder.tip_1.setVisibility(View.VISIBLE);
					holder.tip_1.setText(R.string.discount_type_history);
				} else if (entry_1.top.equals("1")) {
					holder.tip_1.setVisibility(View.VISIBLE);
					holder.tip_1.setText(R.string.discount_type_top);
				} else {
					holder.tip_1.setVisibility(View.GONE);
				}

				holder.list_item_1_title.setText(URLDecoder
						.decode(entry_1.itemname));

				// An id found in listFavID sets isFavor, but a missing id never clears it, so a
				// flag set by a like tap survives rebinding.
				if ((listFavID != null)
						&& (listFavID.contains(entry_1.phashid))) {
					entry_1.isFavor = true;
				}
				holder.like_lv_1.setBackgroundResource(entry_1.isFavor
						? R.drawable.like_hl : R.drawable.like);
				// The count is cleared first because the row may be reused. A null, empty or "0"
				// count leaves it blank. favor_num is resynced from favor_cnt on each bind, and
				// parseInt throws on non-numeric text.
				holder.like_tv_1.setText("");
				if (entry_1.favor_cnt != null && !entry_1.favor_cnt.equals("0")
						&& !entry_1.favor_cnt.isEmpty()) {
					holder.like_tv_1.setText(entry_1.favor_cnt);
					entry_1.favor_num = Integer.parseInt(entry_1.favor_cnt);
				}

				// Only the first image URL is shown. A null or empty list gives an empty URL,
				// which NetworkImageView treats as no image, so it shows the default resource.
				if (entry_1.image_web == null || entry_1.image_web.isEmpty()) {
					imgUrl_1 = "";
				} else {
					imgUrl_1 = entry_1.image_web.get(0);
				}

			} else {
				// INVISIBLE rather than GONE keeps the cell's width so the two grid columns stay
				// aligned.
				holder.container_1.setVisibility(View.INVISIBLE);
			}

			if (entry_2 != null) {
				holder.container_2.setTag(entry_2);
				holder.container_2.setVisibility(View.VISIBLE);

				// Same price rules as the left cell, written with the condition reversed.
				if (entry_2.price.isEmpty()
						|| entry_2.price.equals("-1")) {
					if (entry_2.isFirstLoad) {
						holder.list_item_price_2.setText("");
					} else {
						holder.list_item_price_2.setText("暂无价格");
					}
				} else {
					float rate_2 = 1;

					if (entry_2.currency.equals(CodeConst.currency_JPY)) {
						rate_2 = AppUtils.getJPYRate();
					} else if (entry_2.currency.equals(CodeConst.currency_USD)) {
						rate_2 = AppUtils.getUSDRate();
					} else if (entry_2.currency.equals(CodeConst.currency_EUR)) {
						rate_2 = AppUtils.getEURRate();
					}

					float currentPrice_2 = Float.valueOf(entry_2.price)
							* rate_2;
					BigDecimal currentPriceString_2 = new BigDecimal(
							currentPrice_2).setScale(0, BigDecimal.ROUND_HALF_UP);

					holder.list_item_price_2.setText(context.getString(
							R.string.discount_current_price,
							currentPriceString_2));
				}

				if (entry_2.history.equals("1")) {
					holder.tip_2.setVisibility(View.VISIBLE);
					holder.tip_2.setText(R.string.discount_type_history);
				} else if (entry_2.top.equals("1")) {
					holder.tip_2.setVisibility(View.VISIBLE);
					holder.tip_2.setText(R.string.discount_type_top);
				} else {
					holder.tip_2.setVisibility(View.GONE);
				}

				holder.list_item_2_title.setText(URLDecoder
						.decode(entry_2.itemname));

				if ((listFavID != null)
						&& (listFavID.contains(entry_2.phashid))) {
					entry_2.isFavor = true;
				}
				holder.like_lv_2.setBackgroundResource(entry_2.isFavor
						? R.drawable.like_hl : R.drawable.like);
				holder.like_tv_2.setText("");
				if (entry_2.favor_cnt != null && !entry_2.favor_cnt.equals("0")
						&& !entry_2.favor_cnt.isEmpty()) {
					holder.like_tv_2.setText(entry_2.favor_cnt);
					entry_2.favor_num = Integer.parseInt(entry_2.favor_cnt);
				}

				if (entry_2.image_web == null || entry_2.image_web.isEmpty()) {
					imgUrl_2 = "";
				} else {
					imgUrl_2 = entry_2.image_web.get(0);
				}

			} else {
				// The right cell of an odd last row is hidden but keeps its space; with 5 entries
				// this happens at row 2.
				holder.container_2.setVisibility(View.INVISIBLE);
			}

		} else {
			// Single-column deal row; the cast assumes entrys holds Entry objects in this mode.
			Entry entry = (Entry) entrys.get(pos);

			// Content is made visible first so that a reused row undoes the hiding applied below
			// to those two category values.
			holder.content.setVisibility(View.VISIBLE);
			if (entry.category.equals("55haitao") || entry.category.equals("wala_al")) {
				holder.content.setVisibility(View.GONE);
			}
			// trend picks the title style. "rise" and "none" add a fixed prefix and muted colors
			// to the title and the price line; any other value uses the normal colors. Every
			// branch sets both colors, so a reused row never keeps its old ones.
			if (entry.trend.equals("rise")) {
				holder.title.setText("【自营过期】" + URLDecoder.decode(entry.itemname));
				holder.title.setTextColor(Color.parseColor("#999999"));
				holder.content.setTextColor(Color.parseColor("#999999"));
			} else if (entry.trend.equals("none")) {
				holder.title.setText("【自营售罄】" + URLDecoder.decode(entry.itemname));
				holder.title.setTextColor(Color.parseColor("#999999"));
				holder.content.setTextColor(Color.parseColor("#999999"));
			} else {
				holder.title.setText(URLDecoder.decode(entry.itemname));
				holder.title.setTextColor(Color.parseColor("#333333"));
				holder.content.setTextColor(Color.parseColor("#F56060"));
			}
			// Same currency lookup as the goods cells; unknown currencies keep rate 1.
			float rate = 1;

			if (entry.currency.equals(CodeConst.currency_JPY)) {
				rate = AppUtils.getJPYRate();
			} else if (entry.currency.equals(CodeConst.currency_USD)) {
				rate = AppUtils.getUSDRate();
			} else if (entry.currency.equals(CodeConst.currency_EUR)) {
				rate = AppUtils.getEURRate();
			}

			// The badge is shown by default and hidden only in the final branch, for categories
			// other than top and history.
			holder.tip.setVisibility(View.VISIBLE);

			if (entry.category.equals(CodeConst.category_type_top)) {
				// Deal prices are divided by 100 before the rate is applied: price "12900" at rate
				// 1 → 129.0 → 129.
				float currentPrice = Float.valueOf(entry.price) / 100 * rate;
				BigDecimal currentPriceString = new BigDecimal(currentPrice)
						.setScale(0, BigDecimal.ROUND_HALF_UP);

				if (entry.chshop_info == null || entry.chshop_info.isEmpty()) {
					holder.content.setText(context.getString(
							R.string.discount_current_price,
							currentPriceString));
				} else {
					// Only the first comparison element is used. If its type is the shop-type
					// constant and its price is below the rounded current price, only the current
					// price is shown; for example, current 129 against 120 shows just the price,
					// while against 130 the comparison text is appended.
					if (entry.chshop_info.get(0).type
							.equals(CodeConst.discount_chshop_info_type_jd)
							&& entry.chshop_info.get(0).price < currentPriceString
									.intValue()) {
						holder.content.setText(context.getString(
								R.string.discount_current_price,
								currentPriceString));
					} else {
						// shop_name stays empty for any other type, so the appended text is just
						// the element's like followed by its price.
						String shop_name = "";
						if (entry.chshop_info.get(0).type
								.equals(CodeConst.discount_chshop_info_type_jd)) {
							shop_name = context
									.getString(R.string.discount_chshop_info_type_jd);
						}

						holder.content.setText(context.getString(
								R.string.discount_current_price,
								currentPriceString)
								+ "  "
								+ context.getString(
										R.string.discount_chshop_info,
										shop_name
												+ entry.chshop_info.get(0).like
												+ entry.chshop_info.get(0).price));
					}
				}
				holder.tip.setText(R.string.discount_type_top);
			} else if (entry.category
					.equals(CodeConst.category_type_history)) {
				float currentPrice = Float.valueOf(entry.price) / 100 * rate;
				BigDecimal currentPriceString = new BigDecimal(currentPrice)
						.setScale(0, BigDecimal.ROUND_HALF_UP);

				if (entry.chshop_info == null
						|| entry.chshop_info.isEmpty()) {

					// Without comparison info, a discountRate under 100 adds the original price
					// from max_price, also divided by 100 and converted: max_price "16000" at rate
					// 1 shows 160 beside the current price. A rate of 100 or more shows the
					// current price alone.
					if (Float.valueOf(entry.discountRate) < 100) {
						float originPrice = Float.valueOf(entry.max_price)
								/ 100 * rate;
						BigDecimal originPriceString = new BigDecimal(
								originPrice).setScale(0,
								BigDecimal.ROUND_HALF_UP);

						holder.content
								.setText(context.getString(
										R.string.discount_current_price,
										currentPriceString)
										+ "  "
										+ context.getString(
												R.string.discount_org_price,
												originPriceString));

					} else {
						holder.content.setText(context.getString(
								R.string.discount_current_price,
								currentPriceString));
					}

				} else {
					if (entry.chshop_info.get(0).type
							.equals(CodeConst.discount_chshop_info_type_jd)
							&& entry.chshop_info.get(0).price < currentPriceString
									.intValue()) {
						holder.content.setText(context.getString(
								R.string.discount_current_price,
								currentPriceString));
					} else {
						String shop_name = "";
						if (entry.chshop_info.get(0).type
								.equals(CodeConst.discount_chshop_info_type_jd)) {
							shop_name = context
									.getString(R.string.discount_chshop_info_type_jd);
						}

						holder.content.setText(context.getString(
								R.string.discount_current_price,
								currentPriceString)
								+ "  "
								+ context.getString(
										R.string.discount_chshop_info,
										shop_name
												+ entry.chshop_info.get(0).like
												+ entry.chshop_info.get(0).price));
					}
				}

				holder.tip.setText(R.string.discount_type_history);

			} else {
				holder.tip.setVisibility(View.GONE);
			}

			// Same tag rule as code rows: underscores become dots before URL-decoding.
			String type = TextUtils.isEmpty(entry.type) ? ""
					: entry.type.replace("_", ".");
			try {
				holder.tag.setText(URLDecoder.decode(type, "UTF-8"));
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			holder.dateinfo.setText(DateUtils.getListDate(entry.query_time));
			if (entry.image_web == null || entry.image_web.isEmpty()) {
				imgUrl = "";
			} else {
				imgUrl = entry.image_web.get(0);
			}

			// The icon is reset to the plain drawable before isFavor and listFavID are applied,
			// since a reused row may still show the highlighted one.
			holder.like_lv.setBackgroundResource(R.drawable.like);

			if (entry.isFavor) {
				holder.like_lv.setBackgroundResource(R.drawable.like_hl);
			}

			if ((listFavID != null)
					&& (listFavID.contains(entry.phashid))) {
				holder.like_lv.setBackgroundResource(R.drawable.like_hl);
				entry.isFavor = true;
			}

			holder.like_tv.setText("");
			if (entry.favor_cnt != null && !entry.favor_cnt.equals("0")
					&& !entry.favor_cnt.isEmpty()) {
				holder.like_tv.setText(entry.favor_cnt);

				entry.favor_num = Integer.parseInt(entry.favor_cnt);
			}

			// A null or "0" comment count leaves the text blank.
			holder.comment_tv.setText("");
			if (entry.comment_cnt != null
					&& !entry.comment_cnt.equals("0")) {
				holder.comment_tv.setText(entry.comment_cnt);
			}
		}


		// Each image bind builds a new Volley ImageLoader with a new BitmapCache. The default and
		// error drawables are set before setImageUrl so that a cell shows the placeholder while
		// loading and after a failed load.
		if (categoryType.equals(CodeConst.category_type_goods)) {
			if (imgUrl_1 != null) {
				ImageLoader imageLoader = new ImageLoader(MyApp
						.getRequestQueue(), new BitmapCache());
				holder.list_item_img_1
						.setDefaultImageResId(R.drawable.list_default);
				holder.list_item_img_1
						.setErrorImageResId(R.drawable.list_default);

				holder.list_item_img_1.setBackgroundColor(Color
						.parseColor("#00000000"));
				holder.list_item_img_1.setImageUrl(imgUrl_1, imageLoader);
			}

			if (imgUrl_2 != null) {
				ImageLoader imageLoader = new ImageLoader(MyApp
						.getRequestQueue(), new BitmapCache());
				holder.list_item_img_2
						.setDefaultImageResId(R.drawable.list_default);
				holder.list_item_img_2
						.setErrorImageResId(R.drawable.list_default);

				holder.list_item_img_2.setBackgroundColor(Color
						.parseColor("#00000000"));
				holder.list_item_img_2.setImageUrl(imgUrl_2, imageLoader);
			}
		} else {
			if (holder.img != null) {
				ImageLoader imageLoader = new ImageLoader(MyApp
						.getRequestQueue(), new BitmapCache());
				holder.img.setDefaultImageResId(R.drawable.list_default);
				holder.img.setErrorImageResId(R.drawable.list_default);

				holder.img.setBackgroundColor(Color.parseColor("#00000000"));

				if (imgUrl != null) {
					holder.img.setImageUrl(imgUrl, imageLoader);
				}
			}
		}

		// Listeners capture this index rather than the object, so the navigation handlers read
		// entrys at the moment of the click.
		final int pos_final = pos;

		if (categoryType.equals(CodeConst.category_type_code)) {

			// The title, the container and the content all open the code's off_url in the in-app
			// web screen.
			holder.title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoCodeWeb(((Code) entrys.get(pos_final)).off_url);
				}

			});

			holder.container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoCodeWeb(((Code) entrys.get(pos_final)).off_url);
				}

			});

			holder.content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoCodeWeb(((Code) entrys.get(pos_final)).off_url);
				}

			});

		} else if (categoryType.equals(CodeConst.category_type_goods)) {
			// These reads depend on the tags set while binding the cells above, so this block must
			// run after binding.
			final Entry entry_1 = (Entry) holder.container_1.getTag();
			final Entry entry_2 = (Entry) holder.container_2.getTag();

			holder.container_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_1);
				}
			});

			holder.container_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			holder.list_item_1_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_1);
				}

			});

			holder.list_item_2_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_2);
				}

			});

			holder.list_item_img_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_1);
				}

			});

			holder.list_item_img_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_2);
				}

			});

			holder.list_item_price_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_1);
				}

			});

			holder.list_item_price_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entry_2);
				}

			});

			// finalHolder lets the like handlers update the icon and count of the row they were
			// attached to.
			final HolderView finalHolder = holder;
			holder.like_layout_1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A logged-out user is sent to the login screen instead. When logged in, the
					// request runs on a new thread whose result is not awaited, while the count,
					// icon and isFavor change at once on the UI thread.
					if (MainActivity.user != null) {
						if (entry_1.isFavor) {
							Thread mThread = new Thread(new Runnable() {
								public void run() {
									HttpUtil.request(CodeConst.unlikeGoods(
											entry_1.itemid, entry_1.type,
											MainActivity.user.uid));
								}
							});
							mThread.start();

							// Unliking: favor_num 1 → 0 makes favor_cnt empty and clears the text;
							// any result at or below 0 also gives an empty favor_cnt.
							entry_1.favor_num = entry_1.favor_num - 1;
							entry_1.favor_cnt = entry_1.favor_num <= 0 ? ""
									: "" + entry_1.favor_num;

							finalHolder.like_tv_1
									.setText(entry_1.favor_num == 0 ? ""
											: entry_1.favor_cnt);
							finalHolder.like_lv_1
									.setBackgroundResource(R.drawable.like);

							entry_1.isFavor = false;

							// Removing the id stops the next bind from marking this entry as liked
							// again through listFavID.
							listFavID.remove(entry_1.phashid);
						} else {
							Thread mThread = new Thread(new Runnable() {
								public void run() {
									HttpUtil.request(CodeConst.likeGoods(
											entry_1.itemid, entry_1.type,
											MainActivity.user.uid));
								}
							});
							mThread.start();

							// Liking: favor_num 4 → 5 and the text shows "5". The id is not added
							// to listFavID, so isFavor alone holds the state until the entry is
							// replaced.
							entry_1.favor_num = entry_1.favor_num + 1;
							entry_1.favor_cnt = "" + entry_1.favor_num;

							finalHolder.like_tv_1
									.setText(entry_1.favor_cnt);
							finalHolder.like_lv_1
									.setBackgroundResource(R.drawable.like_hl);
							entry_1.isFavor = true;
						}
					} else {
						// The login screen opens with its own enter animation, which needs the
						// Activity cast.
						Intent intent = new Intent(context, LoginAct.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.down_plus, R.anim.stand);
					}

				}

			});

			// Same toggle as the left cell, applied to entry_2 and the right-hand views.
			holder.like_layout_2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MainActivity.user != null) {
						if (entry_2.isFavor) {
							Thread mThread = new Thread(new Runnable() {

								@Override
								public void run() {
									HttpUtil.request(CodeConst.unlikeGoods(
											entry_2.itemid, entry_2.type,
											MainActivity.user.uid));
								}
							});
							mThread.start();

							entry_2.favor_num = entry_2.favor_num - 1;
							entry_2.favor_cnt = entry_2.favor_num <= 0 ? ""
									: "" + entry_2.favor_num;

							finalHolder.like_tv_2
									.setText(entry_2.favor_num == 0 ? ""
											: entry_2.favor_cnt);
							finalHolder.like_lv_2
									.setBackgroundResource(R.drawable.like);

							entry_2.isFavor = false;

							listFavID.remove(entry_2.phashid);
						} else {
							Thread mThread = new Thread(new Runnable() {

								@Override
								public void run() {
									HttpUtil.request(CodeConst.likeGoods(
											entry_2.itemid, entry_2.type,
											MainActivity.user.uid));
								}
							});
							mThread.start();

							entry_2.favor_num = entry_2.favor_num + 1;
							entry_2.favor_cnt = "" + entry_2.favor_num;

							finalHolder.like_tv_2
									.setText(entry_2.favor_cnt);
							finalHolder.like_lv_2
									.setBackgroundResource(R.drawable.like_hl);
							entry_2.isFavor = true;
						}
					} else {
						Intent intent = new Intent(context, LoginAct.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.down_plus, R.anim.stand);
					}

				}

			});

		} else {
			// Myentry is fixed at bind time for the like handler, while the navigation handlers
			// look the item up again by index when clicked.
			final Entry Myentry = (Entry) entrys.get(pos_final);

			holder.title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entrys.get(pos_final));
				}

			});

			holder.container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entrys.get(pos_final));
				}

			});

			holder.img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entrys.get(pos_final));
				}

			});

			holder.content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoDetail(entrys.get(pos_final));
				}

			});

			final HolderView finalHolder = holder;
			// Same like and unlike toggle as the goods cells, for the single row.
			holder.like_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MainActivity.user != null) {
						if (Myentry.isFavor) {
							Thread mThread = new Thread(new Runnable() {
								public void run() {
									HttpUtil.request(CodeConst.unlikeGoods(
											Myentry.itemid, Myentry.type,
											MainActivity.user.uid));
								}
							});
							mThread.start();

							Myentry.favor_num = Myentry.favor_num - 1;
							Myentry.favor_cnt = Myentry.favor_num <= 0 ? ""
									: "" + Myentry.favor_num;

							finalHolder.like_tv
									.setText(Myentry.favor_num == 0 ? ""
											: Myentry.favor_cnt);
							finalHolder.like_lv
									.setBackgroundResource(R.drawable.like);

							Myentry.isFavor = false;

							listFavID.remove(Myentry.phashid);
						} else {
							Thread mThread = new Thread(new Runnable() {
								public void run() {
									HttpUtil.request(CodeConst.likeGoods(
											Myentry.itemid, Myentry.type,
											MainActivity.user.uid));
								}
							});
							mThread.start();

							Myentry.favor_num = Myentry.favor_num + 1;
							Myentry.favor_cnt = "" + Myentry.favor_num;

							finalHolder.like_tv
									.setText(Myentry.favor_cnt);
							finalHolder.like_lv
									.setBackgroundResource(R.drawable.like_hl);
							Myentry.isFavor = true;
						}
					} else {
						Intent intent = new Intent(context, LoginAct.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.down_plus, R.anim.stand);
					}

				}

			});

			// Sends a logged-out user to the login screen.
			holder.comment_layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MainActivity.user == null) {
						Intent intent = new Intent(context, LoginAct.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.down_plus, R.anim.stand);
					}

				}

			});
		}

		// Spacing depends on the title's line count from its last layout: one line gets no extra
		// spacing, more get DensityUtil.tranSize(10). getLineCount returns 0 before the view has a
		// layout, which takes the extra-spacing branch.
		if (!categoryType.equals(CodeConst.category_type_goods)) {
			if (holder.title != null) {
				if (holder.title.getLineCount() == 1) {
					holder.title.setLineSpacing(0, 1f);
				} else {
					holder.title.setLineSpacing(DensityUtil.tranSize(10), 1f);
				}
			}
		}

		return convertView;
	}

	/**
	 * Opens url in InnerHrefAct marked as the code category. Because of the "" + url
	 * concatenation, a null url arrives as the text "null". The slide animation needs an Activity
	 * context.
	 */
	protected void gotoCodeWeb(String url) {
		Intent intent = new Intent(context, InnerHrefAct.class);
		intent.putExtra(InnerHrefAct.Intent_Key_url, "" + url);
		intent.putExtra(CodeConst.category_type, CodeConst.category_type_code);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	/**
	 * The soft keyboard is hidden first. getCurrentFocus can return null when nothing has focus,
	 * and the empty catch absorbs the resulting exception so navigation still goes ahead.
	 */
	private void gotoDetail(Object object) {
		try {
			// 隐藏键盘
			((InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(((Activity) context)
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}

		// Nothing happens in code mode. The two special category values open SpecDetailActivity,
		// which also receives the entry's url, and every other category opens SaleDetailAct. Both
		// paths record the same analytics event and pass categoryType along.
		if (!categoryType.equals(CodeConst.category_type_code)) {
			if (!((Entry) object).category.equals("55haitao") && !((Entry) object).category.equals("wala_al")) {
				MobclickAgent.onEvent(context, UmengConst.ID_click_discount_listview_item);

				Intent intent = new Intent(context, SaleDetailAct.class);

				intent.putExtra(SaleDetailAct.Intent_Key_itemid,
						((Entry) object).itemid);
				intent.putExtra(SaleDetailAct.Intent_Key_type,
						((Entry) object).type);
				intent.putExtra(SaleDetailAct.Intent_Key_price,
						((Entry) object).price);
				intent.putExtra(SaleDetailAct.Intent_Key_category,
						((Entry) object).category);

				intent.putExtra(CodeConst.category_type, categoryType);

				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			}else {
				MobclickAgent.onEvent(context, UmengConst.ID_click_discount_listview_item);

				Intent intent = new Intent(context, SpecDetailActivity.class);

				intent.putExtra(SpecDetailActivity.Intent_Key_itemid,
						((Entry) object).itemid);
				intent.putExtra(SpecDetailActivity.Intent_Key_type,
						((Entry) object).type);
				intent.putExtra(SpecDetailActivity.Intent_Key_price,
						((Entry) object).price);
				intent.putExtra(SpecDetailActivity.Intent_Key_category,
						((Entry) object).category);
				intent.putExtra(SpecDetailActivity.Intent_go_url,
						((Entry) object).url);

				intent.putExtra(CodeConst.category_type, categoryType);

				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_right_in, R.anim.push_left_out);
			}

		}

	}

	/**
	 * Returns the live list, so a caller's changes appear after notifyDataSetChanged.
	 */
	public ArrayList<Object> getEntrys() {
		return entrys;
	}

	/**
	 * Changes only the footer's visibility, and does nothing before the footer exists. getCount
	 * keeps using the containMore given to the constructor, so the row count does not change.
	 */
	public void setContainMore(boolean containMore) {
		if (more != null) {
			if (containMore) {
				more.setVisibility(View.VISIBLE);
			} else {
				more.setVisibility(View.GONE);
			}
		}
	}

}
