/*
 * Shared string constants for the app: the key name for the market channel and its runtime value,
 * device and app info key names, update alert modes, settings and preference file names, version
 * response keys, a broadcast action name, and analytics event names. Every field is a static
 * string, so values are compared by content with equals.
 */
package com.belvilio.mmutils.constant;

public class Const {
    // App Const
    public static String MARKET_VALUE = ""; // this key is for market channel
    /**
     * MARKET_VALUE above is the only field here that is not final, so it can be reassigned at
     * runtime, while this key name stays fixed.
     */
    public static final String MARKET_KEY = "market";
    
    /**
     * Key names for device and app details; IOS and DEVICE hold the same strings as KEY_ios and
     * KEY_device in MMConst.
     */
    public static final String DEVICE_ID = "device_id";
    public static final String IOS = "ios";
    public static final String DEVICE = "device";
    public static final String MAC ="mac";
    public static final String APP = "app";
    public static final String APP_VERSION = "app_version";
    public static final String BRAND = "brand";
    public static final String RESOLUTION = "resolution";

    /**
     * 0 latest
     */
    public static final String UPDATE_MODE_LASTEST = "0";

    /**
     * 1 weekly
     */
    public static final String UPDATE_MODE_WEEKLY_ALERT = "1";

    /**
     * 2 everytime
     */
    public static final String UPDATE_MODE_EVERYTIME_ALERT = "2";

    /**
     * 3 forced update
     */
    public static final String UPDATE_MODE_MUST_ALERT = "3";

    // Setting File Name
    public static final String SETTING_FILE = "setting";

    /**
     * Two preference file names, separate from SETTING_FILE, so entries stored under one name
     * never mix with the others.
     */
    public final static String SP_NAME = "sp_instance";

    public final static String SP_NAME_IMAGE = "sp_image";

    /**
     * Key names for the chosen update alert mode and the date of the last alert; the modes above
     * are the strings "0" to "3", not ints.
     */
    public static final String UPDATE_ALERT_MODE = "update_alert_mode";

    public static final String UPDATE_ALERT_DATE = "update_alert_date";

    /**
     * Field names read from a version check response: release state, notes, download link, version
     * string and an importance flag.
     */
    public static final String KEY_RELEASED = "released";

    public static final String KEY_MEMO = "memo";

    public static final String KEY_UPDATE_URL = "update_url";

    public static final String KEY_VERSION = "version";

    public static final String KEY_IMPORTANT = "important";

    /**
     * Action string for a download progress broadcast; senders and receivers must use exactly this
     * value.
     */
    public static final String ACTION_DOWNLOAD_PERCENT = "action.download.percent";

    // analytics keys
    public static final String KEY_analytics_Application = "Application";

    /**
     * Analytics event names are case-sensitive strings, sent as they are written here.
     */
    public static final String KEY_analytics_Social = "Social";

    public static final String KEY_analytics_Search = "Search";

    public static final String KEY_analytics_View = "View";

    public static final String KEY_analytics_StartAD = "StartAD";

    public static final String KEY_analytics_MainViewAD_Click = "MainViewAD_Click";

    public static final String KEY_analytics_ListViewAD_Click = "ListViewAD_Click";

    public static final String KEY_analytics_TopAD_Appear = "TopAD_Appear";

    public static final String KEY_analytics_BottomAD_Appear = "BottomAD_Appear";

    public static final String KEY_analytics_ListViewAD_Appear = "ListViewAD_Appear";

    public static final String KEY_analytics_MainViewAD_Appear = "MainViewAD_Appear";

    public static final String KEY_analytics_ContentAD_Click = "ContentAD_Click";

    public static final String KEY_analytics_Enter_Catalog = "Enter_Catalog";

    /**
     * The only event name here that describes a duration rather than an appearance, click or
     * entry.
     */
    public static final String KEY_analytics_AD_Duration = "AD_Duration";
}
