/*
 * Feeds a ListView of courier choices. Each list entry is either an ExpressBean, drawn as a logo
 * and name row, or a String, drawn as a slim index strip. When expressType is "1" or "2", position
 * 0 becomes one cached tip row whose text depends on the type and whose click calls
 * Callback.onTypeChange. In that case getCount adds one and getItem shifts every index back by
 * one. Logos come from MyAsyncImageLoader: a bitmap returned at once is applied directly, and a
 * later one reaches its row through the ImageView tagged with the logo URL.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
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
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.view.MyTextView;

public class ExpressChooseListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<Object> list;

	private MyAsyncImageLoader myAsyncImageLoader;

	private ListView listview;

	/**
	 * Only "1" and "2" add the tip row; any other value, including null, shows the list as it is.
	 */
	private String expressType;

	/**
	 * Tip row for types "1" and "2". It is inflated once and handed back for every request of
	 * position 0, and it never gets a HolderView tag.
	 */
	private View expressTypeChangeView;
	
	Callback callback;

	public ExpressChooseListAdapter(Context context, ArrayList<Object> list, ListView listview, String type,Callback callback) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
		this.myAsyncImageLoader = new MyAsyncImageLoader();
		this.listview = listview;
		this.expressType = type;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// Types "1" and "2" reserve position 0 for the tip row, so 4 entries give a count of 5. A
		// null list gives 0 whatever the type.
		if (list != null) {
			if("1".equals(expressType)){
				return list.size()+1;
			}else if("2".equals(expressType)){
				return list.size()+1;
			}else{
				return list.size();
			}
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Undoes the tip-row offset: with type "1", position 3 returns list entry 2. getView
		// returns the tip row for position 0 before calling this.
		if("1".equals(expressType)||"2".equals(expressType)){
			return list.get(position-1);
		}else{
			return list.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(list!=null){
			if("1".equals(expressType)||"2".equals(expressType)){
				if(position==0){
					// Inflated without a parent, so the 88-unit container height is set here once
					// rather than taken from the layout.
					if(expressTypeChangeView == null){
						expressTypeChangeView = inflater.inflate(R.layout.express_choose_type_change_item, null);
						View container = expressTypeChangeView.findViewById(R.id.container);
						container.getLayoutParams().height = DensityUtil.tranSize(88);
					}
					MyTextView tip = (MyTextView) expressTypeChangeView.findViewById(R.id.tip);
					tip.setTextSize(DensityUtil.tranSize(30));
					if ("1".equals(expressType)) {
						expressTypeChangeView.setVisibility(View.VISIBLE);
						tip.setText(R.string.express_choose_oversea_tip1);
					} else if ("2".equals(expressType)) {
						expressTypeChangeView.setVisibility(View.VISIBLE);
						tip.setText(R.string.express_choose_oversea_tip2);
					}
					expressTypeChangeView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(callback!=null){
								callback.onTypeChange();
							}
						}
					});
					return expressTypeChangeView;
				}
			}
			
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = inflater.inflate(R.layout.express_choose_item, null);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (MyTextView) convertView.findViewById(R.id.name);
				holder.indexContainer = (RelativeLayout) convertView.findViewById(R.id.indexContainer);
				holder.index = (MyTextView) convertView.findViewById(R.id.index);
				resizeView(holder);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
				// The ListView can pass the untagged tip row back as convertView. A missing tag is
				// therefore treated like no view, and a fresh courier row is inflated.
				if(holder==null){
					holder = new HolderView();
					convertView = inflater.inflate(R.layout.express_choose_item, null);
					holder.container = (RelativeLayout) convertView.findViewById(R.id.container);
					holder.logo = (ImageView) convertView.findViewById(R.id.logo);
					holder.name = (MyTextView) convertView.findViewById(R.id.name);
					holder.indexContainer = (RelativeLayout) convertView.findViewById(R.id.indexContainer);
					holder.index = (MyTextView) convertView.findViewById(R.id.index);
					resizeView(holder);
					convertView.setTag(holder);
				}
			}
			Object obj = getItem(position);
			if(obj instanceof ExpressBean){
				holder.container.setVisibility(View.VISIBLE);
				holder.indexContainer.setVisibility(View.GONE);
				ExpressBean bean = (ExpressBean) obj;
				// The URL tag lets the load callback find this ImageView later. The default logo
				// is set first so a recycled row does not keep the previous courier's logo while
				// the new one loads.
				holder.logo.setTag(bean.logourl);
				holder.logo.setBackgroundResource(R.drawable.express_logo_default);
				// A non-null result means the bitmap was available at once and is applied now;
				// otherwise the callback in getImageBitmap applies it when it arrives.
				Bitmap bitmap = getImageBitmap(bean.logourl,bean.logourl);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Drawable d1 = new BitmapDrawable(bitmap);
					holder.logo.setBackgroundDrawable(d1);
				}
				holder.name.setText(bean.name);
			}else if(obj instanceof String){
				holder.container.setVisibility(View.GONE);
				holder.indexContainer.setVisibility(View.VISIBLE);
				holder.index.setText((String) obj);
			}
		}else{
			return null;
		}
		return convertView;
	}
	
	/**
	 * Applies the sizes of both row kinds to a newly inflated row, each design value passed
	 * through DensityUtil.tranSize: a 120-unit row with a 68 by 68 logo, and a 50-unit index
	 * strip.
	 */
	private void resizeView(HolderView holder){
		holder.container.getLayoutParams().height = DensityUtil.tranSize(120);
		RelativeLayout.LayoutParams logo_lp = (RelativeLayout.LayoutParams) holder.logo.getLayoutParams();
		logo_lp.width = DensityUtil.tranSize(68);
		logo_lp.height = DensityUtil.tranSize(68);
		logo_lp.leftMargin = DensityUtil.tranSize(20);
		logo_lp.rightMargin = DensityUtil.tranSize(30);
		holder.name.setTextSize(DensityUtil.tranSize(30));
		holder.indexContainer.getLayoutParams().height = DensityUtil.tranSize(50);
		holder.index.setTextSize(DensityUtil.tranSize(24));
		RelativeLayout.LayoutParams index_lp = (RelativeLayout.LayoutParams) holder.index.getLayoutParams();
		index_lp.leftMargin = DensityUtil.tranSize(20);
	}

	/**
	 * Both arguments carry the same URL here, and traceImgUrl is what the callback looks up. If
	 * the row has since been rebound to another logo, its tag no longer matches. findViewWithTag
	 * then returns null and the late bitmap is not applied to any row.
	 */
	Bitmap getImageBitmap(final String imageUrl, final String traceImgUrl) {
		return myAsyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				ImageView imageviewViewByTag = (ImageView) listview.findViewWithTag(traceImgUrl);
				if (imageviewViewByTag != null && imageBitmap != null && !imageBitmap.isRecycled()) {
					imageBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
					Drawable d1 = new BitmapDrawable(imageBitmap);
					imageviewViewByTag.setBackgroundDrawable(d1);
				}
			}
		});
	}

	static class HolderView {
		RelativeLayout container;
		ImageView logo;
		MyTextView name;
		RelativeLayout indexContainer;
		MyTextView index;
	}

	/**
	 * Told when the user taps the tip row at position 0.
	 */
	public interface Callback{
		void onTypeChange();
	}
}
