package com.belvilio.mmutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.lang.reflect.Field;

public class BadgeUtil {
    private static final String BRAND_SONY = "com.sonyericsson.home";
    private static final String BRAND_SAMSUNG = "com.sec.android.app.launcher";
    private static final String BRAND_LG = "com.lge.launcher2";
    private static final String BRAND_HTC = "com.htc.launcher";
    private static final String BRAND_XIAOMI = "com.miui.home";
    private static final String BRAND_ANDROID = "com.android.launcher";
    private static final String BRAND_APEX = "com.anddoes.launcher";
    private static final String BRAND_NOVA = "com.teslacoilsw.launcher";
    private static final String BRAND_ADW = "org.adw.launcher";
    private static final String BRAND_ADW_EX = "org.adwfreak.launcher";
    private static String sHandsetBrand = null;
    private static int sBadgeCount = 0;
    private static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PACKAGE = "package";
    private static final String COLUMN_CLASS = "class";
    private static final String COLUMN_BADGE_COUNT = "badgeCount";

    // 角标开关
    public static final String SPREF_BADGE_SWITCHER = "badge_switcher";
    // 保存用户ID
    public static final String SPREF_BADGE_ID = "badge_id";
    // 保存当前角标值
    public static final String SPREF_BADGE_COUNTER = "badge_counter";
    public static final String KEY_id = "fid";
    public static final String KEY_num = "num";

    /**
     * 检查当前用户是否打开角标
     */
    public static boolean allowBadge() {
        SharedPreferences spref = MMUtils.sharedPreferences;
        boolean switcher = spref.getBoolean(SPREF_BADGE_SWITCHER, false);
        return switcher;
    }

    /**
     * 添加角标,如果用户没有打开角标，直接返回；id与num均为-1时角标置0，否则角标置1
     * 
     * @param context
     * @param id
     * @param num
     */
    public static void addBadge(Context context, int id, int num) {
        SharedPreferences spref = MMUtils.sharedPreferences;
        boolean switcher = spref.getBoolean(SPREF_BADGE_SWITCHER, false);
        spref.getInt(SPREF_BADGE_COUNTER, 0);
        if (!switcher) {
            return;
        }
        if (id == -1 && num == -1) {
            num = 0;
        } else {
            num = 1;
        }
        setBadge(context, num);
        SharedPreferences.Editor editor = MMUtils.editor;
        editor.putInt(SPREF_BADGE_COUNTER, num);
        if (id != 0) {
            editor.putInt(SPREF_BADGE_ID, id);
        }
        editor.commit();
    }

    /**
     * 重置角标，将角标置0
     * 
     * @param context
     */
    public static void resetBadge(Context context) {
        addBadge(context, -1, (int) -1);
    }

    private static void setBrand(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        sHandsetBrand = resolveInfo.activityInfo.packageName;
    }

    private static void setBadge(Context context, int badgeCount) {
        if (sHandsetBrand == null) {
            setBrand(context);
        }
        sBadgeCount = badgeCount;
        if (BRAND_SONY.equals(sHandsetBrand)) {
            sonySetBadge(context);
        } else if (BRAND_SAMSUNG.equals(sHandsetBrand)) {
            samsungSetBadge(context);
        } else if (BRAND_LG.equals(sHandsetBrand)) {
            lgSetBadge(context);
        } else if (BRAND_HTC.equals(sHandsetBrand)) {
            htcSetBadge(context);
        } else if (BRAND_ANDROID.equals(sHandsetBrand)) {
            androidHomeSetBadge(context);
        } else if (BRAND_APEX.equals(sHandsetBrand)) {
            apexSetBadge(context);
        } else if (BRAND_ADW.equals(sHandsetBrand) || BRAND_ADW_EX.equals(sHandsetBrand)) {
            adwSetBadge(context);
        } else if (BRAND_NOVA.equals(sHandsetBrand)) {
            novaSetBadge(context);
        } else if (BRAND_XIAOMI.equals(sHandsetBrand)) {
            miSetBadge(context);
        } else {
            try {
                androidHomeSetBadge(context);
            } catch (Exception e) {
                MyLog.e("MMUtils.BadgeUtil.setBadge: 客串失败", e);
            }
        }
    }

