/*
 * Alert dialog that finishes its host screen when it leaves the window unless isClickYes was set
 * first. The Context passed in must be an Activity, because onDetachedFromWindow casts it.
 */
package com.belvilio.mmutils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.io.File;

public class UpdateDialog extends AlertDialog {

	/**
	 * true 允许升级
	 */
	public boolean isClickYes = false;
	/**
	 * true 表示已经下载过一次
	 */
	public boolean hasDownload = false;
	/**
	 * 文件
	 */
	public File file = null;
	
	private Context context;

	public UpdateDialog(Context context) {
		super(context);
		this.context = context; 
	}
	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		if(isClickYes == false)
		{
			((Activity) context).finish();
		}
	}
	@Override
	protected void onStop() {

		super.onStop();
	}
}
