package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.quaberio.quaberio.R;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import phone.com.belvilio.act.PackageTracingAct;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.MessageBean;
import phone.com.belvilio.bean.MessageExpressBean;
import phone.com.belvilio.bean.MessagePriceBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.constant.UmengConst;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.ExpressUtils;
import phone.com.belvilio.view.MyTextView;

public class MessageListAdapter extends BaseAdapter {

	ArrayList<MessageBean> readedList;
	ArrayList<MessageBean> unreadList;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LayoutInflater inflater;
	private MyAsyncImageLoader myAsyncImageLoader;
	private ExecutorService pool = Executors.newFixedThreadPool(5);
	Handler handler = new Handler();
	private ListView listview;
	private Context context;
	boolean end = false;
	public MessageListAdapter(Context mContext, ListView listview, ArrayList<MessageBean> readedList,ArrayList<MessageBean> unreadList) {
		context = mContext;
		inflater = LayoutInflater.from(context);
		myAsyncImageLoader = new MyAsyncImageLoader();
		this.listview = listview;
		this.readedList=readedList;
		this.unreadList = unreadList;
	}
	
	View more;
	MyTextView more_content;
	int count = 0;
	@Override
	public int getCount() {
		count = 0;
		if(unreadList != null && !unreadList.isEmpty()){
			count += unreadList.size();
			count += 2;
		}
		if(readedList != null && !readedList.isEmpty()){
			count += readedList.size();
		}
		if(!end && count > 10){
			count += 1;
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		if(unreadList != null && !unreadList.isEmpty()){
			if(position == 0){
				object ="未读";
			}else if(position < unreadList.size()+1){
				object = unreadList.get(position - 1);
			}else if(position == unreadList.size()+1){
				object = "已读";
			}else if(readedList != null && !readedList.isEmpty()){
				if(position < unreadList.size()+2+readedList.size()){
					object = readedList.get(position - unreadList.size() - 2);
				}
			}
		} else if(readedList != null && !readedList.isEmpty()){
			if(position < readedList.size()){
				object = readedList.get(position);
			}
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setReadedList(ArrayList<MessageBean> readedList) {
		if(unreadList != null && !unreadList.isEmpty() ){
			if(readedList != null && !readedList.isEmpty()){
				int index = 0;
				while(index<readedList.size()){
					if(unreadList.contains(readedList.get(index))){
						readedList.remove(index);
					}else{
						index++;
					}
				}
			}
		}
		this.readedList = readedList;
	}

	public void setUnreadList(ArrayList<MessageBean> unreadList) {
		if((unreadList != null && !unreadList.isEmpty()) && (readedList != null && !readedList.isEmpty())){
			for(int i=0;i<unreadList.size();i++){
				if(readedList.contains(unreadList.get(i))){
					readedList.remove(unreadList.get(i));
				}
			}
		}
		this.unreadList = unreadList;
	}
	
	public void addReadedList(ArrayList<MessageBean> readedList,boolean end){
		if(unreadList != null && !unreadList.isEmpty() ){
			if(readedList != null && !readedList.isEmpty()){
				int index = 0;
				while(index<readedList.size()){
					if(unreadList.contains(readedList.get(index))){
						readedList.remove(index);
					}else{
						index++;
					}
				}
			}
		}
		if(this.readedList != null){
			this.readedList.addAll(readedList);
		} else{
			this.readedList = readedList;
		}
		this.end = end;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object object = getItem(position);
		if(object == null){
			if(more == null){
				more = inflater.inflate(R.layout.list_item_more, null);
				// Consumes clicks on the footer row without doing anything.
				more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				more_content = (MyTextView) more.findViewById(R.id.more_content);
				more_content.setTextSize(LayoutConst.list_content_text_size);
			}
			return more;
		}
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = inflater.inflate(
					R.layout.message_list_item, null);
			holder.message_container = (RelativeLayout) convertView
					.findViewById(R.id.message_container);
			holder.top_container = (RelativeLayout) convertView
					.findViewById(R.id.top_container);
			holder.messageType = (MyTextView) convertView
					.findViewById(R.id.messageType);
			holder.timestamp = (MyTextView) convertView
					.findViewById(R.id.timestamp);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.logo);
			holder.logo_container = (RelativeLayout) convertView
					.findViewById(R.id.logo_container);
			holder.goodsname = (MyTextView) convertView
					.findViewById(R.id.goodsname);
			holder.content_1 = (MyTextView) convertView
					.findViewById(R.id.content_1);
			holder.content_2 = (MyTextView) convertView
					.findViewById(R.id.content_2);
			holder.index_container = (RelativeLayout) convertView
					.findViewById(R.id.index_container);
			holder.index_tag = (MyTextView) convertView
					.findViewById(R.id.index_tag);
			resizeView(holder);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
			if (holder == null) {
				holder = new HolderView();
				convertView = inflater.inflate(
						R.layout.message_list_item, null);
				holder.message_container = (RelativeLayout) convertView
						.findViewById(R.id.message_container);
				holder.top_container = (RelativeLayout) convertView
						.findViewById(R.id.top_container);
				holder.messageType = (MyTextView) convertView
						.findViewById(R.id.messageType);
				holder.timestamp = (MyTextView) convertView
						.findViewById(R.id.timestamp);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.logo);
				holder.logo_container = (RelativeLayout) convertView
						.findViewById(R.id.logo_container);
				holder.goodsname = (MyTextView) convertView
						.findViewById(R.id.goodsname);
				holder.content_1 = (MyTextView) convertView
						.findViewById(R.id.content_1);
				holder.content_2 = (MyTextView) convertView
						.findViewById(R.id.content_2);
				holder.index_container = (RelativeLayout) convertView
						.findViewById(R.id.index_container);
				holder.index_tag = (MyTextView) convertView
						.findViewById(R.id.index_tag);
				resizeView(holder);
				convertView.setTag(holder);
			}
		}
		
		if(object instanceof MessageBean){
			holder.message_container.setVisibility(View.VISIBLE);
			holder.index_container.setVisibility(View.GONE);
			MessageBean bean = (MessageBean) object;
			if("express".equals(bean.type)){
				if(bean.messageObject != null){
					MessageExpressBean ebean = (MessageExpressBean) bean.messageObject;
					holder.goodsname.setText(ebean.goodsname);
					final PackageBean packageBean = new PackageBean();
					packageBean.waybillNumber = ebean.ship_num;
					packageBean.packageName = ebean.goodsname;
					packageBean.timestamp = ebean.ts;
					packageBean.packageType = 1;
					packageBean.oversea_exid = ebean.ship_id;
					packageBean.oversea_name = ebean.ship_company;
					if(ebean.trans_id != null && !"".equals(ebean.trans_id)){
						ExpressBean expressBean = ExpressUtils.getExpressBeanByIdCacheOnly(ebean.trans_id);
						holder.logo.setImageResource(R.drawable.express_logo_default);
						holder.logo.setTag(null);
						holder.content_2.setText("");
						if(expressBean !=null){
							holder.logo.setTag(expressBean.logourl);
							
							Bitmap bitmap = myAsyncImageLoader.loadBitmap(
									expressBean.logourl,
									new MyAsyncImageLoader.MyImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageBitmap,
												String imageUrl) {
											ImageView imageViewByTag = (ImageView) listview
													.findViewWithTag(imageUrl);
											if (imageViewByTag != null
													&& imageBitmap != null
													&& !imageBitmap
															.isRecycled()) {
												imageBitmap.setDensity(160);
												imageViewByTag
														.setImageBitmap(imageBitmap);
											}
										}
									});
							if (bitmap != null && !bitmap.isRecycled()) {
								holder.logo.setImageBitmap(bitmap);
							}
							
							holder.content_2.setText(expressBean.name);
							if("0".equals(expressBean.type)){
								packageBean.domestic_exid = expressBean.exid;
								packageBean.domestic_name = expressBean.name;
								packageBean.packageType = PackageBean.TYPE_DOMESTIC;
							}else if("2".equals(expressBean.type)){
								packageBean.transport_exid = expressBean.exid;
								packageBean.transport_name = expressBean.name;
							}
						}
					}else{
						ExpressBean expressBean = ExpressUtils.getExpressBeanByIdCacheOnly(ebean.ship_id);
						holder.logo.setImageResource(R.drawable.express_logo_default);
						holder.logo.setTag(null);
						holder.content_2.setText("");
						if(expressBean !=null){
							holder.logo.setTag(expressBean.logourl);
							
							Bitmap bitmap = myAsyncImageLoader.loadBitmap(
									expressBean.logourl,
									new MyAsyncImageLoader.MyImageCallback() {
										@Override
										public void imageLoaded(
												Bitmap imageBitmap,
												String imageUrl) {
											ImageView imageViewByTag = (ImageView) listview
													.findViewWithTag(imageUrl);
											if (imageViewByTag != null
													&& imageBitmap != null
													&& !imageBitmap
															.isRecycled()) {
												imageBitmap.setDensity(160);
												imageViewByTag
														.setImageBitmap(imageBitmap);
											}
										}
									});
							if (bitmap != null && !bitmap.isRecycled()) {
								holder.logo.setImageBitmap(bitmap);
							}
							
							holder.content_2.setText(expressBean.name);
						}
					}
					
					try{
						String time = sdf.format(new Date(Long.parseLong(bean.ts)*1000));
						holder.timestamp.setText(time);
					}catch(Exception e){
						// Malformed timestamps are ignored.
						holder.timestamp.setText("");
					}
					
					String total = ebean.last_status;
					holder.content_1.setText(total);
					
					holder.messageType.setText(R.string.message_type_express);
					if("1".equals(bean.readflag)){
						holder.messageType.setBackgroundResource(R.drawable.message_list_type_readed_bg);
						holder.messageType.setTextColor(Color.parseColor("#888888"));
					} else{
						holder.messageType.setBackgroundResource(R.drawable.message_list_type_unread_bg);
						holder.messageType.setTextColor(Color.parseColor("#ffffff"));
					}

					holder.message_container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail();
							Intent intent = new Intent(context, PackageTracingAct.class);
							intent.putExtra("PackageTracingAct_data", packageBean);
							context.startActivity(intent);
							((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					});
				}
			}else if("price".equals(bean.type)){
				if(bean.messageObject != null){
					final MessagePriceBean pbean = (MessagePriceBean) bean.messageObject;
					holder.goodsname.setText(pbean.goodsname);

					String total = "";
					holder.messageType.setText(R.string.message_type_price);
					if("1".equals(bean.readflag)){
						holder.messageType.setBackgroundResource(R.drawable.message_list_type_readed_bg);
						holder.messageType.setTextColor(Color.parseColor("#888888"));
					} else{
						holder.messageType.setBackgroundResource(R.drawable.message_list_type_unread_bg);
						holder.messageType.setTextColor(Color.parseColor("#ffffff"));
					}
					holder.logo.setImageDrawable(null);
					holder.logo.setTag(pbean.image);
					Bitmap bitmap = myAsyncImageLoader.loadBitmap(
							pbean.image,
							new MyAsyncImageLoader.MyImageCallback() {
								@Override
								public void imageLoaded(
										Bitmap imageBitmap,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) listview
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null
											&& imageBitmap != null
											&& !imageBitmap
													.isRecycled()) {
										imageBitmap.setDensity(160);
										imageViewByTag
												.setImageBitmap(imageBitmap);
									}
								}
							});
					if (bitmap != null && !bitmap.isRecycled()) {
						holder.logo.setImageBitmap(bitmap);
					}
					

