/*
 * Static helpers that share the app-wide preferences held in MMUtils. They keep a search history
 * stored as one delimited string, exchange rates fetched in the background and cached as floats,
 * and key builders for remarks and marks. Other helpers walk view trees to redraw custom text
 * views and delete cached images found by a hash of their URL. Price-reminder and package
 * operations each build a JSON body, URL-encode it, POST it and parse the reply through
 * JsonManager. The InThread variants run the same call on a new thread and hand the result to a
 * callback on that same thread.
 */
package phone.com.belvilio.util;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MD5Util;
import com.belvilio.mmutils.MMUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.view.MyButton;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;

public class AppUtils {
	
    /**
     * Returns null, not an empty list, when nothing is stored or after cleanSaleSearchHistory.
     * Otherwise it returns the entries newest first, because addSaleSearchHistory prepends, and
     * skips empty pieces. Example: stored "b<S>a<S>" splits to ["b","a"].
     */
    public static ArrayList<String>  getSaleSearchHistory(){
    	ArrayList<String> arrayList=null;
    	
    	String saleSearchHistory=MMUtils.sharedPreferences.getString(SaleSearchHistoryKey, "");
    	if(!TextUtils.isEmpty(saleSearchHistory)){
    		arrayList=new ArrayList<String>();
    		String[] strs=saleSearchHistory.split(SaleSearchHistorySplit);
    		for(int i=0;i<strs.length;i++){
    			if(!TextUtils.isEmpty(strs[i]) ){
    				arrayList.add(strs[i]);
    			}
    		}
    		
    	}
    	
    	return arrayList;
	}
    
    /**
     * Moves searchText to the front. While the rest is rebuilt, any earlier copy of searchText is
     * dropped and each kept entry is followed by the separator, and then searchText and a
     * separator are prepended. Example: stored "a<S>b<S>" with "b" added gives "b<S>a<S>". With
     * nothing stored the result is "b<S>". The list has no length cap.
     */
    public static void addSaleSearchHistory(String  searchText){
    	String saleSearchHistory=MMUtils.sharedPreferences.getString(SaleSearchHistoryKey, "");
    	if(!TextUtils.isEmpty(saleSearchHistory)){
    		String strSplit="";
    		String[] strs=saleSearchHistory.split(SaleSearchHistorySplit);
    		for(int i=0;i<strs.length;i++){
    			if(!TextUtils.isEmpty(strs[i]) && !searchText.equals(strs[i])){
    				strSplit+=(strs[i]+SaleSearchHistorySplit);
    			}
    		}
    		saleSearchHistory=strSplit;
    		
    	}
    	

		// commit() writes synchronously before returning, so a read right after sees the new
		// history.
		MMUtils.editor.putString(SaleSearchHistoryKey, searchText+ SaleSearchHistorySplit + saleSearchHistory).commit();
    }

    public static void cleanSaleSearchHistory(){  	
		// getSaleSearchHistory reports the empty string stored here as null.
		MMUtils.editor.putString(SaleSearchHistoryKey, "").commit();
    }

    
    
	/**
	 * Preference key under which the whole history is kept as one string.
	 */
	private static String SaleSearchHistoryKey = "getSaleSearchHistory";
	/**
	 * Placed after every entry and passed to String.split, which reads it as a regular expression.
	 */
	private static String SaleSearchHistorySplit = "wgwt5fc2g4543g2s";

	
    /**
     * Each key builder below prefixes the id with a fixed tag, so keys for different kinds of item
     * with the same id stay distinct. A null id yields the text "null" after the prefix.
     */
    public static String getExhibitorRemarkKey(String exhibitorid){
    	return "exhibitor_remark_" + exhibitorid;
    }
    
    public static String getProductRemarkKey(String productid){
    	return "product_remark_" + productid;
    }
    
    public static String getActivityRemarkKey(String activityid){
    	return "activity_remark_" + activityid;
    }
    
