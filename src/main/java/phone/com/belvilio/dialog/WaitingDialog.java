/*
 * Progress dialog that setDisplay rebuilds, shows, and can close after a delay. Each setDisplay
 * call stores a fresh System.nanoTime() token in waitingId. A delayed dismiss checks that token
 * before closing, so it only closes the display it was queued for.
 */
package phone.com.belvilio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaberio.quaberio.R;

public class WaitingDialog extends Dialog {
	private Context context;
	private Window window = null;
	private TextView msg;
	private long waitingId = -1;

	public WaitingDialog(Context context) {
		super(context, R.style.quaberio_waiting_dialog);
		this.context = context;
	}

	public WaitingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setDisplay(Handler handler, String msgString, boolean willBeHide) {
		setDisplay(handler, msgString, willBeHide, 1000);
	}

	public void setDisplay(Handler handler, String msgString,
			boolean willBeHide, long delay) {
		// If call A stores id1 and then call B stores id2, A's runnable sees id2, which differs
		// from id1, and leaves B's display open.
		final long currentWaitingID = System.nanoTime();
		waitingId = currentWaitingID;

		// The content view is set again on every call, so msg always refers to the current
		// layout's view.
		setContentView(R.layout.quaberio_waiting);
		msg = (TextView) findViewById(R.id.msg);
		// A null or empty message keeps the text the layout already has.
		if (!TextUtils.isEmpty(msgString))
			msg.setText(msgString);

		setProperty();
		try {
			show();
		} catch (Exception e) {

		}

		if (willBeHide) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (waitingId == currentWaitingID) {
							dismiss();
						}
					} catch (Exception e) {

					}

				}
			}, delay);
		}
	}

	/**
	 * 仅当显示出当前对话框并且willBeHide=false的时候才有效
	 */
	public void onWorkDone(Handler handler, String msgString) {
		// msg is assigned only in setDisplay, so that method must run before this one.
		findViewById(R.id.progressbar).setVisibility(View.INVISIBLE);
		if (!TextUtils.isEmpty(msgString))
			msg.setText(msgString);
		// Like setDisplay's hide, this dismiss leaves a display shown in the meantime open.
		final long currentWaitingID = waitingId;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					if (waitingId == currentWaitingID)
						dismiss();
				} catch (Exception e) {

				}

			}
		}, 500);
	}

	public void setProperty() {
		window = this.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Under CENTER gravity, y = 20 moves the dialog 20 px down from center, and alpha 0.9
		// makes the whole window slightly see-through.
		wl.y = 20;
		wl.alpha = 0.9f;
		// 这句就是设置窗口里控件的透明度的。0.0表示完全透明。
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);

	}
}
