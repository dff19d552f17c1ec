/*
 * Turns JSON text returned by the server into the app's bean objects, covering sale entries,
 * favorites, price curves, banners, coupons, category and brand trees, ads, fonts, couriers,
 * parcel tracking, messages, and price-reminder and parcel operation results. List methods parse
 * the top-level object, take one named array such as "dataList", "data", "brands" or "list", and
 * hand each element as text to a private per-item parser, dropping items whose parser returns
 * null. Most methods catch every exception and return null, so callers must treat null as failure
 * or no data. Price-reminder and parcel results embed a URL-encoded copy of the original request,
 * which is decoded, parsed into its own bean, and then updated with fields from the outer
 * response. All members are static and there are no fields, so no state is kept between calls.
 */
package phone.com.belvilio.util;

import android.text.TextUtils;

import com.belvilio.mmutils.JsonUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import phone.com.belvilio.bean.AllBrandBean;
import phone.com.belvilio.bean.BannerBean;
import phone.com.belvilio.bean.ChshopInfo;
import phone.com.belvilio.bean.Code;
import phone.com.belvilio.bean.ConnectionBean;
import phone.com.belvilio.bean.Curve;
import phone.com.belvilio.bean.DailyAdBean;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.bean.EntryDetail;
import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.FavoriteBean;
import phone.com.belvilio.bean.FontBean;
import phone.com.belvilio.bean.GoodsMsgBean;
import phone.com.belvilio.bean.HotBrandBean;
import phone.com.belvilio.bean.MessageBean;
import phone.com.belvilio.bean.MessageExpressBean;
import phone.com.belvilio.bean.MessageListBean;
import phone.com.belvilio.bean.MessagePriceBean;
import phone.com.belvilio.bean.OverseaSuppliersBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.PackageRespondBean;
import phone.com.belvilio.bean.PackageTracingBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.PriceRemindRespondBean;
import phone.com.belvilio.bean.ProductBean;
import phone.com.belvilio.bean.ProductCate;
import phone.com.belvilio.bean.SaleHrefBean;
import phone.com.belvilio.bean.SecondProductBean;
import phone.com.belvilio.bean.SpecDetailBean;
import phone.com.belvilio.bean.StartAdBean;
import phone.com.belvilio.bean.SubClassBean;
import phone.com.belvilio.bean.ThirdProductBean;
import phone.com.belvilio.bean.VideoBean;
import phone.com.belvilio.constant.CodeConst;

