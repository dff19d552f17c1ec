/*
 * On every broadcast it receives, starts the push service by its action name within this package,
 * but only while MMUtils.PushServiceIntent is null; once that field is set, later broadcasts in
 * the same process start nothing.
 */
package com.belvilio.mmutils.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvilio.mmutils.MMUtils;

/**
 * 接受广播 开始推送服务
 * 
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// 启动推送服务
      if(MMUtils.PushServiceIntent==null)
      {
    	  MMUtils.PushServiceIntent = new Intent(PushConst.SERVICE_NAME).setPackage(context.getPackageName());
		  context.startService(MMUtils.PushServiceIntent);
      }
	}
}
