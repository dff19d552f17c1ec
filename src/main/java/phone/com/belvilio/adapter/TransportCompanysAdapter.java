/*
 * Binds a mixed list for a ListView: ExpressBean entries become company rows and String entries
 * become section headers, both drawn from one recycled row layout. Each row view is inflated once,
 * sized by resizeView and cached in a HolderView tag, so later binds only refresh its content.
 * Each company logo is tagged with its URL and fetched through the shared MyAsyncImageLoader, and
 * a bitmap that arrives later is applied only to the ImageView in the list that still carries that
 * URL tag. Tapping a company row opens ExpressDetailAct with the bean as the "data" extra.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.act.ExpressDetailAct;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.view.MyTextView;

public class TransportCompanysAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Mixed items in display order: ExpressBean company rows and String header labels.
	 */
	private ArrayList<Object> list;
	private MyAsyncImageLoader myAsyncImageLoader;
	/**
	 * Used only to find a logo ImageView by its URL tag when an async image load finishes.
	 */
	private ListView listview;

	public TransportCompanysAdapter(Context context, ArrayList<Object> list, MyAsyncImageLoader myAsyncImageLoader, ListView listview) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.list = list;
		this.myAsyncImageLoader = myAsyncImageLoader;
		this.listview = listview;
	}

	/**
	 * A null list and an empty list both count as zero rows.
	 */
	public int getCount() {
		int count = 0;
		if (list != null && !list.isEmpty()) {
			count = list.size();
		}
		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public void setList(ArrayList<Object> list) {
		this.list = list;
	}

	/**
	 * Returns null when the list is null or empty. Otherwise it reuses convertView's holder or
	 * inflates and sizes a new row. Every row holds both the company part and the header part, so
	 * each bind sets the visibility of both to match the item type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (list != null && !list.isEmpty()) {
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.transport_company_item, null);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (MyTextView) convertView.findViewById(R.id.name);
				holder.country = (MyTextView) convertView.findViewById(R.id.country);
				holder.quickAdd = (MyTextView) convertView.findViewById(R.id.quickAdd);

				holder.indexContainer = (RelativeLayout) convertView.findViewById(R.id.indexContainer);
				holder.index = (MyTextView) convertView.findViewById(R.id.index);

				// Sizing runs only when a row is inflated; recycled rows keep these layout params.
				resizeView(holder);

				convertView.setTag(holder);
			}
			else {
				holder = (HolderView) convertView.getTag();
			}

			Object bean = list.get(position);
			if (bean instanceof ExpressBean) {
				holder.container.setVisibility(View.VISIBLE);
				holder.indexContainer.setVisibility(View.GONE);
				final ExpressBean expressBean = (ExpressBean) bean;

				// The tag lets the async callback find this exact ImageView. Once the row is
				// recycled for another company the tag changes, so a late image for the old URL is
				// not applied here.
				holder.logo.setTag(expressBean.logourl);
				// Reset to the placeholder first so a recycled row does not keep showing the
				// previous company's logo while the new one loads.
				holder.logo.setBackgroundResource(R.drawable.logo_default);
				// A non-null, unrecycled result is shown at once; otherwise the placeholder stays
				// until the callback in getImageBitmap sets the image.
				Bitmap imageBitmap = getImageBitmap(expressBean.logourl, expressBean.logourl);
				if (imageBitmap != null && !imageBitmap.isRecycled()) {
					imageBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Drawable d1 = new BitmapDrawable(imageBitmap);
					holder.logo.setBackgroundDrawable(d1);
				}
				holder.name.setText(expressBean.name);

				// Builds a comma-joined label from the jp, eu, am and au flags, in that order, and
				// a flag counts only when it equals "true". mark records whether a label is
				// already present, so a comma goes between labels but not before the first. For
				// example, jp and au both true give two labels with one comma, and no true flags
				// give an empty string.
				String country = "";
				boolean mark = false;

				if ("true".equals(expressBean.jp)) {
					country += "日本";
					mark = true;
				}

				if ("true".equals(expressBean.eu)) {
					if (mark) {
						country += ",";
					}
					country += "欧洲";
					mark = true;
				}

				if ("true".equals(expressBean.am)) {
					if (mark) {
						country += ",";
					}
					country += "美国";
					mark = true;
				}

				if ("true".equals(expressBean.au)) {
					if (mark) {
						country += ",";
					}
					country += "澳洲";
				}

				holder.country.setText(country);

				// quickadd is compared with the string "1", unlike the "true" region flags.
				if ("1".equals(expressBean.quickadd)) {
					holder.quickAdd.setVisibility(View.VISIBLE);
				}
				else {
					holder.quickAdd.setVisibility(View.GONE);
				}

				// A new listener is set on every bind so a click opens the bean captured for this
				// position, not the one the recycled row showed before.
				holder.container.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						MobclickAgent.onEvent(context, UmengConst.ID_click_web_tran_listview_item);
						Intent intent = new Intent(context, ExpressDetailAct.class);
						intent.putExtra("data", expressBean);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				});
			}
			else if (bean instanceof String) {
				// Header item: hide the company part and show the index text.
				holder.container.setVisibility(View.GONE);
				holder.indexContainer.setVisibility(View.VISIBLE);
				holder.index.setText((String) bean);
			}
			view = convertView;
		}
		return view;
	}

	static class HolderView {
		RelativeLayout container;
		ImageView logo;
		MyTextView name;
		MyTextView country;
		MyTextView quickAdd;

		RelativeLayout indexContainer;
		MyTextView index;

	}

	/**
	 * Scales fixed design sizes through DensityUtil.tranSize for heights, widths, margins and text
	 * sizes of both row parts. The logo, country, quickAdd and index views must sit in
	 * RelativeLayouts, since their params are cast to RelativeLayout.LayoutParams.
	 */
	private void resizeView(HolderView holder) {
		holder.container.getLayoutParams().height = DensityUtil.tranSize(120);
		RelativeLayout.LayoutParams logo_lp = (RelativeLayout.LayoutParams) holder.logo.getLayoutParams();
		logo_lp.width = DensityUtil.tranSize(68);
		logo_lp.height = DensityUtil.tranSize(68);
		logo_lp.leftMargin = DensityUtil.tranSize(20);
		logo_lp.rightMargin = DensityUtil.tranSize(30);

		holder.name.setTextSize(DensityUtil.tranSize(30));
		holder.country.setTextSize(DensityUtil.tranSize(22));
		RelativeLayout.LayoutParams country_lp = (RelativeLayout.LayoutParams) holder.country.getLayoutParams();
		country_lp.topMargin = DensityUtil.tranSize(20);

		holder.quickAdd.setTextSize(DensityUtil.tranSize(22));
		RelativeLayout.LayoutParams quickAdd_lp = (RelativeLayout.LayoutParams) holder.quickAdd.getLayoutParams();
		quickAdd_lp.height = DensityUtil.tranSize(60);
		quickAdd_lp.width = DensityUtil.tranSize(160);
		quickAdd_lp.rightMargin = DensityUtil.tranSize(20);

		holder.indexContainer.getLayoutParams().height = DensityUtil.tranSize(50);;
		holder.index.setTextSize(DensityUtil.tranSize(24));
		RelativeLayout.LayoutParams index_lp = (RelativeLayout.LayoutParams) holder.index.getLayoutParams();
		index_lp.leftMargin = DensityUtil.tranSize(20);
	}

	/**
	 * getView passes the logo URL as both arguments: imageUrl is what gets loaded and tag is what
	 * the callback searches for in listview. The callback draws only if a view with that tag is
	 * still present and the bitmap is non-null and not recycled.
	 */
	Bitmap getImageBitmap(String imageUrl, final String tag) {
		return myAsyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageView = (ImageView) listview.findViewWithTag(tag);
				if (imageView != null && imageBitmap != null && !imageBitmap.isRecycled()) {
					imageBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Drawable d1 = new BitmapDrawable(imageBitmap);
					imageView.setBackgroundDrawable(d1);
				}
			}
		});
	}
}
