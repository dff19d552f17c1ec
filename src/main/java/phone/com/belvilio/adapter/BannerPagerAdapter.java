/*
 * Shows banner entries as pages of a ViewPager that can be swiped far in either direction, and
 * opens a screen when a banner is tapped. The constructor sets the page count to a thousand times
 * the number of entries, and instantiateItem maps each page position back to an entry by modulo,
 * inflates its layout, loads the image through Volley and attaches a click handler. The handler
 * dispatches on the entry's operation code to gotoDetail, an external VIEW intent, fixed screens,
 * or search and detail screens built from JSON stored in the entry's link. The context must be an
 * Activity, since it is cast to one for screen metrics and page transitions.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.MyUtil.BitmapCache;
import phone.com.belvilio.MyUtil.SortModel;
import phone.com.belvilio.act.HistroyAct;
import phone.com.belvilio.act.InnerHrefAct;
import phone.com.belvilio.act.ParityAct;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.act.SaleSearchResultAct;
import phone.com.belvilio.act.TopAct;
import phone.com.belvilio.bean.BannerBean;
import phone.com.belvilio.bean.OnlineShopBean;
import phone.com.belvilio.bean.SecondProductBean;
import phone.com.belvilio.bean.ThirdProductBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.util.LayoutUtils;

public class BannerPagerAdapter extends PagerAdapter {


	Context context;

	ArrayList<BannerBean> entrys;
	LayoutInflater inflater;
	MyAsyncImageLoader asyncImageLoader;
	/**
	 * Number of entries, fixed at construction; instantiateItem divides positions by it, so it
	 * must stay above zero whenever pages are requested.
	 */
	public int count = 0;
	/**
	 * Page count reported to the ViewPager; setSize can replace it, but every position still maps
	 * into the original entries through count.
	 */
	public int size = 0;
	
	DisplayMetrics metric;
	private int width;
	private ViewGroup viewGroup;
	
	/**
	 * With a null context every field keeps its default, so getCount returns 0 and no page is ever
	 * built.
	 */
	public BannerPagerAdapter(Context context, ArrayList<BannerBean> entrys, ViewGroup viewGroup) {
		if(context != null){
			this.context = context;
			this.entrys = entrys;
			this.inflater = LayoutInflater.from(context);
			this.asyncImageLoader = new MyAsyncImageLoader();
			count = entrys.size();
			// a large page count lets the banner loop over the entries
			size = count * 1000;
			metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			width = metric.widthPixels; 
			this.viewGroup = viewGroup;
		}
	}

	/**
	 * Removes the view that instantiateItem returned, since that view is also the page's key
	 * object.
	 */
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public void finishUpdate(View container) {
	}

	public void setSize(int size) {
		this.size = size;
	}
	public int getCount() {
		return size;
	}

	public Object instantiateItem(ViewGroup collection, int position) {
		// Example: with 3 entries and a page count of 3000, position 1501 gives 1501 % 3 = 0, the
		// first entry.
		int pos = position % count;
		final BannerBean entry = entrys.get(pos);
		View contentView = inflater.inflate(R.layout.list_pager_item, null);
		final String imageUrl = entry.img;
		ImageView img_bg = (ImageView) contentView.findViewById(R.id.img_bg);
		// Appending the position gives each page's background view its own tag even when two pages
		// show the same entry.
		img_bg.setTag(imageUrl + "_bg" + position);
		img_bg.setVisibility(View.GONE);
		NetworkImageView img = (NetworkImageView)contentView.findViewById(R.id.img);
		img.setTag(imageUrl);
		img.setDefaultImageResId(R.drawable.banner_default);
		img.setVisibility(View.VISIBLE);
		// With no URL the view keeps the default banner image and no network request is made.
		if (imageUrl != null && !"".equals(imageUrl)) {
			ImageLoader imageLoader = new ImageLoader(MyApp.getRequestQueue(), new BitmapCache());
			img.setErrorImageResId(R.drawable.banner_default);
			img.setBackgroundColor(Color.TRANSPARENT);
			img.setImageUrl(imageUrl, imageLoader);
		}
		
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Operation codes not listed below make a tap do nothing.
				switch (entry.operation) {
				case -1:
					gotoDetail(entry);
					
					break;
				case 0:
					// linkType 0 hands the link to whatever app handles VIEW for that URI;
					// linkType 1 shows it in the app's own web screen; any other value does
					// nothing.
					if(entry.linkType == 0){
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri url = Uri.parse(entry.link);
						intent.setData(url);
						context.startActivity(intent);
					}else if(entry.linkType == 1){
						gotoDetail(entry);
					}
				
					break;
				case 1:
					Intent intent = new Intent(context, HistroyAct.class);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					
					break;
				case 2:
					Intent intent1 = new Intent(context, TopAct.class);
					context.startActivity(intent1);
					((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					
					break;
					
				case 3:
					Intent intent2 = new Intent(context, ParityAct.class);
					context.startActivity(intent2);
					((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					
					break;
					
				case 4:
					// the link holds the tags of a search result page
				    try {
				    	JSONObject jsonObject = new JSONObject(entry.link);
						// Each tag stays -1 when its string is empty, so -1 means "not given" in
						// the branches below.
						int int_tag1 = -1;
						int in_tag2 = -1;
						int in_tag3 = -1;
						int in_tag4 = -1;
						// getString throws JSONException for a missing key, so every key must
						// exist, even if empty; otherwise the catch below runs and no screen
						// opens.
						String tag_1 = jsonObject.getString("tag_1");
						if (!TextUtils.isEmpty(tag_1)) {
							int_tag1 = Integer.parseInt(tag_1);
						}
						String tag_2 = jsonObject.getString("tag_2");
						if (!TextUtils.isEmpty(tag_2)) {
							in_tag2 = Integer.parseInt(tag_2);
						}
						String tag_3 = jsonObject.getString("tag_3");
						if (!TextUtils.isEmpty(tag_3)) {
							in_tag3 = Integer.parseInt(tag_3);
						}
						String tag_4 = jsonObject.getString("tag_4");
						if (!TextUtils.isEmpty(tag_4)) {
							in_tag4 = Integer.parseInt(tag_4);
						}
						String tag_title = jsonObject.getString("tag_title");
						String tag_name = jsonObject.getString("tag_name");
						// tag_1 picks the kind of search: 1 a shop, 2 a brand, 3 a product
						// category; any other value opens nothing.
						switch (int_tag1) {
				         case 1:
				        	  OnlineShopBean bean =  new OnlineShopBean();
				        	  bean.TagTitle = tag_title;
				        	  bean.TagName = tag_name;
				        	  
				        	  Intent intent4 = new Intent(context, SaleSearchResultAct.class);
				        	  intent4.putExtra(SaleSearchResultAct.IntentKey_online_shop, bean);
				        	  context.startActivity(intent4);
							  ((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				        	  
				        	  break;
				         case 2:
				        	 SortModel sortModel =  new SortModel();
				        	 sortModel.setTagTitle(tag_title);
				        	 sortModel.setTagName(tag_name);
				        	 sortModel.setTag2(in_tag2);
				        	 
				        	 Intent intent5 = new Intent(context, SaleSearchResultAct.class);
				        	 intent5.putExtra(SaleSearchResultAct.IntentKey_all_brand, sortModel);
				        	 context.startActivity(intent5);
							 ((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				        	break;
				         case 3:
				        	 // An empty tag_4 means a second-level category. Example:
				        	 // {"tag_1":"3","tag_2":"5","tag_3":"7","tag_4":"",...} leaves in_tag4
				        	 // at -1 and sends a SecondProductBean with tags 5 and 7.
				        	 if (in_tag4 == -1) 
				        	 {
				        		 SecondProductBean secondProductBean =  new SecondProductBean();
				        		 secondProductBean.setTitle(tag_title);
				        		 secondProductBean.setTag2(in_tag2);
				        		 secondProductBean.setTag3(in_tag3);
				        		 Intent intent6 = new Intent(context, SaleSearchResultAct.class);
				        		 intent6.putExtra(SaleSearchResultAct.IntentKey_second_product, secondProductBean);
				        		 context.startActivity(intent6);
								 ((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					         }else {
					        	 ThirdProductBean thirdProductBean =   new ThirdProductBean();
					        	 thirdProductBean.setTitle(tag_title);
					        	 thirdProductBean.setTag2(in_tag2);
					        	 thirdProductBean.setTag3(in_tag3);
					        	 thirdProductBean.setTag4(in_tag4);
					        	 Intent intent7 = new Intent(context, SaleSearchResultAct.class);
					        	 intent7.putExtra(SaleSearchResultAct.IntentKey_third_product, thirdProductBean);
					        	 context.startActivity(intent7);
								 ((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					         }
				        	break;
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
					
				case 5:
					try {
						
						JSONObject jsonObject = new JSONObject(entry.link);
						// These lookups only require the keys to exist; a missing one throws
						// before the link is swapped, so nothing opens.
						jsonObject.getString("itemid");
						jsonObject.getString("category");
						String url=jsonObject.getString("url");
						String link=entry.link;
						// gotoDetail reads the URL from entry.link, so the link is swapped for the
						// JSON "url" value for that call and then restored, so the entry still
						// holds the JSON on later taps.
						entry.link=url;
						gotoDetail(entry);
						entry.link=link;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					
					
					break;
				case 6:
					try {
						
						JSONObject jsonObject = new JSONObject(entry.link);
						String itemId = jsonObject.getString("itemid");
						String category = jsonObject.getString("category");
						// Opens the detail screen for one item, with a fixed source type, an empty
						// price and the category passed under two keys.
						Intent categoryIntent = new Intent(context, SaleDetailAct.class);
						categoryIntent.putExtra(SaleDetailAct.Intent_Key_itemid, itemId);
						categoryIntent.putExtra(SaleDetailAct.Intent_Key_type,"amazon_com");
						categoryIntent.putExtra(SaleDetailAct.Intent_Key_price,"");
						categoryIntent.putExtra(SaleDetailAct.Intent_Key_category,category);
						categoryIntent.putExtra(CodeConst.category_type,category);
						context.startActivity(categoryIntent);
						((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
					
				}
			}
		});
		LayoutUtils.doResize(context, (ViewGroup)contentView);
		collection.addView(contentView);
		return contentView;
	}
	
	/**
	 * Logs a banner-click analytics event, then shows entry.link in the in-app web screen; a null
	 * link arrives there as the text "null" because of the string concatenation.
	 */
	public void gotoDetail(BannerBean entry){
		
		MobclickAgent.onEvent(context, UmengConst.ID_click_discount_banner);
		
		Intent intent = new Intent(context, InnerHrefAct.class);
		intent.putExtra(InnerHrefAct.Intent_Key_url, ""+entry.link);
		
		
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		
	}

	public boolean isViewFromObject(View view, Object object) {
		// Matches because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to read back and pages are rebuilt from
		// the entries.
		return null;
	}

	public void startUpdate(View container) {
	}

	
	
}