    public static String getMeetRemarkKey(String meetid){
    	return "meet_remark_" + meetid;
    }
    
    public static String getExhibitorMarkKey(String exhibitorid){
    	return "exhibitor_sign_" + exhibitorid;
    }
    
    /**
     * Fetches rates on a new thread and stores each non-zero EUR, JPY or USD value. A missing or
     * null field reads as 0 and leaves the previously stored rate in place. Any network or parse
     * error is printed and swallowed.
     */
    public static void updateRate(){
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					String rateString = HttpUtil.request(CodeConst.getRateUrl());
					JSONObject jo = new JSONObject(rateString);	
					double rateEUR = jo.isNull("EUR")?0:jo.getDouble("EUR");
					double rateJPY = jo.isNull("JPY")?0:jo.getDouble("JPY");
					double rateUSD = jo.isNull("USD")?0:jo.getDouble("USD");
					
					if(rateEUR != 0)
						MMUtils.editor.putFloat("quaberio_rate_EUR", (float)rateEUR).commit();
					
					if(rateJPY != 0)
						MMUtils.editor.putFloat("quaberio_rate_JPY", (float)rateJPY).commit();
					if(rateUSD != 0)
						MMUtils.editor.putFloat("quaberio_rate_USD", (float)rateUSD).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
    }
    
    /**
     * Returns 1 until updateRate has stored a non-zero EUR rate. The USD and JPY getters below
     * behave the same way.
     */
    public static float getEURRate(){
    	return MMUtils.sharedPreferences.getFloat("quaberio_rate_EUR", 1);
    }
    
    public static float getUSDRate(){
    	return MMUtils.sharedPreferences.getFloat("quaberio_rate_USD", 1);
    }
    
    public static float getJPYRate(){
    	return MMUtils.sharedPreferences.getFloat("quaberio_rate_JPY", 1);
    }
    
    /**
     * Recursively visits every descendant of v. Group views are only descended into. Only
     * non-group views that are MyTextView, MyButton or MyEditText get invalidate().
     */
    public static void invalidateSubViews(View v){
    	if(v != null){
			if(v instanceof ViewGroup){
				ViewGroup vg = (ViewGroup)v;
				for(int i = 0; i < vg.getChildCount();i++){
					invalidateSubViews(vg.getChildAt(i));
				}
			}else{
				if(v instanceof MyTextView || v instanceof MyButton || v instanceof MyEditText){
					v.invalidate();
				}
			}
			
		}
    }
    
