/*
 * Reads a key without throwing: a missing or JSON-null key, or a failed conversion, gives "" for
 * strings and -1 for ints.
 */
package com.belvilio.mmutils;

import org.json.JSONObject;

public class JsonUtils{

	public static String getString(JSONObject jsonObject,String key){
		String result="";
		try {
			if(!jsonObject.isNull(key))
				result=jsonObject.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static int getInt(JSONObject jsonObject,String key){
		int result=-1;
		try {
			if(!jsonObject.isNull(key))
				result=jsonObject.getInt(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
