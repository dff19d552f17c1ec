/*
 * Keeps a process-wide map of ExpressBean entries, filled first from a JSON cache and then
 * refreshed from the network. loadExpressList reads the cached text under MMUtils.writeLock and
 * parses it, then fetches the same URL. It replaces the map and stores the new text only when that
 * text is non-null, differs from the cache and parses. The getters load lazily while the map is
 * null, so a first call can block on the network. getExpressBeanByIdCacheOnly never loads.
 */
package phone.com.belvilio.util;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.JsonCacheDao;

public class ExpressUtils {
	/**
	 * Stays null until some JSON parses into a map. Entries are looked up by the id passed to
	 * getExpressBeanByIdCacheOnly.
	 */
	private static HashMap<String, ExpressBean> expressMap = null;

	public static void loadExpressList() {
		JsonCacheDao jcd;
		String cacheStr = null;
		// Cache reads and writes both hold the shared writeLock, so a read never interleaves with
		// a write to the same store.
		synchronized (MMUtils.writeLock) {
			jcd = new JsonCacheDao(CodeConst.context, true);
			cacheStr = jcd.getJSONContentString(CodeConst.getExpressCompanys());
			jcd.close();
		}
		if (cacheStr != null) {
			expressMap = JsonManager.getExpressListMap(cacheStr);
		}
		String newStr = HttpUtil.doGet(CodeConst.getExpressCompanys());
		if ((cacheStr == null && newStr != null)
				|| (cacheStr != null && newStr != null && !cacheStr
						.equals(newStr))) {
			HashMap<String, ExpressBean> tempList = JsonManager
					.getExpressListMap(newStr);
			// If the fresh text fails to parse, the old map and the old cached text are both kept.
			if (tempList != null) {
				expressMap = tempList;
				synchronized (MMUtils.writeLock) {
					jcd = new JsonCacheDao(CodeConst.context, false);
					jcd.addOrUpdate(CodeConst.getExpressCompanys(),
							newStr);
					jcd.close();
				}
			}
		}
	}

	public static ArrayList<ExpressBean> getExpressList() {
		return getExpressList(null);
	}

	/**
	 * A null type returns every bean, and an unmatched type returns an empty list. The result is
	 * null only when no map could be built from either source. Order follows HashMap iteration and
	 * is not stable.
	 */
	public static ArrayList<ExpressBean> getExpressList(String type) {
		if (expressMap == null) {
			loadExpressList();
		}
		ArrayList<ExpressBean> list = null;
		if (expressMap != null) {
			list = new ArrayList<ExpressBean>();
			Iterator<ExpressBean> iterator = expressMap.values().iterator();
			while (iterator != null && iterator.hasNext()) {
				ExpressBean temp = iterator.next();
				if (type != null) {
					if (type.equals(temp.type)) {
						list.add(temp);
					}
				} else {
					list.add(temp);
				}
			}
		}
		return list;
	}

	public static ExpressBean getExpressBeanById(String exid) {
		if (expressMap == null) {
			loadExpressList();
		}
		return getExpressBeanByIdCacheOnly(exid);
	}
	public static ExpressBean getExpressBeanByIdCacheOnly(String exid) {
		if (expressMap != null) {
			return expressMap.get(exid);
		}
		return null;
	}
}