    public static void delImage(String weburl){
    	try {
    		if(!TextUtils.isEmpty(weburl)){
    			// Rebuilds the file path as SDCARD_IMG_ROOT_DIR plus MD5Util's hash of weburl, so
    			// the same URL always maps to the same file. Empty URLs and missing files are
    			// ignored, and errors are printed.
    			String urlMd5 = MD5Util.getEncryptStringBy32(weburl);
    			String filename = CodeConst.SDCARD_IMG_ROOT_DIR + File.separator + urlMd5;

    			File file = new File(filename);
    			if(file.exists()){
    				file.delete();
    			}
    		}
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * onResult runs on the worker thread that did the request, not the UI thread, so Android UI
     * work inside it has to be posted back.
     */
    public static interface PriceRemindOpCallback{
    	public void onResult(PriceRemindOpResultBean resultBean);
    }
    
    /**
     * The three InThread methods differ only in the op they run. callback may be null, in which
     * case the result is discarded.
     */
    public static void addPriceRemindBeanToServerInThread(final PriceRemindBean bean,final String uid,final PriceRemindOpCallback callback){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PriceRemindOpResultBean resultBean = addPriceRemindBeanToServer(bean,uid);
				if(callback != null){
					callback.onResult(resultBean);
				}
			}
		}).start();
    }
    
    public static void deletePriceRemindBeanToServerInThread(final PriceRemindBean bean,final String uid,final PriceRemindOpCallback callback){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PriceRemindOpResultBean resultBean = deletePriceRemindBeanToServer(bean,uid);
				if(callback != null){
					callback.onResult(resultBean);
				}
			}
		}).start();
    }
    
    public static void queryPriceRemindBeanToServerInThread(final PriceRemindBean bean,final String uid,final PriceRemindOpCallback callback){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PriceRemindOpResultBean resultBean = queryPriceRemindBeanToServer(bean,uid);
				if(callback != null){
					callback.onResult(resultBean);
				}
			}
		}).start();
    }
    
    /**
     * Synchronous and blocks on the network, so Android requires calling it off the main thread;
     * the InThread variants do that.
     */
    public static PriceRemindOpResultBean addPriceRemindBeanToServer(PriceRemindBean bean,String uid){
    	return opPriceRemindBeanToServer("add", bean,uid);
    }
    
    public static PriceRemindOpResultBean deletePriceRemindBeanToServer(PriceRemindBean bean,String uid){
    	return opPriceRemindBeanToServer("del", bean, uid);
    }
    
    public static PriceRemindOpResultBean queryPriceRemindBeanToServer(PriceRemindBean bean,String uid){
    	return opPriceRemindBeanToServer("query", bean, uid);
    }
    
    private static PriceRemindOpResultBean opPriceRemindBeanToServer(String op,PriceRemindBean bean,String uid){
    	
    	// op ("add", "del" or "query") travels in the URL with uid, device id, app version and
    	// bean.notify, while the bean itself goes in the POST body. bean must be non-null here,
    	// because bean.notify is read before makePriceRemindPostString checks for null.
    	String url = CodeConst.getPriceRemindOpUrl(op, uid, MMUtils.deviceId, MMUtils.versionName, bean.notify);
    	String postString = makePriceRemindPostString(bean);
    	// The one-argument URLEncoder.encode uses the platform default charset. Braces and quotes
    	// become %xx escapes and spaces become '+'.
    	String encodePost = URLEncoder.encode(postString);
    	
    	String result = HttpUtil.doPost(url, encodePost);

    	PriceRemindOpResultBean resultBean = JsonManager.getPriceRemindOpResultBean(result);
    	
    	return resultBean;
    }
    
    /**
     * Top level holds index, ts, userid, query_ts and type. A nested "json" object holds price,
     * url, weight, symbol, nowprice, a "uniq" object with id, name and param, and a "prodpics"
     * array. Returns "" for a null bean or a JSONException. Under org.json, putting a null value
     * leaves that key out.
     */
    private static String makePriceRemindPostString(PriceRemindBean bean){
		if(bean != null){
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("index", bean.index);
				
				
				JSONObject json = new JSONObject();
				// Child objects are attached before they are filled. This works because put keeps
				// the reference, so later puts on json and uniq still appear in the output.
				jsonObject.put("json", json);
				json.put("price", bean.price);	
				json.put("url", bean.url);
					
				JSONObject uniq = new JSONObject();
				json.put("uniq", uniq);
				uniq.put("id", bean.id);
				uniq.put("name", bean.name);
				uniq.put("param", bean.param);
				
				JSONArray prodpics = new JSONArray();
				json.put("prodpics", prodpics);
				if(bean.prodpics != null){
					for(int i = 0; i < bean.prodpics.size();i++){
						// put(i, value) fills index i, so the array keeps the order of
						// bean.prodpics. A null list leaves an empty array.
						prodpics.put(i, bean.prodpics.get(i));
					}
				}
				
				json.put("weight", bean.weight);
				json.put("symbol", bean.symbol);
				json.put("nowprice", bean.nowprice);
				
				jsonObject.put("ts", bean.ts);
				jsonObject.put("userid", bean.userid);
				jsonObject.put("query_ts", bean.query_ts);
				jsonObject.put("type", bean.type);
				
				return jsonObject.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		return "";
	}
    
    
    /**
     * Like PriceRemindOpCallback, onResult is called on the worker thread.
     */
    public static interface PackageOpCallback{
    	public void onResult(PackageOpResultBean resultBean);
    }
    
    public static void addPackageBeanToServerInThread(final PackageBean bean,final String uid,final PackageOpCallback callback){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PackageOpResultBean resultBean = addPackageBeanToServer(bean,uid);
				if(callback != null){
					callback.onResult(resultBean);
				}
			}
		}).start();
    }
    
    public static void deletePackageBeanToServerInThread(final PackageBean bean,final String uid,final PackageOpCallback callback){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				PackageOpResultBean resultBean = deletePackageBeanToServer(bean,uid);
				if(callback != null){
					callback.onResult(resultBean);
				}
			}
		}).start();
    }
    
    public static PackageOpResultBean addPackageBeanToServer(PackageBean bean,String uid){
    	return opPackageBeanToServer("add", bean,uid);
    }
    
    public static PackageOpResultBean deletePackageBeanToServer(PackageBean bean,String uid){
    	return opPackageBeanToServer("del", bean, uid);
    }
    
    private static PackageOpResultBean opPackageBeanToServer(String op,PackageBean bean,String uid){
    	
    	// Same flow as the price-reminder operation, except the URL also carries
    	// bean.waybillNumber and there is no query operation.
    	String url = CodeConst.getPackageOpUrl(op, uid, bean.waybillNumber, MMUtils.deviceId, MMUtils.versionName, bean.notify);
    	String postString = makePackagePostString(bean);
    	String encodePost = URLEncoder.encode(postString);
    	
    	String result = HttpUtil.doPost(url, encodePost);

    	PackageOpResultBean resultBean = JsonManager.getPackageOpResultBean(result);
    	
    	return resultBean;
    }
    
    /**
     * Builds a tracking record with fixed values: orderNum 1, empty status fields, fixed Chinese
     * text for the remark and the not-yet-issued transfer number, and bean.timestamp for both time
     * and addTime. Returns "" for a null bean or a JSONException.
     */
    private static String makePackagePostString(PackageBean bean){
		try {
			if(bean != null){
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("orderNum", 1);
				jsonObject.put("time", bean.timestamp);
				jsonObject.put("trackRemark", "备注");
				jsonObject.put("shipComp", bean.oversea_exid);
				jsonObject.put("shipNum", bean.waybillNumber);
				jsonObject.put("shipStatus", "");
				jsonObject.put("shipStatusText", "");
				jsonObject.put("shipStatusShort", "");

				// The transfer company comes from transport_exid when it is set, otherwise from
				// domestic_exid. If both are null or empty, transComp and transCompanyName are
				// left out entirely.
				if(bean.transport_exid != null && !"".equals(bean.transport_exid)){
					jsonObject.put("transComp", bean.transport_exid);
					jsonObject.put("transCompanyName", bean.transport_name);
				}else if(bean.domestic_exid != null && !"".equals(bean.domestic_exid)){
					jsonObject.put("transComp", bean.domestic_exid);
					jsonObject.put("transCompanyName", bean.domestic_name);
				}

				jsonObject.put("transCompStatus", "");
				jsonObject.put("transShipNum", "尚未出单号");
				jsonObject.put("transShipComp", "尚未出单号");
				jsonObject.put("transShipNumTrue", "");
				jsonObject.put("transShipStatus", "");
				jsonObject.put("transShipStatusText", "");
				jsonObject.put("transShipStatusShort", "");
				jsonObject.put("shipStatusRemind", "");
				jsonObject.put("iswltaoke", "");
				jsonObject.put("shipProName", bean.packageName);
				jsonObject.put("proLink", "");
				jsonObject.put("addTime", bean.timestamp);
				
				return jsonObject.toString();
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
