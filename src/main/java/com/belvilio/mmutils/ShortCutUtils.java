/*
 * Adds or removes a home-screen shortcut by broadcasting the launcher's install or uninstall
 * action. Both methods build the same launch intent, MAIN with the LAUNCHER category aimed at the
 * given class, and label it with the given string resource. The launcher that receives the
 * broadcast does the actual work.
 */
package com.belvilio.mmutils;

import android.content.Context;
import android.content.Intent;

public class ShortCutUtils {
	public static void createShortCut(Context context,int shortcutImg,int shortcutName,Class cls) {

        Intent shortcut = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        //压入数据
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context, shortcutImg));
        //压入快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(shortcutName));
        shortcut.putExtra("duplicate", false);// 不允许重复创建
        //点击快捷方式后操作内容。
        Intent sIntent = new Intent(Intent.ACTION_MAIN);
        sIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        sIntent.setClass(context,cls);
        //压入点击之后的intent
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sIntent);
        context.sendBroadcast(shortcut);
    }
	
	/**
	 * Builds the same name and launch intent that createShortCut builds for the same arguments,
	 * since the uninstall request carries no other identifying data.
	 */
	public static void delShortcut(Context context,int shortcutName,Class cls) {
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");  
		
		//快捷方式名称  
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(shortcutName));  
	      
		Intent sIntent = new Intent(Intent.ACTION_MAIN);
		sIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		sIntent.setClass(context,cls);//应用程序的入口类		
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sIntent);
		    
		//发送包名跟类名  
		context.sendBroadcast(shortcut); 

    }
}
