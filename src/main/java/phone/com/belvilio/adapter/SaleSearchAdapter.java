/*
 * Drives a list whose row 0 is a recent-search panel with up to five saved keywords, and whose
 * other rows each show three categories from beans. getCount adds that header row to the number of
 * category rows, which is beans.size()/3 rounded up. getView picks the layout by position and maps
 * row p to beans indices 3(p-1) to 3(p-1)+2. Tapping a keyword or a category starts a result
 * activity, passing the keyword or the ProductCate as an intent extra. Category images come from
 * MyAsyncImageLoader, and each late result is matched to its ImageView by finding the image URL as
 * a view tag inside viewGroup.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import phone.com.belvilio.act.SaleSearchResultAct;
import phone.com.belvilio.act.SaleSearchResultCateAct;
import phone.com.belvilio.bean.ProductCate;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class SaleSearchAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context context;

	private ViewGroup viewGroup;
	ArrayList<ProductCate> beans;
	SimpleDateFormat dateformat;
	/**
	 * Filled in the constructor with the display metrics, and width takes its widthPixels value.
	 */
	DisplayMetrics metric;
	private int width;
	/**
	 * Image loader shared by every category cell this adapter binds.
	 */
	private MyAsyncImageLoader asyncImageLoader; // 异步图片
	private Handler handler;

	public SaleSearchAdapter(Context context, ArrayList<ProductCate> beans,
			Handler handler, ViewGroup viewGroup) {
		// With a null context every field stays null or zero.
		if (context != null) {
			this.context = context;
			this.beans = beans;
			this.viewGroup = viewGroup;
			this.inflater = LayoutInflater.from(context);
			asyncImageLoader = new MyAsyncImageLoader();
			metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			width = metric.widthPixels;
			this.handler = handler;
		}
	}

	@Override
	public int getCount() {
		int count = 1;
		if (beans != null && !beans.isEmpty()) {
			// Adds the ceiling of size/3 by testing whether the float quotient exceeds the int
			// quotient: 7 beans give 2 + (2.33 > 2 ? 1 : 0) = 3 rows, so count is 4, and 6 beans
			// give 2 rows, so count is 3. A null or empty list leaves only the header row, count
			// 1.
			count += (beans.size() / 3) + ((beans.size() / 3f) > (beans.size() / 3) ? 1 : 0);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows hold either the history panel or three categories, so no single item backs a
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Views of the header row: five keyword slots, each with its own divider line, and the clear
	 * button.
	 */
	static class HolderView {
		// 搜索view container
		View sale_search_item_container;
		View search_history_container;
		MyTextView search_history_0;
		View search_history_0_line;
		MyTextView search_history_1;
		View search_history_1_line;
		MyTextView search_history_2;
		View search_history_2_line;
		MyTextView search_history_3;
		View search_history_3_line;
		MyTextView search_history_4;
		View search_history_4_line;
		View search_history_clean;
	}

	private void setupSubviews(View convertView, final HolderView holder) {
		holder.sale_search_item_container = convertView
				.findViewById(R.id.sale_search_item_container);

		holder.search_history_container = convertView
				.findViewById(R.id.search_history_container);
		holder.search_history_0 = (MyTextView) convertView
				.findViewById(R.id.search_history_0);
		holder.search_history_1 = (MyTextView) convertView
				.findViewById(R.id.search_history_1);
		holder.search_history_2 = (MyTextView) convertView
				.findViewById(R.id.search_history_2);
		holder.search_history_3 = (MyTextView) convertView
				.findViewById(R.id.search_history_3);
		holder.search_history_4 = (MyTextView) convertView
				.findViewById(R.id.search_history_4);
		holder.search_history_0_line = convertView
				.findViewById(R.id.search_history_0_line);
		holder.search_history_1_line = convertView
				.findViewById(R.id.search_history_1_line);
		holder.search_history_2_line = convertView
				.findViewById(R.id.search_history_2_line);
		holder.search_history_3_line = convertView
				.findViewById(R.id.search_history_3_line);
		holder.search_history_4_line = convertView
				.findViewById(R.id.search_history_4_line);
		holder.search_history_clean = convertView
				.findViewById(R.id.search_history_clean);

		// Each listener reads the slot's text when it is clicked, so it opens whatever keyword
		// getView last wrote into that slot.
		holder.search_history_0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearchKeywordsAct("" + holder.search_history_0.getText());
			}
		});
		holder.search_history_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearchKeywordsAct("" + holder.search_history_1.getText());
			}
		});
		holder.search_history_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearchKeywordsAct("" + holder.search_history_2.getText());
			}
		});
		holder.search_history_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearchKeywordsAct("" + holder.search_history_3.getText());
			}
		});
		holder.search_history_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearchKeywordsAct("" + holder.search_history_4.getText());
			}
		});

		// - resize
		LayoutUtils.doResize(context, (ViewGroup) holder.sale_search_item_container);
	}
	
	/**
	 * Opens keyword results; overridePendingTransition is called right after startActivity so that
	 * the slide animation applies to this transition.
	 */
	private void gotoSearchKeywordsAct(String keywords) {
    	Intent intent = new Intent(context, SaleSearchResultAct.class);
    	intent.putExtra(SaleSearchResultAct.IntentKey_keywords, keywords);
    	context.startActivity(intent);
    	((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
	
	/**
	 * Sends the whole category under SaleSearchResultAct's cate key; putExtra accepts it only as a
	 * Serializable or Parcelable value.
	 */
	private void gotoSearchCategory_0Act(ProductCate cate) {
    	Intent intent = new Intent(context, SaleSearchResultCateAct.class);
    	intent.putExtra(SaleSearchResultAct.IntentKey_cate, cate);
    	context.startActivity(intent);
    	((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	//item view
	static class HolderViewItem {
		/**
		 * The three cells of one category row, filled left to right.
		 */
		View sale_search_cate_ll_container;
		View item_left;
		View item_middle;
		View item_right;
	}
	/**
	 * Looks up the three cells and resizes the row once, when the row view is first inflated.
	 */
	private void setupSubviewsItem(View convertView, final HolderViewItem holderItem) {
		holderItem.sale_search_cate_ll_container = convertView
				.findViewById(R.id.sale_search_cate_ll_container);
		holderItem.item_left = convertView
				.findViewById(R.id.item_left);
		holderItem.item_middle = convertView
				.findViewById(R.id.item_middle);
		holderItem.item_right = convertView
				.findViewById(R.id.item_right);
		
		// - resize
		LayoutUtils.doResize(context, (ViewGroup) holderItem.sale_search_cate_ll_container);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The header is inflated fresh on every call and gets no tag. If it is later handed back
		// as convertView for a category row, getTag returns null and the branch at the else-path
		// inflates a proper category row.
		if (position == 0) {
			HolderView holder = new HolderView();
			convertView = inflater.inflate(R.layout.sale_search_item, null);
			setupSubviews(convertView, holder);

			//最近搜索
			ArrayList<String> keywords = AppUtils.getSaleSearchHistory();
			// All ten slot and line views are hidden first so that only the used slots show. For
			// example, 3 keywords show slots 0 to 2 and leave 3 and 4 hidden. Keywords past the
			// fifth are not shown.
			if (keywords != null && !keywords.isEmpty()) {
				holder.search_history_container.setVisibility(View.VISIBLE);
				holder.search_history_0.setVisibility(View.GONE);
				holder.search_history_1.setVisibility(View.GONE);
				holder.search_history_2.setVisibility(View.GONE);
				holder.search_history_3.setVisibility(View.GONE);
				holder.search_history_4.setVisibility(View.GONE);
				holder.search_history_0_line.setVisibility(View.GONE);
				holder.search_history_1_line.setVisibility(View.GONE);
				holder.search_history_2_line.setVisibility(View.GONE);
				holder.search_history_3_line.setVisibility(View.GONE);
				holder.search_history_4_line.setVisibility(View.GONE);

				if (keywords.size() > 0) {
					holder.search_history_0.setText(keywords.get(0));
                    holder.search_history_0.setVisibility(View.VISIBLE);
					holder.search_history_0_line.setVisibility(View.VISIBLE);
				}
				if (keywords.size() > 1) {
					holder.search_history_1.setText(keywords.get(1));
                    holder.search_history_1.setVisibility(View.VISIBLE);
					holder.search_history_1_line.setVisibility(View.VISIBLE);
				}
				if (keywords.size() > 2) {
					holder.search_history_2.setText(keywords.get(2));
                    holder.search_history_2.setVisibility(View.VISIBLE);
					holder.search_history_2_line.setVisibility(View.VISIBLE);
				}
				if (keywords.size() > 3) {
					holder.search_history_3.setText(keywords.get(3));
                    holder.search_history_3.setVisibility(View.VISIBLE);
					holder.search_history_3_line.setVisibility(View.VISIBLE);
				}
				if (keywords.size() > 4) {
					holder.search_history_4.setText(keywords.get(4));
                    holder.search_history_4.setVisibility(View.VISIBLE);
					holder.search_history_4_line.setVisibility(View.VISIBLE);
				}

				holder.search_history_clean.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// After the stored history is cleared, notifyDataSetChanged makes getView
						// rebuild row 0; with no history left, the container is then hidden.
						AppUtils.cleanSaleSearchHistory();
						notifyDataSetChanged();
					}
				});
			} else {
				holder.search_history_container.setVisibility(View.GONE);
			}
		} else {
			HolderViewItem holderItem = null;
			// Category rows are recycled through the tag holder, which the header row never has.
			if (convertView == null) {
				holderItem = new HolderViewItem();
				convertView = inflater.inflate(R.layout.sale_search_cate_ll, null);
				setupSubviewsItem(convertView, holderItem);
				convertView.setTag(holderItem);// 为View添加一个标签对象
			} else {
				holderItem = (HolderViewItem) convertView.getTag();
				if (holderItem == null) {
					holderItem = new HolderViewItem();
					convertView = inflater.inflate(R.layout.sale_search_cate_ll, null);
					setupSubviewsItem(convertView, holderItem);
					convertView.setTag(holderItem);// 为View添加一个标签对象
				}
			}
			// A recycled row may still show cells from its last binding, so all three are hidden;
			// setupItem shows only the cells that get a bean.
			holderItem.item_left.setVisibility(View.GONE);
			holderItem.item_middle.setVisibility(View.GONE);
			holderItem.item_right.setVisibility(View.GONE);
			// Index of this row's first bean. With 7 beans, position 3 gives 6, so only the left
			// cell shows, with beans.get(6).
			int addCounts = 3 * (position - 1);
			if (addCounts < beans.size()) {
				setupItem((ViewGroup)holderItem.item_left, beans
						.get(addCounts));
			}
			if (addCounts + 1 < beans.size()) {
				setupItem((ViewGroup)holderItem.item_middle, beans
						.get(addCounts + 1));
			}
			if (addCounts + 2 < beans.size()) {
				setupItem((ViewGroup)holderItem.item_right, beans
						.get(addCounts + 2));
			}
		}
		return convertView;
	}

	private void setupItem(ViewGroup itemViewGroup, final ProductCate cate) {
		// Each cell must contain a ViewGroup with id sale_cate_item_views whose child 0 is the
		// ImageView and child 1 the MyTextView.
		final ImageView img = (ImageView) ((ViewGroup) itemViewGroup.findViewById(R.id.sale_cate_item_views)).getChildAt(0);
		final MyTextView tv = (MyTextView) ((ViewGroup) itemViewGroup.findViewById(R.id.sale_cate_item_views)).getChildAt(1);
		// The image stays invisible until a bitmap is set, and stays so for a category without an
		// image URL.
		img.setVisibility(View.INVISIBLE);
		if (cate.cate_img != null && !"".equals(cate.cate_img)) {
			img.setScaleType(ScaleType.FIT_CENTER);
			// The URL tag lets the loader callback find this ImageView through
			// viewGroup.findViewWithTag. If the cell has been rebound to another URL by then, the
			// lookup misses it and the bitmap is not applied.
			img.setTag(cate.cate_img);
			Bitmap bmp = null;
			bmp = asyncImageLoader.loadBitmap(
					cate.cate_img,
					new MyAsyncImageLoader.MyImageCallback() {
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView img = (ImageView) viewGroup
									.findViewWithTag(imageUrl);
							if (img != null && imageBitmap != null && !imageBitmap.isRecycled()) {
								img.setImageBitmap(imageBitmap);
								img.setVisibility(View.VISIBLE);
							}
						}
					});
			// A usable bitmap returned right away is shown at once; otherwise the image appears
			// only when the callback fires.
			if (bmp != null && !bmp.isRecycled()) {
				img.setImageBitmap(bmp);
				img.setVisibility(View.VISIBLE);
			}
		}
		tv.setText(cate.wl_category_0);
		
		// The listener is replaced on every bind, so a recycled cell opens the category it shows
		// now.
		itemViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearchCategory_0Act(cate);
			}
		});
		
		itemViewGroup.setVisibility(View.VISIBLE);
	}

}
