/*
 * Holds one courier company record, with string constants for its type, quick-add and popular
 * states and Key_ constants that name each text key. Every field is a string, including the
 * flag-like ones, so comparisons against the constants use string equality, for example
 * type.equals(TYPE_OVERSEA) for an overseas company. The region fields start as the text "false".
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class ExpressBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The type values are the strings "0", "1" and "2", matched against the type field.
	 */
	public static final String TYPE_DOMESTIC = "0";// 国内
	public static final String TYPE_OVERSEA = "1";// 海外
	public static final String TYPE_TRANSPORT = "2";// 第三方
	/**
	 * quickadd takes QUICK_ADD_YES "1" or QUICK_ADD_NO "0", but starts empty, so a fresh instance
	 * matches neither.
	 */
	public static final String QUICK_ADD_YES = "1";// 快速查询
	public static final String QUICK_ADD_NO = "0";// 非快速查询
	/**
	 * popular also starts empty, so it matches neither POPULAR_YES nor POPULAR_NO until it is set.
	 */
	public static final String POPULAR_YES = "1";// 热门
	public static final String POPULAR_NO = "0";// 非热门

	/**
	 * Each Key_ constant is the same text as the field it names.
	 */
	public static final String Key_name = "name";
	public static final String Key_type = "type";
	public static final String Key_url = "url";
	public static final String Key_exid = "exid";
	public static final String Key_state = "state";
	public static final String Key_price = "price";
	public static final String Key_phonenumber = "phonenumber";
	public static final String Key_jp = "jp";
	public static final String Key_eu = "eu";
	public static final String Key_am = "am";
	public static final String Key_au= "au";
	public static final String Key_companyid = "companyid";
	public static final String Key_pinyin = "pinyin";
	public static final String Key_logourl = "logourl";
	public static final String Key_popular = "popular";
	public static final String Key_quickadd = "quickadd";
	public static final String Key_qq = "qq";
	public static final String Key_email = "email";
	public static final String Key_desc = "desc";
	

	public String name = "";
	public String type = "";// 0：国内 1： 国外
	public String url = "";
	public String exid = "";
	/**
	 * jp, eu, am and au hold the text "false" rather than booleans, so a check must compare
	 * strings, for example "true".equals(jp).
	 */
	public String jp = "false";// false
	public String eu = "false";// false
	public String am = "false";// false
	public String au = "false";// false
	public String companyid = "";
	public String pinyin = "";
	public String logourl = "";
	public String popular = "";// 0：不热门 1：热门
	public String quickadd = "";// 0：不需要快速查询 1：需要快速查询
	public String phonenumber = "";
	public String price = "";
	public String email = "";
	public String state = "";
	public String desc = "";
	public String qq = "";
}
