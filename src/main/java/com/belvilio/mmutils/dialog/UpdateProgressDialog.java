/*
 * Progress dialog for a download. When it leaves the window it always asks its UpdateInterface to
 * stop the download. It then finishes the host Activity only for a forced download (isMust) that
 * has not yet completed once (hasDownload false). The Context must be an Activity because of the
 * cast on detach.
 */
package com.belvilio.mmutils.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.belvilio.mmutils.interfaces.UpdateInterface;

/**
 * 下载进度条对话框
 */
public class UpdateProgressDialog extends ProgressDialog {
	/**
	 * true表示 是强制下载任务
	 */
	public boolean isMust = false;
	/**
	 * true 表示已经下载过一次
	 */
	public boolean hasDownload = false;

	private UpdateInterface updateInterface = null;
	private Context context = null;

	public UpdateProgressDialog(Context context,
			UpdateInterface updateInterface) {
		super(context);
		this.context = context;
		this.updateInterface = updateInterface;
	}

	@Override
	public void onDetachedFromWindow() {

		super.onDetachedFromWindow();
		updateInterface.stopDownload();
		if (isMust == true && hasDownload == false) {
			((Activity) context).finish();
		}
	}
}
