/*
 * Sends page views, searches, category entries, shares and ad events to two analytics services at
 * once: Google's EasyTracker and Umeng's MobclickAgent. Every method first sets the given context
 * on the shared EasyTracker instance and only then fetches its tracker. Ad events take two steps:
 * setMobEventTag stores a label on a View under a per-type resource key, and later sendMobEvent
 * reads that label back and reports it under the matching event name. If no tag was stored,
 * sendMobEvent sends nothing.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.EasyTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import utils.com.mediapad.R;

public class AnalyticsManager {
    /**
     * Each of these type codes, 1 to 7, selects one case in both setMobEventTag and sendMobEvent,
     * so the numbers must match those switch cases. Any other value is ignored.
     */
    public static final int TYPE_BottomAD_Appear = 2;
    public static final int TYPE_ContentAD_Click = 3;
    public static final int TYPE_ListViewAD_Appear = 6;
    public static final int TYPE_ListViewAD_Click = 7;
    public static final int TYPE_MainViewAD_Appear = 4;
    public static final int TYPE_MainViewAD_Click = 5;
    public static final int TYPE_TopAD_Appear = 1;

    /**
     * Reports the view to Google only; Umeng gets no event from this overload.
     */
    public static void sendView(Context context, String content) {
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().trackView(content);
    }

    /**
     * Google receives only the catalog as the view name, while Umeng gets a "View" event whose
     * content joins both arguments. For example, content "news" and catalog "sports" give
     * "/news/sports".
     */
    public static void sendView(Context context, String catalog, String content) {
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().trackView(catalog);
        HashMap<String, String> map = new HashMap<>();
        map.put("category", "页面");
        map.put("action", "浏览");
        map.put("content", "/" + content + "/" + catalog);
        MobclickAgent.onEvent(context, "View", map);
    }

    /**
     * On the Google side the search term is prefixed with "搜索/" and sent as a view. Umeng gets a
     * "Search" event carrying the raw term.
     */
    public static void sendSearch(Context context, String content) {
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().trackView("搜索/" + content);
        HashMap<String, String> map = new HashMap<>();
        map.put("search", content);
        MobclickAgent.onEvent(context, "Search", map);
    }

    /**
     * Any exception thrown by either analytics call is caught and dropped, so recording a category
     * never throws to the caller.
     */
    public static void sendCategory(Context context, String content) {
        try {
            EasyTracker.getInstance().setContext(context);
            EasyTracker.getTracker().trackView(content);
            HashMap<String, String> map = new HashMap<>();
            map.put("category", content);
            MobclickAgent.onEvent(context, "Enter_Catalog", map);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the label on the view under the resource key for this type, so that sendMobEvent can
     * read it later. A null view or label, or an unknown type, stores nothing.
     */
    public static void setMobEventTag(int type, View v, String content) {
        if (v != null && content != null) {
            switch (type) {
                case 1:
                    v.setTag(R.id.TopAD_Appear, content);
                    return;
                case 2:
                    v.setTag(R.id.BottomAD_Appear, content);
                    return;
                case 3:
                    v.setTag(R.id.ContentAD_Click, content);
                    return;
                case 4:
                    v.setTag(R.id.MainViewAD_Appear, content);
                    return;
                case 5:
                    v.setTag(R.id.MainViewAD_Click, content);
                    return;
                case 6:
                    v.setTag(R.id.ListViewAD_Appear, content);
                    return;
                case 7:
                    v.setTag(R.id.ListViewAD_Click, content);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Sends an event only when the view carries a tag that is neither null nor "" under this
     * type's key. The tag is cast to String, which holds for labels stored by setMobEventTag. When
     * it sends, the same label goes to Umeng as the event value and to Google as the event label,
     * with no numeric value.
     */
    public static void sendMobEvent(Context context, int type, View v) {
        if (v != null) {
            EasyTracker.getInstance().setContext(context);
            switch (type) {
                case 1:
                    // For example, type 1 with a stored tag of "bannerA" sends the Umeng event
                    // "TopAD_Appear" with value "bannerA". The other cases follow the same pattern
                    // with their own keys.
                    if (v.getTag(R.id.TopAD_Appear) != null && !v.getTag(R.id.TopAD_Appear).equals("")) {
                        MobclickAgent.onEvent(context, "TopAD_Appear", (String) v.getTag(R.id.TopAD_Appear));
                        EasyTracker.getTracker().trackEvent("TopAD_Appear", "内容页顶端广告展示", (String) v.getTag(R.id.TopAD_Appear), (Long) null);
                        return;
                    }
                    return;
                case 2:
                    if (v.getTag(R.id.BottomAD_Appear) != null && !v.getTag(R.id.BottomAD_Appear).equals("")) {
                        MobclickAgent.onEvent(context, "BottomAD_Appear", (String) v.getTag(R.id.BottomAD_Appear));
                        EasyTracker.getTracker().trackEvent("BottomAD_Appear", "内容页底端广告展示", (String) v.getTag(R.id.BottomAD_Appear), (Long) null);
                        return;
                    }
                    return;
                case 3:
                    if (v.getTag(R.id.ContentAD_Click) != null && !v.getTag(R.id.ContentAD_Click).equals("")) {
                        MobclickAgent.onEvent(context, "ContentAD_Click", (String) v.getTag(R.id.ContentAD_Click));
                        EasyTracker.getTracker().trackEvent("ContentAD_Click", "内容页广告点击", (String) v.getTag(R.id.ContentAD_Click), (Long) null);
                        return;
                    }
                    return;
                case 4:
                    if (v.getTag(R.id.MainViewAD_Appear) != null && !v.getTag(R.id.MainViewAD_Appear).equals("")) {
                        MobclickAgent.onEvent(context, "MainViewAD_Appear", (String) v.getTag(R.id.MainViewAD_Appear));
                        EasyTracker.getTracker().trackEvent("MainViewAD_Appear", "首页广告展示", (String) v.getTag(R.id.MainViewAD_Appear), (Long) null);
                        return;
                    }
                    return;
                case 5:
                    if (v.getTag(R.id.MainViewAD_Click) != null && !v.getTag(R.id.MainViewAD_Click).equals("")) {
                        MobclickAgent.onEvent(context, "MainViewAD_Click", (String) v.getTag(R.id.MainViewAD_Click));
                        EasyTracker.getTracker().trackEvent("MainViewAD_Click", "首页广告点击", (String) v.getTag(R.id.MainViewAD_Click), (Long) null);
                        return;
                    }
                    return;
                case 6:
                    if (v.getTag(R.id.ListViewAD_Appear) != null && !v.getTag(R.id.ListViewAD_Appear).equals("")) {
                        MobclickAgent.onEvent(context, "ListViewAD_Appear", (String) v.getTag(R.id.ListViewAD_Appear));
                        EasyTracker.getTracker().trackEvent("ListViewAD_Appear", "列表广告展示", (String) v.getTag(R.id.ListViewAD_Appear), (Long) null);
                        return;
                    }
                    return;
                case 7:
                    if (v.getTag(R.id.ListViewAD_Click) != null && !v.getTag(R.id.ListViewAD_Click).equals("")) {
                        MobclickAgent.onEvent(context, "ListViewAD_Click", (String) v.getTag(R.id.ListViewAD_Click));
                        EasyTracker.getTracker().trackEvent("ListViewAD_Click", "列表广告点击", (String) v.getTag(R.id.ListViewAD_Click), (Long) null);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Records the share as a Google social interaction with the fixed action "分享". It also sends a
     * Umeng "Social" event with the same target and URL.
     */
    public static void sendSocial(Context context, String target, String url) {
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().trackSocial(target, "分享", url);
        HashMap<String, String> map = new HashMap<>();
        map.put("action", "分享");
        map.put("type", target);
        map.put("content", url);
        MobclickAgent.onEvent(context, "Social", map);
    }

    /**
     * Reports only to Google, as a "StartAD"/"show" event labelled with the value and carrying no
     * numeric value; Umeng gets no event.
     */
    public static void sendStartAdToGoogle(Context context, String value) {
        EasyTracker.getInstance().setContext(context);
        EasyTracker.getTracker().trackEvent("StartAD", "show", value, null);
    }
}
