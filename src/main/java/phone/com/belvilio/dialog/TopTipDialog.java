/*
 * Full-width tip banner at the top of the screen that closes itself after a delay. The yes flag
 * picks the icon and background color: success styling when true, failure styling when false.
 */
package phone.com.belvilio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.quaberio.quaberio.R;

import phone.com.belvilio.view.MyTextView;

public class TopTipDialog extends Dialog {
	private Context ctx;
	private ImageView icon;
	private MyTextView text;
	boolean yes;
	String content;
	int color;
	/**
	 * Milliseconds given to postDelayed; the shorter constructor sets it to 2000.
	 */
	int dimissDelay;
	Handler hander = new Handler();

	public TopTipDialog(Context context, boolean yes, String content) {
		super(context, R.style.share_dialog);
		ctx = context;
		this.yes = yes;
		this.content = content;
		this.dimissDelay = 2000;
		if (yes) {
			color = Color.parseColor("#60cf5e");
		} else {
			color = Color.parseColor("#ff927c");
		}
	}

	public TopTipDialog(Context context, boolean yes, String content,
			int dimissDelay) {
		super(context, R.style.share_dialog);
		ctx = context;
		this.yes = yes;
		this.content = content;
		this.dimissDelay = dimissDelay;
		if (yes) {
			color = Color.parseColor("#60cf5e");
		} else {
			color = Color.parseColor("#ff927c");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_tip_dialog);
		setupWindows();
		initUI();
		setCanceledOnTouchOutside(false);
	}

	public void setupWindows() {
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.dialogWindowAnimTop);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = DensityUtil.tranSize(88);
		lp.gravity = Gravity.TOP;
		// A dimAmount of 0 leaves the screen behind the banner undarkened.
		lp.dimAmount = 0;
		win.setAttributes(lp);
	}

	private void initUI() {
		icon = (ImageView) findViewById(R.id.icon);
		RelativeLayout.LayoutParams icon_lp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
		icon_lp.width = DensityUtil.tranSize(32);
		icon_lp.height = DensityUtil.tranSize(32);
		icon_lp.leftMargin = DensityUtil.tranSize(40);

		text = (MyTextView) findViewById(R.id.text);
		RelativeLayout.LayoutParams text_lp = (RelativeLayout.LayoutParams) text.getLayoutParams();
		text_lp.leftMargin = DensityUtil.tranSize(30);
		text.setTextSize(DensityUtil.tranSize(30));

		if (yes) {
			icon.setImageResource(R.drawable.top_tip_yes_icon);
		} else {
			icon.setImageResource(R.drawable.top_tip_no_icon);
		}
		text.setText(content);

		// The color goes on the decor view so the whole banner window takes it.
		getWindow().getDecorView().setBackgroundColor(color);
	}

	@Override
	public void show() {
		super.show();
		// Each show() posts its own dismiss; the catch absorbs a dismiss that fails after the
		// window is gone.
		hander.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					TopTipDialog.this.dismiss();
				} catch (Exception e) {

				}
			}
		}, dimissDelay);
	}
}
