/*
 * Translucent, centred waiting dialog with a message and a progress bar. setDisplay inflates the
 * layout, shows it and can schedule a dismiss. onWorkDone hides the progress bar, swaps the text
 * and dismisses after 500 ms. Each setDisplay stamps a new waitingId, and every delayed dismiss
 * checks that the id still matches, so a dismissal scheduled for an earlier message never closes a
 * newer one.
 */
package com.belvilio.mmutils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import utils.com.mediapad.R;

public class WaitingDialog extends Dialog {

	private Context context;

	public WaitingDialog(Context context) {
		super(context, R.style.waiting_dialog);
		this.context = context;
	}

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	private Window window = null;

	private TextView msg;

	// 用户重复显示dialog时，防止dailog已经消失了，延迟消失由于dialog已经被新的内容替代了，就在隐藏dialog时重新判断
	private long waitingId = -1;

	/**
	 * 设置内容
	 * 
	 * @param msgString
	 *            提示信息
	 */
	public void setDisplay(final Handler handler, String msgString,
			boolean willBeHide) {
		setDisplay(handler, msgString, willBeHide, 1000);
	}

	/**
	 * 设置内容
	 * <p/>
	 * 如果willBeHide设置成false 将不会隐藏waitingDialog 如果要隐藏使用onWorkDone
	 * 
	 * @param msgString
	 *            提示信息
	 */
	public void setDisplay(final Handler handler, String msgString,
			boolean willBeHide, long delay) {
		// Example: show A with a delay of 1000, then show B 500 ms later; at 1000 ms A's runnable
		// finds waitingId equal to B's stamp and leaves B on screen.
		final long currentWaitingID = System.nanoTime();
		waitingId = currentWaitingID;
		setContentView(R.layout.waiting);
		msg = (TextView) findViewById(R.id.msg);
		if (!TextUtils.isEmpty(msgString))
			msg.setText(msgString);
		setProperty();
		try {
			// show can throw if the owning window is gone; the exception is swallowed and the
			// dismiss below is still scheduled.
			show();
		} catch (Exception e) {
		}
		if (willBeHide) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if(waitingId==currentWaitingID)
							dismiss();
					} catch (Exception e) {
					}
				}
			}, delay);
		}
	}

	/**
	 * 完成任务后执行的命令
	 * 
	 * @param handler
	 *            谁来执行
	 * @param msgString
	 *            设置要显示的内容
	 */
	public void onWorkDone(final Handler handler, String msgString) {
		// Must follow setDisplay, which inflates the layout and assigns msg; before that neither
		// view is available.
		findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(msgString))
			msg.setText(msgString);
		// Captures the current stamp, so a setDisplay issued within the next 500 ms cancels this
		// dismissal.
		final long currentWaitingID = waitingId;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if(waitingId==currentWaitingID)
						dismiss();
				} catch (Exception e) {
				}
			}
		}, 500);
	}

	/**
	 * 设置对话框参数
	 */
	public void setProperty() {
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 20;
		wl.alpha = 0.9f;// 透明
		wl.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		window.setAttributes(wl);
	}

}
