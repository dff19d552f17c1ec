/*
 * Drives a two-page pager inside a price dialog. Page 0 shows a price breakdown from a
 * SaleHrefBean: the converted price, the original price with its currency, the transfer cost, the
 * weight and the seller info. Page 1 shows a price-history chart through SaleDetailAct.loadCurve.
 * Each page's views are stored in fields when the page is built. initData1 and initData2 fill
 * those views and return early while a page is not yet built, so setSaleHrefBean can supply data
 * before or after the pages exist.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.math.BigDecimal;
import java.net.URLEncoder;

import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.bean.SaleHrefBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class SaleHrefPriceDialogPagerAdapter extends PagerAdapter {
	Context context;
	String itemid = "";
	private SaleHrefBean saleHrefBean;
	LayoutInflater inflater;
	MyAsyncImageLoader asyncImageLoader;

	private ViewGroup viewGroup;

	/**
	 * These view fields are null until instantiateItem builds the page they belong to.
	 */
	private MyTextView discount_price_value;
	private MyTextView single_price_value;
	private MyTextView youfei_value;
	private MyTextView zhuanyunfei_value;
	private MyTextView zhongliang_value;
	private MyTextView sale_href_price_dialog_seller_info;
	private View history_price_ll;
	private RelativeLayout chart_rl;
	/**
	 * price and type are passed unchanged to loadCurve for the chart.
	 */
	private String price = "";
	private String type = "";

	public SaleHrefPriceDialogPagerAdapter(Context context, String itemid, SaleHrefBean saleHrefBean, String price,
			String type, ViewGroup viewGroup) {
		if (context == null) {
			return;
		}
		this.context = context;
		this.itemid = itemid;
		this.price = price;
		this.type = type;
		this.saleHrefBean = saleHrefBean;
		inflater = LayoutInflater.from(context);
		asyncImageLoader = new MyAsyncImageLoader();

		this.viewGroup = viewGroup;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public int getCount() {
		// Always exactly two pages.
		return 2;
	}

	/**
	 * Looks up the view tagged with the URL and loads its bitmap through MyAsyncImageLoader. A
	 * bitmap returned at once is applied right away; one that arrives later is applied in the
	 * callback. Either way, the density is set to 160 before the bitmap is used as the background.
	 * Exceptions are swallowed.
	 */
	public void setupPagerImg(final String imageUrl) {
		try {
			final ImageView img = (ImageView) viewGroup.findViewWithTag(imageUrl + "_detail_pager");

			Bitmap bmp = asyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if (img != null && imageBitmap != null && !imageBitmap.isRecycled()) {
						imageBitmap.setDensity(160);
						Drawable d = new BitmapDrawable(imageBitmap);
						img.setBackgroundDrawable(d);
					}
				}
			});

			if (img != null && bmp != null && !bmp.isRecycled()) {
				bmp.setDensity(160);
				Drawable d = new BitmapDrawable(bmp);
				img.setBackgroundDrawable(d);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Needs all six page-0 views; until page 0 is built this does nothing.
	 */
	private void initData1() {
		if (discount_price_value == null || single_price_value == null || youfei_value == null
				|| zhuanyunfei_value == null || zhongliang_value == null || sale_href_price_dialog_seller_info == null) {
			return;
		}
		if (saleHrefBean == null) {
			discount_price_value.setText(R.string.sale_href_price_dialog_data_null);
			single_price_value.setText(R.string.sale_href_price_dialog_data_null);
			youfei_value.setText(R.string.sale_href_price_dialog_data_null);
			zhuanyunfei_value.setText(R.string.sale_href_price_dialog_data_null);
			zhongliang_value.setText(R.string.sale_href_price_dialog_data_null);
			sale_href_price_dialog_seller_info.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(saleHrefBean.price) && !saleHrefBean.price.equals("0")) {
				float rate = 1.0f;
				// Any currency other than JPY, EUR or USD keeps rate 1.0 and leaves
				// single_price_value without a new value.
				if (saleHrefBean.currency.equals(CodeConst.currency_JPY)) {
					rate = AppUtils.getJPYRate();
					single_price_value.setText(saleHrefBean.price
							+ context.getString(R.string.discount_currency_JPY));
				} else if (saleHrefBean.currency.equals(CodeConst.currency_EUR)) {
					rate = AppUtils.getEURRate();
					single_price_value.setText(saleHrefBean.price
							+ context.getString(R.string.discount_currency_EUR));
				} else if (saleHrefBean.currency.equals(CodeConst.currency_USD)) {
					rate = AppUtils.getUSDRate();
					single_price_value.setText(saleHrefBean.price
							+ context.getString(R.string.discount_currency_USD));
				}
				// An empty trans_cost adds nothing. For example, price "100" at rate 6.5 plus
				// trans_cost "30" gives 680.
				float currentPrice = Float.valueOf(saleHrefBean.price) * rate + (TextUtils.isEmpty(saleHrefBean.trans_cost) ? 0 : Float.valueOf(saleHrefBean.trans_cost));
				// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so 680.5 shows as 681 and 680.4 as
				// 680.
				BigDecimal currentPriceString = new BigDecimal(currentPrice).setScale(0, 4);
				discount_price_value.setText(context.getString(R.string.sale_href_price_dialog_discount_price_value,
						currentPriceString));
			} else {
				discount_price_value.setText(R.string.sale_href_price_dialog_data_null);
				single_price_value.setText(R.string.sale_href_price_dialog_data_null);
			}

			// A weight of "0" counts as missing, as do a price and a transfer cost of "0".
			if (!TextUtils.isEmpty(saleHrefBean.weight) && !saleHrefBean.weight.equals("0")) {
				zhongliang_value.setText(saleHrefBean.weight + " LB");
			} else {
				zhongliang_value.setText(R.string.sale_href_price_dialog_data_null);
			}
			if (!TextUtils.isEmpty(saleHrefBean.trans_cost) && !saleHrefBean.trans_cost.equals("0")) {
				zhuanyunfei_value.setText(saleHrefBean.trans_cost + context.getString(R.string.discount_currency_DEFAULT));
			} else {
				zhuanyunfei_value.setText(R.string.sale_href_price_dialog_data_null);
			}
			// Seller info is hidden rather than shown empty.
			if (TextUtils.isEmpty(saleHrefBean.seller_info)) {
				sale_href_price_dialog_seller_info.setVisibility(View.GONE);
			} else {
				sale_href_price_dialog_seller_info.setVisibility(View.VISIBLE);
				sale_href_price_dialog_seller_info.setText(saleHrefBean.seller_info);
			}
		}
	}

	/**
	 * Needs page 1 to be built and a bean with a URL; chart_rl is set in the same branch as
	 * history_price_ll, so it is present whenever that view is.
	 */
	private void initData2() {
		if (history_price_ll == null) {
			return;
		}
		if (saleHrefBean == null) {
			return;
		}
		if (TextUtils.isEmpty(saleHrefBean.url)) {
			return;
		}
		// Old chart views are removed first, so a repeated call through setSaleHrefBean does not
		// stack charts.
		chart_rl.removeAllViews();
		final float height = 0.5466667f;
		// The bean's URL is URL-encoded with the single-argument URLEncoder.encode before it is
		// passed on.
		SaleDetailAct.loadCurve(context, itemid, price, type, URLEncoder.encode(saleHrefBean.url), history_price_ll,
				height);
	}

	@Override
	public Object instantiateItem(View collection, final int position) {

		View contentView = null;
		// Position 0 builds the price page; any other position builds the chart page.
		if (position == 0) {
			contentView = inflater.inflate(R.layout.sale_href_price_dialog_page1, null);
			discount_price_value = (MyTextView) contentView.findViewById(R.id.discount_price_value);
			single_price_value = (MyTextView) contentView.findViewById(R.id.single_price_value);
			youfei_value = (MyTextView) contentView.findViewById(R.id.youfei_value);
			zhuanyunfei_value = (MyTextView) contentView.findViewById(R.id.zhuanyunfei_value);
			zhongliang_value = (MyTextView) contentView.findViewById(R.id.zhongliang_value);
			sale_href_price_dialog_seller_info = (MyTextView) contentView
					.findViewById(R.id.sale_href_price_dialog_seller_info);
			// Filling the page right after its views are found shows data for a bean that was set
			// before the page existed.
			initData1();
		} else {
			contentView = inflater.inflate(R.layout.sale_href_price_dialog_page2, null);
			history_price_ll = contentView.findViewById(R.id.history_price_ll);
			chart_rl = (RelativeLayout) contentView.findViewById(R.id.chart_rl);
			initData2();
		}

		LayoutUtils.doResize(context, (ViewGroup) contentView);

		((ViewPager) collection).addView(contentView);

		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	/**
	 * @param saleHrefBean
	 *            the saleHrefBean to set
	 */
	public void setSaleHrefBean(SaleHrefBean saleHrefBean) {
		// Both fill methods return early for pages not yet built, so only existing pages are
		// refreshed.
		this.saleHrefBean = saleHrefBean;
		initData1();
		initData2();
	}

}