public class JsonManager {
	//-----------活动专栏---------------
	public static int getSaleEntrysTotal(String s) {
		// Returns the integer "total" of a sale-entry response; a missing key, a non-integer value
		// or text that is not a JSON object all yield 0, so 0 does not tell an empty result from a
		// failed parse.
		int total = 0;
		try {
			JSONObject jo = new JSONObject(s);
			total = jo.getInt("total");
		} catch (Exception e) {
			total = 0;
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Builds the sale-entry list, choosing the item parser from category: the code category yields
	 * Code objects, the goods category yields Entry objects from parserGoodsEntryJson, and any
	 * other value yields full Entry objects, which is why the element type is Object. An absent or
	 * empty "dataList" gives null rather than an empty list, and a null category throws inside the
	 * try and also ends in null.
	 */
	public static ArrayList<Object> getSaleEntrys(String s, String category) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				ArrayList<Object> list = new ArrayList<Object>();
				for (int i = 0; i < ja.length(); i++) {
					Object entry = null;
					if(category.equals(CodeConst.category_type_code)){
						entry = parserCodeJson(ja.getString(i));
					}else if(category.equals(CodeConst.category_type_goods)){
						entry = parserGoodsEntryJson(ja.getString(i));
					}else {
						entry = parserEntryJson(ja.getString(i));
					}
					
					// Items whose parser failed come back null and are skipped, so the list can be
					// shorter than "dataList" and its indices need not match the response.
					if (entry != null) {
						list.add(entry);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
		
	/**
	 * Same pattern as getSaleEntrys for goods price summaries: each "dataList" element becomes a
	 * GoodsMsgBean holding its price, history and top values; null when the array is absent, empty
	 * or unparsable.
	 */
	public static ArrayList<GoodsMsgBean> getGoodsDetailEntrys(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				ArrayList<GoodsMsgBean> list = new ArrayList<GoodsMsgBean>();
				for (int i = 0; i < ja.length(); i++) {
					GoodsMsgBean entry = parserGoodsMsgBeanJson(ja.getString(i));
					if (entry != null) {
						list.add(entry);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads favorites from the "data" array; every element is a FavoriteBean even though the list
	 * is typed as Object, and an empty array returns null.
	 */
	public static ArrayList<Object> getLikeEntrys(String s){
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("data");
			if(ja != null && ja.length()>0){
				ArrayList<Object> list = new ArrayList<Object>();
				for(int i=0; i<ja.length(); i++){
					FavoriteBean entry = parserLikeJson(ja.getString(i));
					if(entry != null){
						list.add(entry);
					}
				}
				return list;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the favorite record's string fields one to one; text that is not a JSON object makes
	 * it return null so the caller skips that element.
	 */
	private static FavoriteBean parserLikeJson(String s) {
		try {		
			JSONObject jo = new JSONObject(s);
			FavoriteBean data = new FavoriteBean();
			
			data.prodid = JsonUtils.getString(jo, "prodid");
			data.asin = JsonUtils.getString(jo, "asin");
			data.userid = JsonUtils.getString(jo, "userid");
			data.flag = JsonUtils.getString(jo, "flag");
			data.ts = JsonUtils.getString(jo, "ts");
			data.title = JsonUtils.getString(jo, "title");
			data.l_image = JsonUtils.getString(jo, "l_image");
			data.host = JsonUtils.getString(jo, "host");
			data.country = JsonUtils.getString(jo, "country");
			data.url = JsonUtils.getString(jo, "url");
			
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	
	/**
	 * Collects the "data" array's elements as strings into a HashSet, so repeated ids collapse
	 * into one and the server's order is not kept; an empty or absent array gives null, not an
	 * empty set.
	 */
	public static Set<String> getFavIDEntrys(String s){
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("data");
			if(ja != null && ja.length()>0){
				Set<String> set = new HashSet<String>();
				for(int i=0; i<ja.length(); i++){
					String id = ja.getString(i);
					if(id != null){
						set.add(id);
					}
				}
					
				return set;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 返回价格曲线数据
	 * @param s
	 * @return
	 */
	public static Curve getCurve(String s) {
		// Returns a curve only when "result" reads as "0"; any other value, a missing "result" or
		// "divunit", or bad JSON gives null. Points with a price of zero or less are dropped from
		// each curve. When both curves still have points, they are aligned onto one shared time
		// axis so that both end up with a point at every timestamp either curve had; this relies
		// on each curve's points arriving in ascending tm order.
		try {		
			JSONObject jo = new JSONObject(s);
			String result = jo.getString("result");
			if(result.equals("0")){
				Curve c = new Curve();
				c.result = JsonUtils.getString(jo, "result");
				c.currency = JsonUtils.getString(jo, "currency").trim();
				c.from = JsonUtils.getString(jo, "from");
				c.divunit = jo.getInt("divunit");
				// isNull is true for both an absent key and a JSON null, so a missing curve leaves
				// self_curve unset instead of throwing, and the alignment below is skipped.
				if(!jo.isNull("self_curve")){
					JSONArray selfJA = jo.getJSONArray("self_curve"); 
					if(selfJA != null && selfJA.length()>0){
						c.self_curve = new ArrayList<Curve.CurvePoint>();
						for(int i=0; i<selfJA.length(); i++){
							Curve.CurvePoint cp = c.new CurvePoint();
							cp.pi = selfJA.getJSONObject(i).getInt("pi");
							cp.tm = selfJA.getJSONObject(i).getInt("tm");
							// Non-positive prices are left out, e.g. points {pi:0,tm:5} and
							// {pi:120,tm:6} keep only the one at tm 6.
							if(cp.pi > 0){
								c.self_curve.add(cp);
							}
						}
					}
				}
				
				if(!jo.isNull("other_curve")){
					JSONArray selfJA = jo.getJSONArray("other_curve"); 
					if(selfJA != null && selfJA.length()>0){
						c.other_curve = new ArrayList<Curve.CurvePoint>();
						for(int i=0; i<selfJA.length(); i++){
							Curve.CurvePoint cp = c.new CurvePoint();
							cp.pi = selfJA.getJSONObject(i).getInt("pi");
							cp.tm = selfJA.getJSONObject(i).getInt("tm");
							if(cp.pi > 0){
								c.other_curve.add(cp);
							}
						}
					}
				}
				
				// Alignment needs both curves non-empty; otherwise the curves are returned exactly
				// as filtered above.
				if(c.self_curve != null && !c.self_curve.isEmpty() && c.other_curve != null && !c.other_curve.isEmpty()){
					// tms starts as the self curve's timestamps and receives the other curve's
					// timestamps by sorted insertion below.
					ArrayList<Integer> tms = new ArrayList<Integer>();
					for (int i = 0; i < c.self_curve.size(); i++) {
						tms.add(c.self_curve.get(i).tm);
					}
					
					// Insertion merge: each other-curve timestamp is placed before the first
					// larger value in tms. If the scan reaches the last tms element without
					// finding one, that timestamp and all later other-curve timestamps are
					// appended, and i and j are pushed to their ends so both loops stop. Example:
					// tms [10,20,30] and other [15,30,40]: 15 goes before 20, giving
					// [10,15,20,30]; 30 finds nothing larger, so 30 and 40 are appended, giving
					// [10,15,20,30,30,40].
					for (int i=0,j=0; j < c.other_curve.size(); j++) {
						for (i=0; i<tms.size(); i++) {
							if(c.other_curve.get(j).tm < tms.get(i)){
								tms.add(i, c.other_curve.get(j).tm);
								break;
							}
							
							if(i == tms.size()-1){
								for(int k=j; k<c.other_curve.size(); k++){
									tms.add(c.other_curve.get(k).tm);
								}

								i = tms.size();
								j = c.other_curve.size();
								break;
							}
						}
					}
					
					// Removes a value equal to its predecessor and steps i back so the element
					// that moved into position i is checked too; the example above becomes
					// [10,15,20,30,40]. Only neighbouring duplicates are removed, which is enough
					// when the merge kept tms sorted.
					for(int i=1; i<tms.size(); i++){
						if(tms.get(i).intValue()==tms.get(i-1).intValue()){
							tms.remove(i);
							i--;
						}
					}
					
					//补全点
					ArrayList<Curve.CurvePoint> other_curve = new ArrayList<Curve.CurvePoint>();
					// Fills the other curve so it has exactly one point per timestamp in tms: an
					// exact tm match is reused; otherwise, once the last point has been checked, a
					// timestamp before the first point copies the first point's price, and a later
					// one copies the price of the nearest earlier point found by scanning
					// backwards. Example: other points (15,100), (30,90), (40,80) over tms
					// [10,15,20,30,40] give prices 100,100,100,90,80.
					for (int i = 0; i < tms.size(); i++) {
						for(int j=0; j<c.other_curve.size(); j++){
							if(tms.get(i) == c.other_curve.get(j).tm){
								other_curve.add(c.other_curve.get(j));
								break;
							}else if(j == c.other_curve.size()-1){
								if(tms.get(i) < c.other_curve.get(0).tm){
									//补第一个点
									Curve.CurvePoint cp = c.new CurvePoint();
									cp.pi = c.other_curve.get(0).pi;
									cp.tm = tms.get(i);
									other_curve.add(cp);
								}else{
									for(int k=c.other_curve.size()-1; k>=0; k--){
										if(tms.get(i) > c.other_curve.get(k).tm){
											//补时间较近的点
											Curve.CurvePoint cp = c.new CurvePoint();
											cp.pi = c.other_curve.get(k).pi;
											cp.tm = tms.get(i);
											other_curve.add(cp);
											break;
										}
									}
								}
							}
						}
					}
					
					//补全点
					ArrayList<Curve.CurvePoint> self_curve = new ArrayList<Curve.CurvePoint>();
					// Same filling for the self curve. Example: self points (10,200), (20,210),
					// (30,190) over tms [10,15,20,30,40] give prices 200,200,210,190,190.
					for (int i = 0; i < tms.size(); i++) {
						for(int j=0; j<c.self_curve.size(); j++){
							if(tms.get(i) == c.self_curve.get(j).tm){
								self_curve.add(c.self_curve.get(j));
								break;
							}else if(j == c.self_curve.size()-1){
								if(tms.get(i) < c.self_curve.get(0).tm){
									//补第一个点
									Curve.CurvePoint cp = c.new CurvePoint();
									cp.pi = c.self_curve.get(0).pi;
									cp.tm = tms.get(i);
									self_curve.add(cp);
								}else{
									for(int k=c.self_curve.size()-1; k>=0; k--){
										if(tms.get(i) > c.self_curve.get(k).tm){
											//补时间较近的点
											Curve.CurvePoint cp = c.new CurvePoint();
											cp.pi = c.self_curve.get(k).pi;
											cp.tm = tms.get(i);
											self_curve.add(cp);
											break;
										}
									}
								}
							}
						}
					}
					
					// Both curves are replaced by the filled lists, so index i in self_curve and
					// other_curve refers to the same timestamp tms.get(i).
					c.other_curve = other_curve;
					c.self_curve = self_curve;
					
				}
				
				return c;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Parses the "data" array into BannerBeans through parserBannerJson; an empty array gives
	 * null.
	 */
	public static ArrayList<BannerBean> getBannerbeans(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("data");
			if (ja != null && ja.length() > 0) {
				ArrayList<BannerBean> list = new ArrayList<BannerBean>();
				for (int i = 0; i < ja.length(); i++) {
					BannerBean entry = parserBannerJson(ja.getString(i));
					if (entry != null) {
						list.add(entry);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies banner fields as strings except linkType and operation, which are read as integers
	 * through JsonUtils.getInt; a parse failure returns null so the banner is skipped.
	 */
	private static BannerBean parserBannerJson(String s) {
		try {		
			JSONObject jo = new JSONObject(s);
			BannerBean data = new BannerBean();
			
			data.id = JsonUtils.getString(jo, "id");
			data.title = JsonUtils.getString(jo, "title");
			data.img = JsonUtils.getString(jo, "img");
			data.bgcolor = JsonUtils.getString(jo, "bgcolor");
			data.link = JsonUtils.getString(jo, "link");
			data.add_ts = JsonUtils.getString(jo, "add_ts");
			data.expire_ts = JsonUtils.getString(jo, "expire_ts");
			data.client = JsonUtils.getString(jo, "client");
			data.listorder = JsonUtils.getString(jo, "listorder");
			data.flag = JsonUtils.getString(jo, "flag");
			data.linkType = JsonUtils.getInt(jo, "linkType");
			data.operation = JsonUtils.getInt(jo, "operation");
			
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Picks entries from "dataList" by the requested category. For the discount category it keeps
	 * at most one entry each of the history, top and code categories, the first of each in list
	 * order. For history or top it keeps the first three entries of that category. Any other
	 * category yields an empty list, while an absent or empty "dataList" yields null. Example:
	 * discount over entries categorized [top, top, history] returns the first top entry and the
	 * history entry.
	 */
	public static ArrayList<Entry> getBannerEntrys(String s, String category) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				ArrayList<Entry> entrys = new ArrayList<Entry>();
				boolean historyFlag = false;
				boolean topFlag = false;
				boolean codeFlag = false;
				for (int i = 0; i < ja.length(); i++) {
					Entry entry = parserEntryJson(ja.getString(i));
					if (entry != null) {
						// A null category, or a null entry.category reaching one of these
						// comparisons, throws inside the try and the whole method returns null.
						if (category.equals(CodeConst.category_type_discount)) {
							if (entry.category.equals(CodeConst.category_type_history) && !historyFlag) {
								entrys.add(entry);
								historyFlag = true;
							}else if (entry.category.equals(CodeConst.category_type_top) && !topFlag) {
								entrys.add(entry);
								topFlag = true;
							}else if (entry.category.equals(CodeConst.category_type_code) && !codeFlag) {
								entrys.add(entry);
								codeFlag = true;
							}
						}else if(category.equals(CodeConst.category_type_history)){
							// Once three entries are kept, later items are still parsed but
							// ignored.
							if(entrys.size()<3){
								if (entry.category.equals(CodeConst.category_type_history)) {
									entrys.add(entry);
								}
							}
						}else if (category.equals(CodeConst.category_type_top)) {
							if(entrys.size()<3){
								if (entry.category.equals(CodeConst.category_type_top)) {
									entrys.add(entry);
								}
							}
						}
					}
				}
				return entrys;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Builds a full Entry from one list item. Two fields hold nested data encoded as text:
	 * "chshop_info" is JSON array text parsed into shop offers, and "image_web" is array text
	 * flattened into a list of image URLs.
	 */
	private static Entry parserEntryJson(String s) {
		try {		
			JSONObject jo = new JSONObject(s);
			Entry entry = new Entry();
			
			entry.itemid = JsonUtils.getString(jo, "itemid");
			entry.type = JsonUtils.getString(jo, "type");
			entry.itemname = JsonUtils.getString(jo, "itemname");
			entry.rank = JsonUtils.getString(jo, "rank");
			entry.review = JsonUtils.getString(jo, "review");
			entry.image = JsonUtils.getString(jo, "image");
			entry.price = JsonUtils.getString(jo, "price");
			entry.discountRate = JsonUtils.getString(jo, "discountRate");
			entry.amazon_curve = JsonUtils.getString(jo, "amazon_curve");
			entry.category = JsonUtils.getString(jo, "category");
			entry.query_time = JsonUtils.getString(jo, "query_time");
			entry.endtime = JsonUtils.getString(jo, "endtime");
			entry.info_title = JsonUtils.getString(jo, "info_title");
			entry.url = JsonUtils.getString(jo, "url");
			entry.category_0 = JsonUtils.getString(jo, "category_0");
			entry.cnt = JsonUtils.getString(jo, "cnt");
			entry.item_desc = JsonUtils.getString(jo, "item_desc");
			entry.brand = JsonUtils.getString(jo, "brand");
			entry.trend = JsonUtils.getString(jo, "trend");
			entry.phashid = JsonUtils.getString(jo, "phashid");
			
			String chshop_info_status = JsonUtils.getString(jo, "chshop_info");
			// parserChshopInfoJson gives null for text that is not a JSON array or for an empty
			// array, so chshop_info can be null while the entry itself is kept.
			entry.chshop_info = parserChshopInfoJson(chshop_info_status);
			
			String image_web_status = JsonUtils.getString(jo, "image_web");
			if(!TextUtils.isEmpty(image_web_status)){
				// Flattens the array text by stripping quotes, brackets and backslashes and
				// splitting on commas, e.g. ["a.jpg","b.jpg"] becomes the list a.jpg, b.jpg; a
				// comma inside a URL would split it into two items.
				String patterString = image_web_status.replace("\"", "").replace("[", "").replace("]", "").replace("\\", "");
				String[] image_web = patterString.split(",");
				if(image_web != null && image_web.length > 0){
					entry.image_web = new ArrayList<String>();
					for (int i = 0; i < image_web.length; i++) {
						entry.image_web.add(image_web[i]);
					}
				}
			}
			entry.currency = JsonUtils.getString(jo, "currency");
			entry.shareurl = JsonUtils.getString(jo, "shareurl");
			entry.max_price = JsonUtils.getString(jo, "max_price");
			entry.avg_price = JsonUtils.getString(jo, "avg_price");
			entry.favor_cnt = JsonUtils.getString(jo, "favor_cnt");
			entry.comment_cnt = JsonUtils.getString(jo, "comment_cnt");
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	
/**
 * Reads only the fields a goods item carries, adding web_id, which parserEntryJson does not read;
 * image_web is flattened the same way as there.
 */
private static Entry parserGoodsEntryJson(String s) {
		
		try {		
			JSONObject jo = new JSONObject(s);
			Entry entry = new Entry();
			
			entry.web_id = JsonUtils.getString(jo, "web_id");
			entry.itemid = JsonUtils.getString(jo, "itemid");
			entry.type = JsonUtils.getString(jo, "type");
			entry.image = JsonUtils.getString(jo, "image");
			entry.itemname = JsonUtils.getString(jo, "itemname");
			entry.item_desc = JsonUtils.getString(jo, "item_desc");
			entry.brand = JsonUtils.getString(jo, "brand");
			entry.currency = JsonUtils.getString(jo, "currency");
			entry.url = JsonUtils.getString(jo, "url");
			entry.shareurl = JsonUtils.getString(jo, "shareurl");
			
			String image_web_status = JsonUtils.getString(jo, "image_web");
			if(!TextUtils.isEmpty(image_web_status)){
				String patterString = image_web_status.replace("\"", "").replace("[", "").replace("]", "").replace("\\", "");
				String[] image_web = patterString.split(",");
				if(image_web != null && image_web.length > 0){
					entry.image_web = new ArrayList<String>();
					for (int i = 0; i < image_web.length; i++) {
						entry.image_web.add(image_web[i]);
					}
				}
			}
			
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	
	/**
	 * Maps one purchase-link object to SaleHrefBean with every field as a string; null when the
	 * text is not a JSON object.
	 */
	public static SaleHrefBean parserSaleHrefBean(String s) {
		try {		
			JSONObject jo = new JSONObject(s);
			SaleHrefBean data = new SaleHrefBean();
			
			data.price = JsonUtils.getString(jo, "price");
			data.weight = JsonUtils.getString(jo, "weight");
			data.trans_cost = JsonUtils.getString(jo, "trans_cost");
			data.currency = JsonUtils.getString(jo, "currency");
			data.image = JsonUtils.getString(jo, "image");
			data.url = JsonUtils.getString(jo, "url");
			data.goodsname = JsonUtils.getString(jo, "goodsname");
			data.name = JsonUtils.getString(jo, "name");
			data.seller_info = JsonUtils.getString(jo, "seller_info");
			
			return data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Takes the first "dataList" item's "chshop_info", which is itself JSON array text, and
	 * returns its first shop offer with a positive price. No such offer, an empty "dataList" or
	 * bad JSON all end in null, since the null dereference or index error that results is caught
	 * here.
	 */
	public static ChshopInfo getChshopInfo(String s){
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				String status = JsonUtils.getString(ja.getJSONObject(0), "chshop_info");//这是一个JSON字符串
				return parserChshopInfoJson(status).get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Parses array text into shop offers, dropping any whose price is missing, JSON null, zero or
	 * negative, because a missing or null price is read as 0. All offers dropped gives an empty
	 * list, but an empty array or text that is not an array gives null. Example: prices [0, 1999,
	 * null] keep only the 1999 offer.
	 */
	private static ArrayList<ChshopInfo> parserChshopInfoJson(String s){
		try {		
			JSONArray ja = new JSONArray(s);
			if(ja != null && ja.length()>0){
				ArrayList<ChshopInfo> list = new ArrayList<ChshopInfo>();
				for(int i=0; i<ja.length(); i++){
					JSONObject jo = ja.getJSONObject(i);
					ChshopInfo entry = new ChshopInfo();
					entry.asin = JsonUtils.getString(jo, "asin");
					entry.price = jo.isNull("price")?0:jo.getInt("price");
					entry.type = JsonUtils.getString(jo, "type");
					entry.intro = JsonUtils.getString(jo, "intro");
					entry.like = JsonUtils.getString(jo, "like");
					entry.seller = JsonUtils.getString(jo, "seller");
					entry.url = JsonUtils.getString(jo, "url");
					
					if(entry.price>0){
						list.add(entry);
					}
					
				}
				
				return list;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	
	/**
	 * Parses "data" into SubClassBeans, skipping items that fail; an empty array gives null.
	 */
	public static List<SubClassBean> getSubClassInfo(String s){
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("data");
			if (ja != null && ja.length() > 0) {
			    List<SubClassBean> list = new ArrayList<SubClassBean>();
			    for (int i = 0; i < ja.length(); i++) {
			        SubClassBean subClassBean = parserSubClassJson(ja.getString(i));
			        if (subClassBean != null) {
			            list.add(subClassBean);
			        }
			    }
			    return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * title comes from "wl_title", not "title". price, min_price and max_price are read with
	 * getInt, which throws when a key is absent, so such an item becomes null and is skipped by
	 * getSubClassInfo.
	 */
	private static SubClassBean parserSubClassJson(String s) {
        try {
            JSONObject jo = new JSONObject(s);
            SubClassBean data = new SubClassBean();

            data.url = JsonUtils.getString(jo, "url");
            data.title = JsonUtils.getString(jo, "wl_title");
            data.itemHash = JsonUtils.getString(jo, "itemHash");
            data.web_id = JsonUtils.getString(jo, "web_id");
            data.itemid = JsonUtils.getString(jo, "itemid");
            data.price = jo.getInt("price");
            data.min_price = jo.getInt("min_price");
            data.max_price = jo.getInt("max_price");
            data.history = JsonUtils.getString(jo, "history");
            data.top = JsonUtils.getString(jo, "top");
            data.compare = JsonUtils.getString(jo, "compare");

            
            return data;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	
	/**
	 * Parses the item detail view. "images" and "images_l" arrive as array text and are flattened
	 * like image_web in parserEntryJson. "tags_1" must be present as an array, because
	 * getJSONArray throws otherwise and the whole detail becomes null even though the other fields
	 * were read. The raw input is printed to standard output on each call.
	 */
	public static EntryDetail parserEntryDetailJson(String s) {
		 System.out.println("d: " + s);
		
		try {		
			JSONObject jo = new JSONObject(s);
			EntryDetail entry = new EntryDetail();
			
			
			entry.title = JsonUtils.getString(jo, "title");
			entry.englishTitle = JsonUtils.getString(jo, "englishTitle");
			entry.price = JsonUtils.getString(jo, "price");
			entry.priceDesc = JsonUtils.getString(jo, "priceDesc");
			entry.currency = JsonUtils.getString(jo, "currency");
			entry.desc = JsonUtils.getString(jo, "desc");
			entry.englishDesc = JsonUtils.getString(jo, "englishDesc");
			entry.url = JsonUtils.getString(jo, "url");
			entry.seller = JsonUtils.getString(jo, "seller");
			entry.brand = JsonUtils.getString(jo, "brand");
			entry.brandDesc = JsonUtils.getString(jo, "brandDesc");
			entry.shareurl = JsonUtils.getString(jo, "shareurl");
			entry.articleID = JsonUtils.getString(jo, "articleID");
			
			//images
			String images = JsonUtils.getString(jo, "images");
			if(!TextUtils.isEmpty(images)){
				images = images.replace("\"", "").replace("[", "").replace("]", "").replace("\\", "");
				String[] imagesList = images.split(",");
				if(imagesList != null && imagesList.length > 0){
					entry.images = new ArrayList<String>();
					for (int i = 0; i < imagesList.length; i++) {
						entry.images.add(imagesList[i]);
					}
				}
			}
			//images_l
			String images_l = JsonUtils.getString(jo, "images_l");
			if(!TextUtils.isEmpty(images_l)){
				images_l = images_l.replace("\"", "").replace("[", "").replace("]", "").replace("\\", "");
				String[] imagesList = images_l.split(",");
				if(imagesList != null && imagesList.length > 0){
					entry.images_l = new ArrayList<String>();
					for (int i = 0; i < imagesList.length; i++) {
						entry.images_l.add(imagesList[i]);
					}
				}
			}
			
			JSONArray tags_1 = jo.getJSONArray("tags_1");
			if(tags_1 != null && tags_1.length() > 0){
				entry.tags_name = new ArrayList<String>();
				entry.tags_title = new ArrayList<String>();
				entry.tags_1 = new ArrayList<String>();
				entry.tags_2 = new ArrayList<String>();
				
				for (int i = 0; i < tags_1.length(); i++) {
					JSONObject object = tags_1.getJSONObject(i);
					String tagName = JsonUtils.getString(object, "tag_name");
					String tag_title = JsonUtils.getString(object, "tag_title");
					String tag_1 = JsonUtils.getString(object, "tag_1");
					String tag_2 = JsonUtils.getString(object, "tag_2");
					
					// Each tag list gains a value only when that field is non-null, so if a tag
					// lacks one field the four lists fall out of step and index i no longer names
					// the same tag in all of them.
					if (tag_title !=null) {
						entry.tags_title.add(tag_title);
					}
						
					if (tagName != null) {
						entry.tags_name.add(tagName);
					}
					
					if (tag_1 != null) {
						entry.tags_1.add(tag_1);
					}
					
					if (tag_2 != null) {
						entry.tags_2.add(tag_2);
					}
				}
			}
			
			
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Unlike parserEntryDetailJson, "images" and "images_l" are real JSON arrays here and both are
	 * required; a missing one makes the method return null, and an empty one gives an empty list
	 * rather than null.
	 */
	public static SpecDetailBean parserSpecDetailJson(String s) {
		try {		
			JSONObject jo = new JSONObject(s);
			SpecDetailBean bean = new SpecDetailBean();
			
			bean.setTitle(JsonUtils.getString(jo, "title"));
			bean.setDesc(JsonUtils.getString(jo, "desc"));
			
			JSONArray images = jo.getJSONArray("images");
			List<String> imagesList = new ArrayList<String>();
			if(images != null && images.length() > 0){
				for (int i = 0; i < images.length(); i++) {
					imagesList.add(images.getString(i));
				}
			}
			bean.setImages(imagesList);
			
			JSONArray images_l = jo.getJSONArray("images_l");
			List<String> imageslList = new ArrayList<String>();
			if(images_l != null && images_l.length() > 0){
				for (int i = 0; i < images_l.length(); i++) {
					imageslList.add(images_l.getString(i));
				}
			}
			bean.setImages_l(imageslList);
			
			bean.setCategory(JsonUtils.getString(jo, "category"));
			
			bean.setShareurl(JsonUtils.getString(jo, "shareurl"));
			
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	//-------------优惠券--------------------
	private static ArrayList<Code> getCodes(String s) {
		// Parses the "dataList" array into Code coupons with parserCodeJson, skipping failed
		// items; an empty array gives null.
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				ArrayList<Code> list = new ArrayList<Code>();
				for (int i = 0; i < ja.length(); i++) {
					Code entry = parserCodeJson(ja.getString(i));
					if (entry != null) {
						list.add(entry);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies every coupon field as a string; null when the text is not a JSON object, which lets
	 * callers skip it.
	 */
	private static Code parserCodeJson(String s) {
		try {		
			JSONObject jo = new JSONObject(s);
			Code code = new Code();
			
			code.off_code = JsonUtils.getString(jo, "off_code");
			code.off_discount = JsonUtils.getString(jo, "off_discount");
			code.off_from = JsonUtils.getString(jo, "off_from");
			code.inserttime = JsonUtils.getString(jo, "inserttime");
			code.updatetime = JsonUtils.getString(jo, "updatetime");
			code.off_url = JsonUtils.getString(jo, "off_url");
			code.off_name = JsonUtils.getString(jo, "off_name");
			code.off_ch_name = JsonUtils.getString(jo, "off_ch_name");
			code.off_content = JsonUtils.getString(jo, "off_content");
			code.off_ch_content = JsonUtils.getString(jo, "off_ch_content");
			code.off_pic = JsonUtils.getString(jo, "off_pic");
			code.endtime = JsonUtils.getString(jo, "endtime");
			code.flag = JsonUtils.getString(jo, "flag");
			code.category = JsonUtils.getString(jo, "category");
			code.discountRate = JsonUtils.getString(jo, "discountRate");
			code.symbol = JsonUtils.getString(jo, "symbol");
			code.url = JsonUtils.getString(jo, "url");
			
			return code;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	
	//---------分类分享-----------------
	public static ArrayList<ProductCate> getProductCate(String s) {
		// Parses the "dataList" array into top-level ProductCate categories; an empty array gives
		// null.
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				ArrayList<ProductCate> list = new ArrayList<ProductCate>();
				for (int i = 0; i < ja.length(); i++) {
					ProductCate cate = parserProductCateJson(ja.getString(i));
					if (cate != null) {
						list.add(cate);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same list pattern as getProductCate but builds ProductBeans, so an item with a non-numeric
	 * "cid" is dropped by parserProductBeanJson.
	 */
	public static List<ProductBean> getProductBean(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			if (ja != null && ja.length() > 0) {
				List<ProductBean> list = new ArrayList<ProductBean>();
				for (int i = 0; i < ja.length(); i++) {
					ProductBean cate = parserProductBeanJson(ja.getString(i));
					if (cate != null) {
						list.add(cate);
					}
				}
				
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reads the "brands" array into HotBrandBeans; brands whose "id" is not an integer are
	 * dropped.
	 */
	public static List<HotBrandBean> getHotBrandBean(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("brands");
			if (ja != null && ja.length() > 0) {
				List<HotBrandBean> list = new ArrayList<HotBrandBean>();
				for (int i = 0; i < ja.length(); i++) {
					HotBrandBean cate = parserHotBrandBeanJson(ja.getString(i));
					if (cate != null) {
						list.add(cate);
					}
				}
				
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same "brands" array as getHotBrandBean but built into AllBrandBeans through setters.
	 */
	public static List<AllBrandBean> getAllBrandBean(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("brands");
			if (ja != null && ja.length() > 0) {
				List<AllBrandBean> list = new ArrayList<AllBrandBean>();
				for (int i = 0; i < ja.length(); i++) {
					AllBrandBean cate = parserALLBrandBeanJson(ja.getString(i));
					if (cate != null) {
						list.add(cate);
					}
				}
				
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Walks to dataList[positon].child and parses each child into a SecondProductBean, giving each
	 * kept bean a 1-based position from its index in child, so child index 0 becomes 1 and a
	 * dropped child leaves a gap. An out-of-range positon throws inside the try and returns null.
	 */
	public static List<SecondProductBean> getSecondProductBean(String s,int positon) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			JSONArray child = ja.getJSONObject(positon).getJSONArray("child");
			if (child != null && child.length() > 0) {
				List<SecondProductBean> list = new ArrayList<SecondProductBean>();
				for (int i = 0; i < child.length(); i++) {
					SecondProductBean cate = parserSecondProductBeanJson(child.getString(i));
					if (cate != null) {
						cate.setPositon(i+1);
						list.add(cate);
					}
				}
				
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Walks two levels down, dataList[clickpositon].child[positon].child, so clickpositon picks
	 * the top category and positon the second-level one; an out-of-range index or a missing
	 * "child" gives null.
	 */
	public static List<ThirdProductBean> getThirdProductBean(String s,int clickpositon,int positon) {
		try {
			JSONObject jo = new JSONObject(s);
			JSONArray ja = jo.getJSONArray("dataList");
			JSONArray child = ja.getJSONObject(clickpositon).getJSONArray("child");
			JSONArray Thirdchild = child.getJSONObject(positon).getJSONArray("child");
			if (Thirdchild != null && Thirdchild.length() > 0) {
				List<ThirdProductBean> list = new ArrayList<ThirdProductBean>();
				for (int i = 0; i < Thirdchild.length(); i++) {
					ThirdProductBean cate = parserThirdProductBeanJson(Thirdchild.getString(i));
					if (cate != null) {
						list.add(cate);
					}
				}
				
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the category's five string fields; null when the text is not a JSON object.
	 */
	private static ProductCate parserProductCateJson(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			ProductCate cate = new ProductCate();
			cate.i = JsonUtils.getString(jo, "i");
			cate.cate_img = JsonUtils.getString(jo, "cate_img");
			cate.p_cate_img = JsonUtils.getString(jo, "p_cate_img");
			cate.category_0 = JsonUtils.getString(jo, "category_0");
			cate.wl_category_0 = JsonUtils.getString(jo, "wl_category_0");
			return cate;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Tag2 is the integer value of "cid", so "cid" must be numeric text; "12" gives 12, while a
	 * non-numeric or absent cid throws and the item becomes null.
	 */
	private static ProductBean parserProductBeanJson(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			ProductBean bean = new ProductBean();
			bean.i = JsonUtils.getString(jo, "i");
			bean.cate_img = JsonUtils.getString(jo, "cate_img");
			bean.p_cate_img = JsonUtils.getString(jo, "p_cate_img");
			bean.cid = JsonUtils.getString(jo, "cid");
			bean.title = JsonUtils.getString(jo, "title");
			bean.Tag2 = Integer.parseInt(JsonUtils.getString(jo, "cid"));

			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Field names differ from the JSON keys: TagTitle takes "brandnew", TagName takes "brand", and
	 * Tag2 is the integer value of "id", whose parse failure drops the brand.
	 */
	private static HotBrandBean parserHotBrandBeanJson(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			HotBrandBean bean = new HotBrandBean();
			bean.logo = JsonUtils.getString(jo, "logo");
			bean.TagTitle = JsonUtils.getString(jo, "brandnew");
			bean.TagName = JsonUtils.getString(jo, "brand");
			bean.Tag2 = Integer.parseInt(JsonUtils.getString(jo, "id"));

			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Same key mapping as parserHotBrandBeanJson, applied through setters.
	 */
	private static AllBrandBean parserALLBrandBeanJson(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			AllBrandBean bean = new AllBrandBean();
			bean.setTagName(JsonUtils.getString(jo, "brand"));
			bean.setLogo(JsonUtils.getString(jo, "logo"));
			bean.setTagTitle(JsonUtils.getString(jo, "brandnew"));
			bean.setTag2(Integer.parseInt(JsonUtils.getString(jo, "id")));

			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Both the id and Tag3 come from "cid", one as text and one as an integer, so a non-numeric
	 * cid drops the item.
	 */
	private static SecondProductBean parserSecondProductBeanJson(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			SecondProductBean bean = new SecondProductBean();
			bean.setTitle(JsonUtils.getString(jo, "title"));
			bean.setId(JsonUtils.getString(jo, "cid"));
			bean.setTag3(Integer.parseInt(JsonUtils.getString(jo, "cid")));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Unlike the second level, the id is kept only as text, so a non-numeric cid does not drop the
	 * item.
	 */
	private static ThirdProductBean parserThirdProductBeanJson(String s) {
		try {
			JSONObject jo = new JSONObject(s);
			ThirdProductBean bean = new ThirdProductBean();
			bean.setTitle(JsonUtils.getString(jo, "title"));
			bean.setId(JsonUtils.getString(jo, "cid"));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	//商品价格，历史最低商品与最高价-------------------------------
	
	private static GoodsMsgBean parserGoodsMsgBeanJson(String s) {
		// The "history" value is stored through setHistroy.
		try {
			JSONObject jo = new JSONObject(s);
			GoodsMsgBean bean = new GoodsMsgBean();
			bean.setPrice(JsonUtils.getString(jo, "price"));
			bean.setHistroy(JsonUtils.getString(jo, "history"));
			bean.setTop(JsonUtils.getString(jo, "top"));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
	
	/**
	 * Returns a bean only when "success" is the integer 1; a missing or JSON-null "success" counts
	 * as 0 and gives null. The bean's id is read from the key "Tag2".
	 */
	public static ConnectionBean getConnectionBean(String jsonString) {
		try {
			JSONObject obj = new JSONObject(jsonString);
			if(obj != null){
			    int resultCode = obj.isNull("success") ? 0 : obj.getInt("success");
	    		if(resultCode == 1){
    				ConnectionBean bean = new ConnectionBean();
    				bean.id = JsonUtils.getString(obj, "Tag2");
    				bean.appid = JsonUtils.getString(obj, "appid");
    				bean.created_at = JsonUtils.getString(obj, "created_at");
    				bean.contact = JsonUtils.getString(obj, "contact");
    				return bean;
	    		}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// 获取视频信息
	public static ArrayList<VideoBean> getVideoBeans(String jsonString) {
	    // Unlike most list methods here, this returns an empty list, not null, when "success" is
	    // not 1 or "list" is empty; only a parse error makes it null, discarding items already
	    // read.
	    ArrayList<VideoBean> items = new ArrayList<VideoBean>();
		try {
			JSONObject obj = new JSONObject(jsonString);
			if (obj != null) {
			    int resultCode = obj.isNull("success") ? 0 : obj.getInt("success");
				if(resultCode == 1){
					JSONArray jsonArray = obj.getJSONArray("list");
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i ++) {
							JSONObject temp =  jsonArray.getJSONObject(i);
							if (temp != null) {
								VideoBean item = new VideoBean();
								item.id = JsonUtils.getString(temp, "Tag2");
								item.appid = JsonUtils.getString(temp, "appid");
								item.company = JsonUtils.getString(temp, "company");
								item.icon = JsonUtils.getString(temp, "icon");
								item.product_name = JsonUtils.getString(temp, "product_name");
								item.url = JsonUtils.getString(temp, "url");
								item.src = JsonUtils.getString(temp, "src");
								items.add(item);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			items = null;
		}
		return items;
	}
	
	//解析Ads数据
	public static ArrayList<DailyAdBean> getAds(String jsonString){
		// The input is a top-level array. Each key that is missing or JSON null becomes an empty
		// string instead of throwing, and the "class" key goes to classType. An empty array gives
		// an empty list; a parse error gives null.
		ArrayList<DailyAdBean> items  = new ArrayList<DailyAdBean>();
		try {
			JSONArray obj = new JSONArray(jsonString);
			if(obj != null){
				if(obj.length() > 0){
					for (int i = 0; i<obj.length(); i++) {
						JSONObject temp = obj.getJSONObject(i);
						if(temp != null){
							DailyAdBean item = new DailyAdBean();
							item.width = temp.isNull("width")?"":temp.getString("width");
							item.height = temp.isNull("height")?"":temp.getString("height");
							item.url = temp.isNull("url")?"":temp.getString("url");
							item.type = temp.isNull("type")?"":temp.getString("type");
							item.image_path = temp.isNull("image_path")?"":temp.getString("image_path");
							item.classType = temp.isNull("class")?"":temp.getString("class");
							item.linktype = temp.isNull("linktype")?"":temp.getString("linktype");
							item.timestamp = temp.isNull("timestamp")?"":temp.getString("timestamp");
							item.ad_id = temp.isNull("ad_id")?"":temp.getString("ad_id");
							item.duration = temp.isNull("duration")?"":temp.getString("duration");
							item.hideADView = temp.isNull("hideADView")?"":temp.getString("hideADView");
							item.hidden = temp.isNull("hidden")?"":temp.getString("hidden");
							item.udid = temp.isNull("udid")?"":temp.getString("udid");
							items.add(item);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			items = null;
		}
		return items;
	}
	
	//设备初始化时的开机广告
	public static StartAdBean getStartAdBean(String jsonString){
		// Uses only the first element of the array and ignores the rest; an empty array or bad
		// JSON gives null.
		StartAdBean adBean = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			if(jsonArray != null){
				if(jsonArray.length() > 0){
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					if(jsonObject != null){
						adBean = new StartAdBean();
						adBean.width = JsonUtils.getString(jsonObject, "width");
						adBean.height = JsonUtils.getString(jsonObject, "height");
						adBean.type = JsonUtils.getString(jsonObject, "type");
						adBean.image_path = JsonUtils.getString(jsonObject, "image_path");
						adBean.classString = JsonUtils.getString(jsonObject, "class");
						adBean.linktype = JsonUtils.getString(jsonObject, "linktype");
						adBean.timestamp = JsonUtils.getString(jsonObject, "timestamp");
						adBean.ad_id = JsonUtils.getString(jsonObject, "ad_id");
						adBean.displayTime = JsonUtils.getString(jsonObject, "displayTime");
						adBean.reactive = JsonUtils.getString(jsonObject, "reactive");
						adBean.hideADView = JsonUtils.getString(jsonObject, "hideADView");
						adBean.hidden = JsonUtils.getString(jsonObject, "hidden");
						adBean.scaleModel = JsonUtils.getString(jsonObject, "scaleModel");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return adBean;
	}

	
	/**
	 * Result of getJSONType, where JSON_TYPE_ERROR covers both empty input and any first character
	 * other than an opening brace or bracket.
	 */
	public enum JSON_TYPE { 
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR 
    } 
	
	/**
	 * Looks only at the first character, so it neither trims nor validates the rest: "[1,2]" gives
	 * JSON_TYPE_ARRAY, "{x" gives JSON_TYPE_OBJECT, and " {}" with a leading space gives
	 * JSON_TYPE_ERROR; null or empty input also gives JSON_TYPE_ERROR.
	 */
	public static JSON_TYPE getJSONType(String str) { 
        if (TextUtils.isEmpty(str)) { 
            return JSON_TYPE.JSON_TYPE_ERROR; 
        } 
        // The emptiness check above guarantees at least one character, so substring(0, 1) cannot
        // go out of range.
        final char[] strChar = str.substring(0, 1).toCharArray(); 
        final char firstChar = strChar[0]; 

        return (firstChar == '{') ? JSON_TYPE.JSON_TYPE_OBJECT 
                : ((firstChar == '[') ? JSON_TYPE.JSON_TYPE_ARRAY : JSON_TYPE.JSON_TYPE_ERROR); 
    }
	
	/**
	 * Builds a FontBean per array element, always passing 1 as the first constructor argument. On
	 * any error it returns the fonts built so far instead of null, e.g. if the third element is
	 * not an object the first two are returned.
	 */
	public static ArrayList<FontBean> getFonts(String jsonString) {
        ArrayList<FontBean> items = new ArrayList<FontBean>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();

            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = JsonUtils.getString(jsonObject, "title");
                String img = JsonUtils.getString(jsonObject, "img");
                String url = JsonUtils.getString(jsonObject, "url");
                String fname = JsonUtils.getString(jsonObject, "fname");
                String url_bold = JsonUtils.getString(jsonObject, "url_bold");
                String fname_bold = JsonUtils.getString(jsonObject, "fname_bold");

                FontBean item = new FontBean(1, title, img, url, fname,
                        url_bold, fname_bold);
                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

	/**
	 * Uses the opt getters, which yield "" for absent strings and null for absent arrays or
	 * objects, so a missing "data" array fails on length() and the whole result becomes null. Each
	 * "desc" element is an object whose "feature" string is appended to the bean's desc list.
	 */
	public static ArrayList<OverseaSuppliersBean> getOverseaSuppliersList(String
			jsonString) {
		ArrayList<OverseaSuppliersBean> beans = new ArrayList<OverseaSuppliersBean>();
		try {
			JSONArray dataArray = new JSONObject(jsonString)
			.optJSONArray("data");
			int length =  dataArray.length();
			for (int i = 0; i < length; i++) {

				JSONObject beanObject = dataArray.optJSONObject(i);
				OverseaSuppliersBean bean = new OverseaSuppliersBean();
				bean.name = beanObject.optString("name");
				if(!beanObject.isNull("desc")){
					JSONArray descArray =beanObject.optJSONArray("desc");
					int descLength = descArray.length();
					for (int j = 0; j < descLength; j++) {
						String utf8String = descArray.optJSONObject(j)
						.optString("feature") ;
						bean.desc.add(utf8String);
					}
				}
				bean.logourl = beanObject.optString("logourl");
				bean.websiteurl = beanObject.optString("websiteurl");
				beans.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			beans =null;
		}
		return beans;
	}
	
	// 快递列表
	public static HashMap<String, ExpressBean> getExpressListMap(String transportJsonString) {
		// The outer keys only lead to each courier object; the map is keyed by that object's
		// "exid". Two couriers with the same exid leave only the one iterated later, and
		// JSONObject key order is not defined, so which one survives is not fixed. A value that is
		// not an object makes the whole map null.
		HashMap<String, ExpressBean> map = new HashMap<String, ExpressBean>();
		try {
			JSONObject object = new JSONObject(transportJsonString);
			Iterator<String> keys = object.keys();
			String type = null;
			while (keys.hasNext()) {
				String next = (String) keys.next();
				JSONObject beanObject = object.optJSONObject(next);
				type = beanObject.optString("type");
				ExpressBean bean = new ExpressBean();
				bean.name = beanObject.optString("name");
				bean.type = type;
				bean.url = beanObject.optString("url");
				//物流信息编号company
				bean.exid = beanObject.optString("exid");
				bean.jp = beanObject.optString("jp");
				bean.eu = beanObject.optString("eu");
				bean.am = beanObject.optString("am");
				bean.au = beanObject.optString("au");
				bean.companyid = beanObject.optString("companyid");
				bean.pinyin = beanObject.optString("pinyin");
				bean.logourl = beanObject.optString("logourl");
				bean.popular = beanObject.optString("popular");
				bean.quickadd = beanObject.optString("quickadd");
				bean.phonenumber = beanObject.optString("phonenumber");
				bean.price = beanObject.optString("price");
				bean.email = beanObject.optString("email");
				bean.state = beanObject.optString("state");
				bean.desc = beanObject.optString("desc");
				bean.qq = beanObject.optString("qq");
				// A courier without "exid" is stored under the empty-string key, since optString
				// returns "" for a missing key.
				map.put(bean.exid, bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			map = null;
		}
		return map;
	}
	//----根据快递单号与快递公司获取快递信息----------------
	public static PackageTracingBean getExpressTracing(String result) {
		// Copies the tracking fields as strings, falling back to transitcompany when
		// transitcompanyid is empty. Each "trackinglistdata" element gives one time and status
		// pair. When "ret" is "-1" that list is replaced by a single entry stamped with the
		// current device time in the local time zone, formatted yyyy-MM-dd HH:mm:ss, with a fixed
		// status text. Bad JSON gives null.
		PackageTracingBean bean = new PackageTracingBean();
		try {
			JSONObject object = new JSONObject(result);
			bean.a_delivered = object.optString("a_delivered");
			bean.delivered = object.optString("delivered");
			bean.newst = object.optString("newst");
			bean.ret = object.optString("ret");
			bean.errmsg = object.optString("errmsg");
			bean.companytype = object.optString("companytype");
			bean.transitcompany = object.optString("transitcompany");
			bean.expressid = object.optString("expressid");
			
			bean.transitcompanyid = object.optString("transitcompanyid");
			if (bean.transitcompanyid == null || "".equals(bean.transitcompanyid)) {
				bean.transitcompanyid = bean.transitcompany;
			}

			JSONArray trackinglistdataArray = object
					.optJSONArray("trackinglistdata");
			// optJSONArray gives null for an absent or non-array value, which leaves
			// trackinglistdata unset.
			if (trackinglistdataArray != null) {
				int length = trackinglistdataArray.length();
				ArrayList<PackageTracingBean.TracingData> tracingDatas = new ArrayList<PackageTracingBean.TracingData>();
				for (int i = 0; i < length; i++) {
					JSONObject trackingObject = trackinglistdataArray.getJSONObject(i);
					PackageTracingBean.TracingData tracingData = new PackageTracingBean.TracingData();
					tracingData.time = trackingObject.optString("time");
					tracingData.status = trackingObject.optString("status");
					tracingDatas.add(tracingData);
				}
				bean.trackinglistdata = tracingDatas;
			}
			// 如果用户输入的物流单号与转运公司不搭的话会拿到这个信息
			if (bean.ret != null && "-1".equals(bean.ret)) {
				ArrayList<PackageTracingBean.TracingData> tracingDatas = new ArrayList<PackageTracingBean.TracingData>();
				PackageTracingBean.TracingData tracingData = new PackageTracingBean.TracingData();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				tracingData.time = sdf.format(new Date());
				tracingData.status = "单号或者物流公司有误，或尚未产生物流轨迹";
				tracingDatas.add(tracingData);
				bean.trackinglistdata = tracingDatas;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bean = null;
		}
		return bean;
	}
	
	/**
	 * Reads errcode, the "data" messages, exchange rates and upStatus. A message of type "express"
	 * or "price" has its "message" field parsed again as JSON into messageObject; if that inner
	 * parse fails the message is still added with messageObject left unset, and no trace is
	 * printed. Any outer failure returns null, also without a trace.
	 */
	public static MessageListBean getMessageListBean(String messageJsonString) {
		MessageListBean listBean = new MessageListBean();
		try {
			JSONObject object = new JSONObject(messageJsonString);
			listBean.errcode = object.optInt("errcode");
			JSONArray dataArray = object.optJSONArray("data");
			if (dataArray != null) {
				int length = dataArray.length();
				for (int i = 0; i < length; i++) {
					MessageBean bean = new MessageBean();
					JSONObject dataObject = dataArray.getJSONObject(i);
					bean.mid = dataObject.optString("mid");
					bean.userid = dataObject.optString("userid");
					bean.nickname = dataObject.optString("nickname");
					bean.username = dataObject.optString("username");
					bean.message = dataObject.optString("message");
					bean.type = dataObject.optString("type");
					bean.ts = dataObject.optString("ts");
					bean.flag = dataObject.optString("flag");
					bean.update_ts = dataObject.optString("update_ts");
					bean.readflag = dataObject.optString("readflag");
					
					try {
				    	//填充不同的body
				    	if ("express".equals(bean.type)) {
				    		JSONObject messageObject = new JSONObject(bean.message);
				    		MessageExpressBean expressBean = new MessageExpressBean();
				    		expressBean.location = messageObject.optString("location");
				    		expressBean.ship_id = messageObject.optString("ship_id");
				    		expressBean.trans_id = messageObject.optString("trans_id");
				    		expressBean.ship_num = messageObject.optString("ship_num");
				    		expressBean.ts = messageObject.optString("ts");
				    		expressBean.goodsname = messageObject.optString("goodsname");
				    		expressBean.ship_company = messageObject.optString("ship_company");
				    		expressBean.trans_company = messageObject.optString("trans_company");
				    		expressBean.last_status = messageObject.optString("last_status");
				    		bean.messageObject = expressBean;
						}else if ("price".equals(bean.type)) {
							JSONObject priceObject = new JSONObject(bean.message);
							MessagePriceBean priceBean = new MessagePriceBean();
							priceBean.p_price = priceObject.optString("p_price");
							priceBean.c_price = priceObject.optString("c_price");
							priceBean.old_c_price = priceObject.optString("old_c_price");
							priceBean.addts = priceObject.optString("addts");
							priceBean.goodsname = priceObject.optString("goodsname");
							priceBean.hash = priceObject.optString("hash");
							priceBean.location = priceObject.optString("location");
							priceBean.symbol = priceObject.optString("symbol");
							priceBean.image = priceObject.optString("image");
							priceBean.itemid = priceObject.optString("itemid");
							priceBean.location_jump = priceObject.optString("location_jump");
							priceBean.refer = priceObject.optString("refer");
				    		bean.messageObject = priceBean;
						}
					} catch (Exception e) {}
					
					listBean.data.add(bean);
				}
			}
			// The rates come from the key "exchage" as spelled here; optDouble gives NaN for a
			// missing rate, and a missing object leaves us, jp and de untouched.
			JSONObject exchageObject = object.optJSONObject("exchage");
			if (exchageObject != null) {
				listBean.us = exchageObject.optDouble("us");
				listBean.jp = exchageObject.optDouble("jp");
				listBean.de = exchageObject.optDouble("de");
			}
			listBean.upStatus = object.optInt("upStatus");
		} catch (Exception e) {
			listBean = null;
		}
		return listBean;
	}

	
	// 直接解析服务器返回的列表Json
	public static ArrayList<PriceRemindRespondBean> getPriceRemindRespondList(
			String jsonStringNew) {
		// Parses a top-level array of reminder responses. Each "origion_req" is URL-decoded and
		// parsed into the inner PriceRemindBean, which then takes the outer ts, the outer price as
		// nowprice when that price is not empty, and the outer notify. Any failure, including a
		// malformed percent escape in one request, makes the whole list null, not just that item.
		ArrayList<PriceRemindRespondBean> list = null;
		try {
			JSONArray jsonArray = new JSONArray(jsonStringNew);
			list = new ArrayList<PriceRemindRespondBean>();
			if (jsonArray != null) {
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					PriceRemindRespondBean priceRemindRespondBean = new PriceRemindRespondBean();
					JSONObject dataObject = jsonArray.getJSONObject(i);
					priceRemindRespondBean.result = dataObject
							.optString("result");
					priceRemindRespondBean.operation = dataObject
							.optString("operation");
					priceRemindRespondBean.price = dataObject
							.optString("price");
					priceRemindRespondBean.al = dataObject.optString("al");
					priceRemindRespondBean.index = dataObject.optString("index");
					priceRemindRespondBean.origion_req = dataObject
							.optString("origion_req");
					priceRemindRespondBean.ts = dataObject.optString("ts");
					priceRemindRespondBean.hash = dataObject.optString("hash");
					priceRemindRespondBean.notify = dataObject.optInt("notify");
					priceRemindRespondBean.svr_location = dataObject.optString("svr_location");
					// optString never returns null, so decoding always runs; an empty origion_req
					// decodes to empty text that getPriceRemindBean cannot parse, leaving object
					// null.
					if (priceRemindRespondBean.origion_req !=  null) {
						// URLDecoder turns %XX sequences into characters and + into a space, e.g.
						// %7B%22index%22%3A%221%22%7D becomes {"index":"1"}.
						String decode = URLDecoder.decode(priceRemindRespondBean.origion_req);
						priceRemindRespondBean.object = getPriceRemindBean(decode);
						if (priceRemindRespondBean.object != null) {
							priceRemindRespondBean.object.ts = priceRemindRespondBean.ts;
							if (!"".equals(priceRemindRespondBean.price)) {
								priceRemindRespondBean.object.nowprice = priceRemindRespondBean.price;
							}
							if (!"".equals(priceRemindRespondBean.notify)) {
								priceRemindRespondBean.object.notify = priceRemindRespondBean.notify;
							}
						}
					}
					list.add(priceRemindRespondBean);
				}
			}
		} catch (Exception e) {
			list = null;
		}

		return list;
	}
	 
	/**
	 * Parses the decoded original request. Top-level index, ts, userid, query_ts and type are
	 * always read; the nested "json" object, when present and not null, supplies price, url,
	 * weight, symbol and nowprice, plus the optional "uniq" object (id, param and an unescaped
	 * name) and the optional "prodpics" image array. Bad JSON gives null.
	 */
	private static PriceRemindBean getPriceRemindBean(String jsonString) {
		PriceRemindBean bean;
		try {
			JSONObject object = new JSONObject(jsonString);
			bean = new PriceRemindBean();
			bean.index = object.optString("index");
			if (!object.isNull("json")) {
				JSONObject jsonObject = object.getJSONObject("json");
				bean.price =jsonObject.optString("price");
				bean.url = jsonObject.optString("url");
				if (!jsonObject.isNull("uniq")) {
					JSONObject uniqObject = jsonObject.getJSONObject("uniq");
					//==========商品的服务器端id
		            bean.id = uniqObject.optString("id");
					// unescape returns the name unchanged when decoding throws, so a malformed
					// name does not fail the whole bean.
					bean.name = unescape(uniqObject.optString("name"));
					bean.param = uniqObject.optString("param");
				}
				if (!jsonObject.isNull("prodpics")) {
					//==========prodpics
					JSONArray prodpicsArray = jsonObject.getJSONArray("prodpics");
					ArrayList<String> prodpics = new ArrayList<String>();
					for (int i = 0; i < prodpicsArray.length(); i++) {
						prodpics.add(prodpicsArray.getString(i));
					}
					bean.prodpics = prodpics;
				}
				bean.weight = jsonObject.optString("weight");
				//==========货币符
				bean.symbol = jsonObject.optString("symbol");
				//==========nowprice服务器传过来的字段，当前价格。
				bean.nowprice = jsonObject.optString("nowprice");
			}
			bean.ts = object.optString("ts");
			bean.userid = object.optString("userid");
			bean.query_ts = object.optString("query_ts");
			bean.type = object.optInt("type");
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}

	/**
	 * 按 javascript escape 格式解码，失败时原样返回
	 *  @param text
	 *  @return
	 */
	private static String unescape(String text) {
		// Catches Throwable rather than Exception, so even an Error raised while decoding leaves
		// the input text as the result.
		try {
			text = Escape.unescape(text);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return text;
	}
	
	// 直接解析返回的最上层的Json
	public static PriceRemindOpResultBean getPriceRemindOpResultBean(
			String jsonString) {
		// Reads the operation result and decodes its "origion_req" into a PriceRemindBean, which
		// always takes the outer notify and takes the outer price as nowprice only when that price
		// is not empty. An unparsable request still returns the outer bean with object null; bad
		// outer JSON or a malformed percent escape gives null.
		PriceRemindOpResultBean bean;
		try {
			JSONObject object = new JSONObject(jsonString);
			bean = new PriceRemindOpResultBean();
			bean.al = object.optInt("al");
			bean.result = object.optInt("result");
			bean.operation = object.optString("operation");
			bean.price = object.optString("price");
			bean.index = object.optString("index");
			bean.hash = object.optString("hash");
			bean.assign_price = object.optString("assign_price");
			bean.notify = object.optInt("notify");
			bean.origion_req = object.optString("origion_req");
			// 解析出PriceRemindBean
			if (bean.origion_req != null) {
				String decode = URLDecoder.decode(bean.origion_req);
				PriceRemindBean priceRemindBean = getPriceRemindBean(decode);
				if (priceRemindBean != null) {
					priceRemindBean.notify = bean.notify;
					if (!"".equals(bean.price)) {
						priceRemindBean.nowprice  = bean.price;
					}
				}
				bean.object = priceRemindBean;
			}
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
	
	// 直接解析返回的最上层的Json
	public static PackageOpResultBean getPackageOpResultBean(
			String jsonString) {
		// Reads the parcel operation result and decodes "origion_req" into a PackageBean; as with
		// price reminders, an unparsable request leaves object null, while bad outer JSON or a
		// malformed percent escape gives null.
		PackageOpResultBean bean;
		try {
			JSONObject object = new JSONObject(jsonString);
			bean = new PackageOpResultBean();
			bean.al = object.optInt("al");
			bean.result = object.optInt("result");
			bean.operation = object.optString("operation");
			bean.ship_num = object.optString("ship_num");
			bean.origion_req = object.optString("origion_req");
			// 解析出PackageBean
			if (bean.origion_req != null) {
				String decode = URLDecoder.decode(bean.origion_req);
				PackageBean packageBean = getPackageBean(decode);
				bean.object = packageBean;
			}
		} catch (Exception e) {
			bean = null;
		}
		return bean;
	}
	
	// 直接解析服务器返回的列表Json
		public static ArrayList<PackageRespondBean> getPackageRespondList(
				String jsonStringNew) {
			// Parses a top-level array of parcel responses, decoding each "origion_req" into a
			// PackageBean that takes the outer notify. Unlike getPriceRemindRespondList, no ts or
			// price is copied. Any failure makes the whole list null.
			ArrayList<PackageRespondBean> list = null;
			try {
				JSONArray jsonArray = new JSONArray(jsonStringNew);
				list = new ArrayList<PackageRespondBean>();
				if (jsonArray != null) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						PackageRespondBean packageRespondBean = new PackageRespondBean();
						JSONObject dataObject = jsonArray.getJSONObject(i);
						packageRespondBean.result = dataObject
								.optString("result");
						packageRespondBean.origion_req = dataObject
								.optString("origion_req");
						packageRespondBean.notify = dataObject.optInt("notify");
						if (packageRespondBean.origion_req !=  null) {
							String decode = URLDecoder.decode(packageRespondBean.origion_req);
							PackageBean packageBean = getPackageBean(decode);
							if (packageBean != null) {
								// 设置服务器端的notify属性
								packageBean.notify = packageRespondBean.notify;
							}
							packageRespondBean.object = packageBean;
						}
						list.add(packageRespondBean);
					}
				}
			} catch (Exception e) {
				list = null;
			}
			return list;
		}
		
		/**
		 * Maps the decoded request's keys shipNum, shipProName, time and shipComp to PackageBean
		 * fields. The courier id "apex" is replaced by "ykm" before lookup through
		 * ExpressUtils.getExpressBeanById, for both the overseas courier and transComp. A
		 * transComp courier of type "0" marks a domestic parcel and fills the domestic fields,
		 * type "2" fills the transfer-company fields, and any other type or an unknown id fills
		 * neither. An empty transComp sets packageType to 1. Bad JSON gives null.
		 */
		private static PackageBean getPackageBean(String jsonString) {
			PackageBean packageBean;
			try {
				JSONObject object = new JSONObject(jsonString);
				packageBean = new PackageBean();
				//运单号
				packageBean.waybillNumber = object.optString("shipNum");
				//商品名称
				packageBean.packageName = object.optString("shipProName");
				//提交时间
				packageBean.timestamp = object.optString("time");
				//国外运送公司
				packageBean.oversea_exid = object.optString("shipComp");
				if (packageBean.oversea_exid.equals("apex")) {
					packageBean.oversea_exid = "ykm";
				}
				
				// The overseas name is copied only when the lookup finds the id; otherwise
				// oversea_name keeps whatever PackageBean starts with.
				ExpressBean overseaExpressBean = ExpressUtils.getExpressBeanById(packageBean.oversea_exid);
				if (overseaExpressBean != null) {
					packageBean.oversea_name = overseaExpressBean.name;
				}
				
				//国内转运公司
				String transComp = object.optString("transComp");
				// optString never returns null, so this test amounts to checking for an empty
				// string.
				if(transComp != null && !"".equals(transComp)){
					if (transComp.equals("apex")) {
						transComp = "ykm";
					}
					ExpressBean expressBean = ExpressUtils.getExpressBeanById(transComp);
					if (expressBean != null) {
						if ("0".equals(expressBean.type)) {
							//国内的物品
							packageBean.domestic_exid = transComp;
							packageBean.domestic_name = expressBean.name;
							packageBean.packageType = PackageBean.TYPE_DOMESTIC;
						}else if ("2".equals(expressBean.type)) {
							//转运公司
							packageBean.transport_exid = transComp;
							packageBean.transport_name = expressBean.name;
						}
 					}
				} else {
					packageBean.packageType = 1;
				}            
			} catch (Exception e) {
				packageBean =null;
		}
			return packageBean;
		}	
}
