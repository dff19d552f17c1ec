/*
 * A toast with a custom inflated layout. The constructor sizes a container from LayoutConst,
 * chooses an icon and message by toast_type, and then installs the view with setView. Icon types
 * keep the fixed-size container with a sized icon to the left of the text. The two text-only types
 * hide the icon, let the text wrap with equal padding on every side, and let the container shrink
 * to fit. After construction the setters only recolor the views or change their text.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaberio.quaberio.R;

import phone.com.belvilio.constant.LayoutConst;

public class MyToast extends Toast {

	View contentView;
	MyTextView text;
	ImageView icon;
	private Context context;
	View container;

	/**
	 * Accepted toast_type values. An unmatched value skips the switch and leaves the layout's own
	 * icon and text inside the fixed-size container.
	 */
	public static final int TYPE_FUNCTION_TESTING = 0;
	public static final int TYPE_CLEAN_SUCCESS = 1;
	public static final int TYPE_NETWORK_ERROR = 2;
	public static final int TYPE_DOWNLOADED = 3;
	public static final int TYPE_TEXT = 4;

	public MyToast(Context context, int toast_type) {
		super(context);
		this.context = context;
		
		// Inflated with no parent, so the root's layout params are not applied. The container,
		// icon and text must each sit in a RelativeLayout parent, or the casts below throw
		// ClassCastException.
		contentView = LayoutInflater.from(context).inflate(R.layout.mytoast_view, null);
		container = contentView.findViewById(R.id.toast_container);
		icon = (ImageView) contentView.findViewById(R.id.toast_icon);
		text = (MyTextView) contentView.findViewById(R.id.toast_text);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
		lp.height = LayoutConst.toast_height;
		lp.width = LayoutConst.toast_width;
		container.setLayoutParams(lp);

		RelativeLayout.LayoutParams textlp = (RelativeLayout.LayoutParams) this.text.getLayoutParams();
		textlp.leftMargin = LayoutConst.toast_text_margin_left;
		this.text.setLayoutParams(textlp);
		// MyTextView.setTextSize takes pixels, so this LayoutConst value is a pixel size.
		this.text.setTextSize(LayoutConst.toast_text_font_size);

		switch (toast_type) {
		case TYPE_FUNCTION_TESTING:
			icon.setImageResource(R.drawable.toast_function_testing);
			text.setText(R.string.toast_function_testing);
			RelativeLayout.LayoutParams iconlp0 = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			iconlp0.leftMargin = LayoutConst.toast_img_margin_left;
			iconlp0.width = LayoutConst.toast_img_function_testing_width;
			iconlp0.height = LayoutConst.toast_img_function_testing_height;
			icon.setLayoutParams(iconlp0);
			break;
		case TYPE_CLEAN_SUCCESS:
			icon.setImageResource(R.drawable.toast_clear_success);
			text.setText(R.string.toast_clean_success);
			RelativeLayout.LayoutParams iconlp1 = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			iconlp1.leftMargin = LayoutConst.toast_img_margin_left;
			iconlp1.width = LayoutConst.toast_img_clear_success_width;
			iconlp1.height = LayoutConst.toast_img_clear_success_height;
			icon.setLayoutParams(iconlp1);
			break;
		// With no icon the text fills the toast and wraps over several lines, and the container
		// sizes to the padded text instead of the fixed toast size.
		case TYPE_NETWORK_ERROR:
			icon.setVisibility(View.GONE);
			text.setText(R.string.toast_network_error);
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) text.getLayoutParams();
			lp1.leftMargin = 0;
			lp1.rightMargin = 0;
			text.setSingleLine(false);
			text.setTextSize(LayoutConst.toast_text_font_size);
			text.setPadding(LayoutConst.toast_text_margin_left, LayoutConst.toast_text_margin_left, LayoutConst.toast_text_margin_left, LayoutConst.toast_text_margin_left);
			RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) container.getLayoutParams();
			lp3.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			lp3.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			container.setLayoutParams(lp3);
			break;
		case TYPE_DOWNLOADED:
			icon.setImageResource(R.drawable.toast_downloaded);
			text.setText(R.string.toast_downloaded);
			RelativeLayout.LayoutParams iconlp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			iconlp.leftMargin = LayoutConst.toast_img_margin_left;
			iconlp.width = LayoutConst.toast_img_downloaded_width;
			iconlp.height = LayoutConst.toast_img_downloaded_height;
			icon.setLayoutParams(iconlp);
			break;
		// Same as TYPE_NETWORK_ERROR except that no message is set, so the caller supplies one
		// through setText.
		case TYPE_TEXT:
			icon.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) text.getLayoutParams();
			lp2.leftMargin = 0;
			lp2.rightMargin = 0;
			text.setSingleLine(false);
			text.setTextSize(LayoutConst.toast_text_font_size);
			text.setPadding(LayoutConst.toast_text_margin_left, LayoutConst.toast_text_margin_left, LayoutConst.toast_text_margin_left, LayoutConst.toast_text_margin_left);
			RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) container.getLayoutParams();
			lp4.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			lp4.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			container.setLayoutParams(lp4);
			break;
		}
		this.setView(contentView);
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBgColor(int color) {
		// Applies to the whole inflated root view.
		if (contentView != null) {
			contentView.setBackgroundColor(color);
		}
	}

	/**
	 * 设置说明文字颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		if (text != null) {
			text.setTextColor(color);
		}
	}

	/**
	 * 设置提示内容
	 * 
	 * @param strID
	 *            资源中提示
	 */
	@Override
	public void setText(int strID) {
		// Resolved through the stored context and written into the custom MyTextView, because this
		// toast's view is the inflated layout.
		text.setText(context.getString(strID));
	}

	/**
	 * 设置提示内容
	 * 
	 * @param sequence
	 *            直接文字
	 */
	@Override
	public void setText(CharSequence sequence) {
		text.setText(sequence);
	}
}
