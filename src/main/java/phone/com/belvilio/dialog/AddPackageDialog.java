/*
 * Bottom sheet with three add options and a cancel row, full width and sized through
 * DensityUtil.tranSize. Each option closes the sheet and then calls the matching method of the
 * callback given to show(CommonCallback).
 */
package phone.com.belvilio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belvilio.mmutils.DensityUtil;
import com.quaberio.quaberio.R;

import phone.com.belvilio.view.MyTextView;

public class AddPackageDialog extends Dialog implements View.OnClickListener {
	private Context ctx;
	private MyTextView add_oversea;
	private MyTextView add_domestic;
	private MyTextView add_scan;
	private View divider;
	private MyTextView cancel;
	private CommonCallback commonCallback;

	public AddPackageDialog(Context context) {
		super(context, R.style.share_dialog);
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_package_dialog);
		setupWindows();
		initUI();
		// A tap outside does not close the sheet; it closes through an option, cancel, or back.
		setCanceledOnTouchOutside(false);
	}

	public void setupWindows() {
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.dialogWindowAnimBottom);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		win.setAttributes(lp);
	}

	/**
	 * Each layout params object is cast to LinearLayout.LayoutParams, so these views must sit in a
	 * LinearLayout. Heights are changed in place before the first layout pass.
	 */
	private void initUI() {
		add_oversea = (MyTextView) findViewById(R.id.add_oversea);
		add_oversea.setOnClickListener(this);
		LinearLayout.LayoutParams add_oversea_lp = (LinearLayout.LayoutParams) add_oversea
				.getLayoutParams();
		add_oversea_lp.height = DensityUtil.tranSize(88);
		add_oversea.setTextSize(DensityUtil.tranSize(30));

		add_domestic = (MyTextView) findViewById(R.id.add_domestic);
		add_domestic.setOnClickListener(this);
		LinearLayout.LayoutParams add_domestic_lp = (LinearLayout.LayoutParams) add_domestic
				.getLayoutParams();
		add_domestic_lp.height = DensityUtil.tranSize(88);
		add_domestic.setTextSize(DensityUtil.tranSize(30));

		add_scan = (MyTextView) findViewById(R.id.add_scan);
		add_scan.setOnClickListener(this);
		LinearLayout.LayoutParams add_scan_lp = (LinearLayout.LayoutParams) add_scan
				.getLayoutParams();
		add_scan_lp.height = DensityUtil.tranSize(88);
		add_scan.setTextSize(DensityUtil.tranSize(30));

		divider = findViewById(R.id.divider);
		LinearLayout.LayoutParams divider_lp = (LinearLayout.LayoutParams) divider
				.getLayoutParams();
		divider_lp.height = DensityUtil.tranSize(24);

		cancel = (MyTextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		LinearLayout.LayoutParams cancel_lp = (LinearLayout.LayoutParams) cancel
				.getLayoutParams();
		cancel_lp.height = DensityUtil.tranSize(88);
		cancel.setTextSize(DensityUtil.tranSize(30));
	}

	@Override
	public void onClick(View v) {
		// cancel() runs before the callback, so the sheet closes even when no callback was set.
		if (v == add_oversea) {
			cancel();
			if (commonCallback != null) {
				commonCallback.OnSeleteOverSea();
			}
		} else if (v == add_domestic) {
			cancel();
			if (commonCallback != null) {
				commonCallback.OnSeleteDomestic();
			}
		} else if (v == add_scan) {
			cancel();
			if (commonCallback != null) {
				commonCallback.OnSeleteScan();
			}
		} else if (v == cancel) {
			cancel();
		}
	}

	/**
	 * The plain show() keeps whatever callback was stored before, so with none set the options
	 * only close the sheet.
	 */
	public void show(CommonCallback commonCallback) {
		this.commonCallback = commonCallback;
		super.show();
	}

	public interface CommonCallback {
		void OnSeleteOverSea();

		void OnSeleteDomestic();

		void OnSeleteScan();
	}

}
