/*
 * Shows the user's favourites two to a row: row n pairs datas entries 2n and 2n+1, and position 0
 * also shows the list title. Each filled half loads its image through Volley's NetworkImageView
 * and opens SaleDetailAct when its image or title is tapped. Tapping a half's like area removes
 * that entry from datas, which is the caller's own list, then redraws and sends an unlike request
 * on a new thread. The context must be an Activity, since the click handlers cast it to run the
 * page transition.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvilio.mmutils.HttpUtil;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.BitmapCache;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.bean.FavoriteBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class FavoriteAdapter extends BaseAdapter {

	/**
	 * Called from the left-half unlike handler once datas has become empty.
	 */
	public interface EmptySizeListener {
		public void isEmpty();
	}

	private List<FavoriteBean> datas = new ArrayList<FavoriteBean>();
	private Context context;
	private EmptySizeListener emptySizeListener;

	public FavoriteAdapter( Context context,List<FavoriteBean> datas) {
		this.context = context;
		// Keeps the caller's list object itself, so removals made by the unlike handlers change
		// that list too.
		this.datas = datas;
	}

	public void setEmptySizeListener(EmptySizeListener emptySizeListener) {
		this.emptySizeListener = emptySizeListener;
	}

	@Override
	public int getCount() {
		// Half the entries, rounded up: 4 favourites give 2 rows, while 5 give 3 with the last row
		// holding only a left item.
		return datas.size()%2 == 0?datas.size()/2:datas.size()/2+1;
	}

	@Override
	public Object getItem(int position) {
		// Each row holds two entries, so no single item or id stands for a position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_mode_favorite, null);
			
			holder.container = convertView.findViewById(R.id.container);
			holder.my_fav_title = (TextView) convertView.findViewById(R.id.my_fav_title);
			
			holder.container_1 = convertView.findViewById(R.id.container_1);
			holder.container_2 = convertView.findViewById(R.id.container_2);
			
			// 左边图片
			holder.list_item_img_1 = (NetworkImageView) convertView
					.findViewById(R.id.list_item_img_1);
			// 右边图片
			holder.list_item_img_2 = (NetworkImageView) convertView
					.findViewById(R.id.list_item_img_2);
			// 左边标题
			holder.list_item_1_title = (MyTextView) convertView.findViewById(R.id.list_item_1_title);
			// 右边标题
			holder.list_item_2_title = (MyTextView) convertView.findViewById(R.id.list_item_2_title);
			// 左边喜欢布局
			holder.like_layout_1 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_like_layout_1);
			// 喜欢图片
			holder.like_lv_1 = (ImageView) convertView
					.findViewById(R.id.list_item_like_1);
			// 喜欢数量
			holder.like_tv_1 = (TextView) convertView
					.findViewById(R.id.list_item_like_tv_1);
			// 评论布局
			holder.comment_layout_1 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_comment_layout_1);
			// 评论图片
			holder.comment_lv_1 = (ImageView) convertView
					.findViewById(R.id.list_item_comment_1);
			// 评论数量
			holder.comment_tv_1 = (TextView) convertView
					.findViewById(R.id.list_item_comment_tv_1);

			holder.like_layout_2 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_like_layout_2);
			holder.like_lv_2 = (ImageView) convertView
					.findViewById(R.id.list_item_like_2);
			holder.like_tv_2 = (TextView) convertView
					.findViewById(R.id.list_item_like_tv_2);
			holder.comment_layout_2 = (RelativeLayout) convertView
					.findViewById(R.id.list_item_comment_layout_2);
			holder.comment_lv_2 = (ImageView) convertView
					.findViewById(R.id.list_item_comment_2);
			holder.comment_tv_2 = (TextView) convertView
					.findViewById(R.id.list_item_comment_tv_2);
			convertView.setTag(holder);
			// Resized once when the row is inflated; recycled rows keep those sizes.
			LayoutUtils.doResize(context, (ViewGroup) holder.container);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		
		FavoriteBean bean1 = null;
		FavoriteBean bean2 = null;
		
		// Only the first row shows the title, and recycled rows must hide it again.
		if(position == 0){
			holder.my_fav_title.setVisibility(View.VISIBLE);
		}else{
			holder.my_fav_title.setVisibility(View.GONE);
		}
		
		// With 5 entries, row 1 takes entries 2 and 3 since 3 < 5, and row 2 takes only entry 4
		// since 5 == 5. A row past the data, possible right after a removal, gets neither entry,
		// and both halves turn invisible.
		if( position*2 + 1 < datas.size() ){
			bean1 = datas.get(position*2);
			bean2 = datas.get(position*2 + 1);
		}else if( position*2 + 1 == datas.size() ){
			bean1 = datas.get(position*2);
			bean2 = null;
		}
		
		
		if(bean1 != null){
			holder.container_1.setVisibility(View.VISIBLE);
			holder.list_item_1_title.setText(bean1.title);
			// A title equal to this marker keeps the left slot's space but hides its content.
			if(bean1.title.equals("不显示")){
				holder.container_1.setVisibility(View.INVISIBLE);
			}
			// Image and listeners are bound only when an image URL exists. Otherwise the else
			// branch clears them, so a recycled row does not open or unlike the entry it showed
			// before.
			if(bean1.l_image != null && !bean1.l_image.isEmpty()){
				final ImageLoader imageLoader = new ImageLoader(
						MyApp.getRequestQueue(), new BitmapCache());
				holder.list_item_img_1
						.setDefaultImageResId(R.drawable.discount_list_img_def);
				holder.list_item_img_1
						.setErrorImageResId(R.drawable.discount_list_img_def);
				holder.list_item_img_1.setImageUrl(bean1.l_image, imageLoader);
				final FavoriteBean finalBean1 = bean1;
				holder.list_item_img_1.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the detail page for this entry, passing asin as the item id, host
						// as the type, "-1" as the price and the discount category.
						Intent intent = new Intent(context, SaleDetailAct.class);
						intent.putExtra(SaleDetailAct.Intent_Key_itemid, finalBean1.asin);
						intent.putExtra(SaleDetailAct.Intent_Key_type, finalBean1.host);
						intent.putExtra(SaleDetailAct.Intent_Key_price, "-1");
						intent.putExtra(CodeConst.category_type, CodeConst.category_type_discount);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				});
				
				holder.list_item_1_title.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SaleDetailAct.class);
						intent.putExtra(SaleDetailAct.Intent_Key_itemid, finalBean1.asin);
						intent.putExtra(SaleDetailAct.Intent_Key_type, finalBean1.host);
						intent.putExtra(SaleDetailAct.Intent_Key_price, "-1");
						intent.putExtra(CodeConst.category_type, CodeConst.category_type_discount);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				});
				
				holder.like_layout_1.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position*2 is the left entry's index at bind time. The removal shifts
						// every later entry down by one, so the rows re-pair after
						// notifyDataSetChanged. The local list changes before the server call,
						// which runs off the main thread and whose result is not read.
						datas.remove(position*2);
						notifyDataSetChanged();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								HttpUtil.request(CodeConst
										.unlikeGoods(finalBean1.asin,
												finalBean1.host,
												MainActivity.user.uid));
							}
						}).start();
						// Checked right after the local removal, so the listener fires as soon as
						// the last favourite is gone, without waiting for the request.
						if (datas.size()==0&&emptySizeListener!=null) {
							emptySizeListener.isEmpty();
						}
					}
				});
			} else {
				holder.list_item_img_1.setImageUrl(null, null);
				holder.list_item_img_1.setOnClickListener(null);
				holder.list_item_1_title.setOnClickListener(null);
				holder.like_layout_1.setOnClickListener(null);
			}
			
		}else{
			holder.container_1.setVisibility(View.INVISIBLE);
		}
		
		// The right half needs a non-empty image URL to show at all; otherwise it is made
		// invisible.
		if(bean2 != null && bean2.l_image.isEmpty() != true){
			holder.container_2.setVisibility(View.VISIBLE);
			holder.list_item_2_title.setText(bean2.title);
			if(bean2.l_image != null){
				final ImageLoader imageLoader = new ImageLoader(
						MyApp.getRequestQueue(), new BitmapCache());
				holder.list_item_img_2
						.setDefaultImageResId(R.drawable.discount_list_img_def);
				holder.list_item_img_2
						.setErrorImageResId(R.drawable.discount_list_img_def);
				holder.list_item_img_2.setImageUrl(bean2.l_image, imageLoader);
				
				final FavoriteBean finalBean2 = bean2;
				holder.list_item_img_2.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SaleDetailAct.class);
						intent.putExtra(SaleDetailAct.Intent_Key_itemid, finalBean2.asin);
						intent.putExtra(SaleDetailAct.Intent_Key_type, finalBean2.host);
						intent.putExtra(SaleDetailAct.Intent_Key_price, "-1");
						intent.putExtra(CodeConst.category_type, CodeConst.category_type_discount);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				});
				
				holder.list_item_2_title.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SaleDetailAct.class);
						intent.putExtra(SaleDetailAct.Intent_Key_itemid, finalBean2.asin);
						intent.putExtra(SaleDetailAct.Intent_Key_type, finalBean2.host);
						intent.putExtra(SaleDetailAct.Intent_Key_price, "-1");
						intent.putExtra(CodeConst.category_type, CodeConst.category_type_discount);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				});
				
				holder.like_layout_2.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Works like the left unlike handler, for index position*2+1, but without
						// the empty-list notice.
						datas.remove(position*2+1);
						notifyDataSetChanged();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								HttpUtil.request(CodeConst
										.unlikeGoods(finalBean2.asin,
												finalBean2.host,
												MainActivity.user.uid));
							}
						}).start();
					}
				});
			}
		}else{
			holder.container_2.setVisibility(View.INVISIBLE);
		}		
		
		return convertView;
	}

	/**
	 * Views of one row, made once per inflated row and stored as its tag.
	 */
	class ViewHodler {
		View container;
		TextView my_fav_title;
		
		View container_1;
		View container_2;
		
		NetworkImageView list_item_img_1;
		MyTextView list_item_1_title;

		NetworkImageView list_item_img_2;
		MyTextView list_item_2_title;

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
	}

}