					double rate = 1;
					if ("JPY".equals(pbean.symbol)) {
						rate = AppUtils.getJPYRate();
					} else if ("USD".equals(pbean.symbol)) {
						rate = AppUtils.getUSDRate();
					} else if ("EUR".equals(pbean.symbol)) {
						rate = AppUtils.getEURRate();
					}

					double price = Double.parseDouble(pbean.c_price);

					String rmb = "rmb";
					price = rate * price;
					BigDecimal b = new BigDecimal(price);
					rmb ="  约RMB" + b.setScale(2, 4).floatValue();
					total = "现价"+pbean.symbol+pbean.c_price+rmb;
					holder.content_1.setText(total);
					holder.content_2.setText("订阅价格"+pbean.symbol+pbean.p_price);
					try{
						String time = sdf.format(new Date(Long.parseLong(bean.ts)*1000));
						holder.timestamp.setText(time);
					}catch(Exception e){
						// Malformed timestamps are ignored.
						holder.timestamp.setText("");
					}
					holder.message_container.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail();
							Intent intent = new Intent(context, SaleDetailAct.class);
							intent.putExtra(SaleDetailAct.Intent_Key_itemid, pbean.itemid);
							if(pbean.location !=null){
								String type = pbean.location;
								int start = 0;
								if(type.contains("http://www.")){
									start = "http://www.".length();
								}else if(type.contains("http://")){
									start = "http://".length();
								}
								int end = type.indexOf("/", start);
								if(end < 0){
									end = type.length();
								}
								type = type.substring(start,end);
							}
							intent.putExtra(SaleDetailAct.Intent_Key_type, pbean.refer);
							intent.putExtra(SaleDetailAct.Intent_Key_url, pbean.location_jump);
							float cprice = Float.valueOf(pbean.c_price);
							cprice = cprice * 100;
							BigDecimal bd = new BigDecimal(cprice);
							BigDecimal big = bd.setScale(2, 4);
							intent.putExtra(CodeConst.category_type, CodeConst.category_type_message);
							intent.putExtra(SaleDetailAct.Intent_Key_price, big.toString());
							context.startActivity(intent);
							((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					});
				}
			}
		} else{
			holder.message_container.setVisibility(View.GONE);
			holder.index_container.setVisibility(View.VISIBLE);
			holder.index_tag.setText((String)object);
		}
		
		return convertView;
	}
	
	private void gotoDetail(){
		MobclickAgent.onEvent(context, UmengConst.ID_click_remind_msg_listview_item);
	}
	
	private void resizeView(HolderView holder){
		holder.top_container.setPadding(DensityUtil.tranSize(20), DensityUtil.tranSize(20),DensityUtil.tranSize(20), DensityUtil.tranSize(20));
		
		RelativeLayout.LayoutParams messageType_lp = (RelativeLayout.LayoutParams) holder.messageType.getLayoutParams();
		messageType_lp.width = DensityUtil.tranSize(120);
		messageType_lp.height = DensityUtil.tranSize(45);
		holder.messageType.setTextSize(DensityUtil.tranSize(22));
		holder.timestamp.setTextSize(DensityUtil.tranSize(18));
		
		RelativeLayout.LayoutParams logo_lp = (RelativeLayout.LayoutParams) holder.logo.getLayoutParams();
		logo_lp.width = DensityUtil.tranSize(150);
		logo_lp.height = DensityUtil.tranSize(150);
		logo_lp.leftMargin = DensityUtil.tranSize(20);
		logo_lp.rightMargin = DensityUtil.tranSize(20);
		holder.logo_container.setPadding(0, 0, 0, DensityUtil.tranSize(20));
		
		holder.goodsname.setTextSize(DensityUtil.tranSize(30));
		holder.content_1.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams content_1_lp = (LinearLayout.LayoutParams) holder.content_1.getLayoutParams();
		content_1_lp.topMargin = DensityUtil.tranSize(20);
		content_1_lp.bottomMargin = DensityUtil.tranSize(20);
		holder.content_2.setTextSize(DensityUtil.tranSize(24));
		LinearLayout.LayoutParams content_2_lp = (LinearLayout.LayoutParams) holder.content_2.getLayoutParams();
		content_2_lp.bottomMargin = DensityUtil.tranSize(20);
		
		RelativeLayout.LayoutParams index_container_lp = (RelativeLayout.LayoutParams) holder.index_container.getLayoutParams();
		index_container_lp.height = DensityUtil.tranSize(50);
		holder.index_tag.setTextSize(DensityUtil.tranSize(24));
		RelativeLayout.LayoutParams index_tag_lp = (RelativeLayout.LayoutParams) holder.index_tag.getLayoutParams();
		index_tag_lp.leftMargin = DensityUtil.tranSize(20);
	}
	
	static class HolderView{
		RelativeLayout message_container;
		RelativeLayout top_container;
		MyTextView messageType;
		MyTextView timestamp;
		ImageView logo;
		RelativeLayout logo_container;
		MyTextView goodsname;
		MyTextView content_1;
		MyTextView content_2;
		RelativeLayout index_container;
		MyTextView index_tag;
	}
}