    public static String getContextPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getEntryActivityName(Context context) {
        PackageManager localPackageManager = context.getPackageManager();
        Intent localIntent = new Intent("android.intent.action.MAIN");
        localIntent.setPackage(context.getPackageName());
        localIntent.addCategory("android.intent.category.LAUNCHER");
        ResolveInfo localResolveInfo = localPackageManager.resolveActivity(localIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (localResolveInfo == null) {
            localResolveInfo = localPackageManager.resolveActivity(localIntent, 0);
        }
        return localResolveInfo.activityInfo.name;
    }

    private static void lgSetBadge(Context context) {
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count", sBadgeCount);
        localIntent.putExtra("badge_count_package_name", getContextPackageName(context));
        localIntent.putExtra("badge_count_class_name", getEntryActivityName(context));
        context.sendBroadcast(localIntent);
    }

    private static void samsungSetBadge(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(CONTENT_URI, new String[] {
                COLUMN_ID
            }, COLUMN_PACKAGE + "=?", new String[] {
                getContextPackageName(context)
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_BADGE_COUNT, sBadgeCount);
                contentResolver.update(CONTENT_URI, contentValues, COLUMN_ID + "=?",
                        new String[] {
                            String.valueOf(cursor.getInt(0))
                        });
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put(COLUMN_PACKAGE, getContextPackageName(context));
                contentValues.put(COLUMN_CLASS, getEntryActivityName(context));
                contentValues.put(COLUMN_BADGE_COUNT, sBadgeCount);
                contentResolver.insert(CONTENT_URI, contentValues);
            }
        } catch (Exception e) {
            throw new UnsupportedOperationException();
        }
    }

    private static void sonySetBadge(Context context) {
        Intent localIntent = new Intent();
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
                getEntryActivityName(context));
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
                getContextPackageName(context));
        if (sBadgeCount > 0) {
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE",
                    Integer.valueOf(sBadgeCount).toString());
        } else {
            localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", false);
        }
        context.sendBroadcast(localIntent);
    }

    private static void htcSetBadge(Context context) {
        Intent localIntent1 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
        localIntent1.putExtra("packagename", getContextPackageName(context));
        localIntent1.putExtra("count", sBadgeCount);
        context.sendBroadcast(localIntent1);
        Intent localIntent2 = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
        localIntent2.putExtra("com.htc.launcher.extra.COMPONENT",
                new ComponentName(getContextPackageName(context), getEntryActivityName(context))
                        .flattenToShortString());
        localIntent2.putExtra("com.htc.launcher.extra.COUNT", sBadgeCount);
        context.sendBroadcast(localIntent2);
    }

    private static void miSetBadge(Context context) {
        int mNotificationId = 101010;
        boolean mIsMiUIV6 = true;

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = null;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle("您有" + sBadgeCount + "未读消息");
            builder.setTicker("您有" + sBadgeCount + "未读消息");
            builder.setAutoCancel(true);
            builder.setSmallIcon(android.R.drawable.ic_notification_overlay);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            mNotification = builder.build();

            Class miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field messageCount = miuiNotification.getClass().getDeclaredField("messageCount");
            messageCount.setAccessible(true);
            messageCount.set(miuiNotification, sBadgeCount);
            Field field = mNotification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(mNotification, miuiNotification);
        } catch (Exception e) {
            e.printStackTrace();
            mIsMiUIV6 = false;

            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            String name = getEntryActivityName(context);
            int index = name.lastIndexOf(".");
            name = name.replace(name.substring(index), "/" + name.substring(index));
            localIntent.putExtra("android.intent.extra.update_application_component_name", name);
            if (sBadgeCount != 0) {
                localIntent.putExtra("android.intent.extra.update_application_message_text",
                        Integer.valueOf(sBadgeCount).toString());
            }
            context.sendBroadcast(localIntent);
        } finally {
            if (mNotification != null && mIsMiUIV6) {
                mNotificationManager.notify(mNotificationId, mNotification);
            }
        }
    }

    private static void androidHomeSetBadge(Context context) {
        byte[] icon = null;
        try {
            icon = BadgeImageUtil.drawBadgeOnAppIcon(context, sBadgeCount);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        String title = context.getResources().getText(context.getResources().getIdentifier(
                "app_name", "string", BadgeUtil.getContextPackageName(context))).toString();
        Uri uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
        ContentResolver resolver = context.getContentResolver();
        ContentValues updateValues = new ContentValues();
        updateValues.put("iconType", 1);
        updateValues.put("itemType", 1);
        updateValues.put("icon", icon);
        resolver.update(uri, updateValues, "title=?", new String[] {
            title
        });
    }

    private static void adwSetBadge(Context context) {
        Intent localIntent = new Intent("org.adw.launcher.counter.SEND");
        localIntent.putExtra("PNAME", getContextPackageName(context));
        localIntent.putExtra("COUNT", sBadgeCount);
        context.sendBroadcast(localIntent);
    }

    private static void apexSetBadge(Context context) {
        Intent localIntent = new Intent("com.anddoes.launcher.COUNTER_CHANGED");
        localIntent.putExtra("package", getContextPackageName(context));
        localIntent.putExtra("count", sBadgeCount);
        localIntent.putExtra("class", getEntryActivityName(context));
        context.sendBroadcast(localIntent);
    }

    private static void novaSetBadge(Context context) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tag", getContextPackageName(context) + "/"
                    + getEntryActivityName(context));
            contentValues.put("count", sBadgeCount);
            context.getContentResolver().insert(
                    Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues);
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }
}
