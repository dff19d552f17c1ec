/*
 * Market channel names as lower-case strings, some starting with digits, so each is a plain string
 * value rather than an identifier-like token, and comparisons must use equals.
 */
package com.belvilio.mmutils.constant;

/**
 * Holds no state and no methods; each field is one channel string.
 */
public class MarketTable {
    public static final String MARKET_WO = "wo";
    public static final String MARKET_ZOLXIZAI = "zol_xizai";
    public static final String MARKET_360 = "360";
    public static final String MARKET_3G = "3g";
    public static final String MARKET_APPCHINA = "appchina";
    public static final String MARKET_BAIDU = "baidu";
    public static final String MARKET_GFAN = "gfan";
    public static final String MARKET_GOAPK = "goapk";
    public static final String MARKET_HIAPK = "hiapk";
    public static final String MARKET_HTCSENSE = "htcsense";
    public static final String MARKET_IMOBILE = "imobile";
    public static final String MARKET_LENOVOMM = "lenovomm";
    public static final String MARKET_LETV = "letv";
    public static final String MARKET_MOTOROLA = "motorola";
    public static final String MARKET_MUMAYI = "mumayi";
    public static final String MARKET_MYAPP = "myapp";
    public static final String MARKET_NDUOA = "nduoa";
    public static final String MARKET_NETEASE = "netease";
    public static final String MARKET_OFFICIAL = "official";
    public static final String MARKET_QUDAO = "qudao";
    public static final String MARKET_SAMSUNGAPPS = "samsungapps";
    public static final String MARKET_SOHU = "sohu";
    public static final String MARKET_STARANDROID = "starandroid";
    public static final String MARKET_TGBUS = "tgbus";
    public static final String MARKET_WANDOUJIA = "wandoujia";
    /**
     * The value is simply "android", with no market brand in it.
     */
    public static final String MARKET_ANDROID = "android";
    public static final String MARKET_XIAOMI = "xiaomi";
    public static final String MARKET_10086 = "10086";
    public static final String MARKET_91_SJ = "91_sj";
    public static final String MARKET_ALIYUN = "aliyun";
    public static final String MARKET_189WORKS = "189works";

}
