/*
 * Scales view sizes from a design layout width to the real screen width. tranSize multiplies a
 * pixel value by MMUtils.window_width / MMUtils.layout_width. doResize walks a view tree and
 * passes each positive width, height, margin and padding, plus TextView text sizes, through that
 * scaling. initIndexView inflates an index row sized with DensityUtil.tranSize. getResizeRate
 * computes a separate ratio against 1024x768 that the other methods don't use.
 */
package phone.com.belvilio.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MMUtils;
import com.quaberio.quaberio.R;

import phone.com.belvilio.view.MyTextView;

public class LayoutUtils {



	public static View initIndexView(LayoutInflater inflater, View v,
			String str) {
		View mview = inflater.inflate(R.layout.listview_index_item, null);
		MyTextView textview = (MyTextView) mview.findViewById(R.id.textview);
		textview.setText(str);
		textview.setTextSize(DensityUtil.tranSize(22));
		// This cast holds only while the textview's parent in listview_index_item is a
		// RelativeLayout.
		RelativeLayout.LayoutParams textview_lp = (RelativeLayout.LayoutParams) textview
				.getLayoutParams();
		textview_lp.height = DensityUtil.tranSize(48);
		textview_lp.leftMargin = DensityUtil.tranSize(48);
		return mview;
	}

	public static int getResizePx(Context context, int orgPx) {
		return tranSize(orgPx);

	}

	/**
	 * Returns the smaller of the width/1024 and height/768 ratios. For example, a 1280x800 screen
	 * gives 1.25 and about 1.042, so it returns about 1.042.
	 */
	public static float getResizeRate(Context context) {
		{

			DisplayMetrics display = new DisplayMetrics();
			display = context.getResources().getDisplayMetrics();
			int winWidth = display.widthPixels;
			int winHeight = display.heightPixels;
			float rateWidth = winWidth / 1024.0F;
			float rateHeight = winHeight / 768.0F;
			if (rateWidth > rateHeight)
				rateWidth = rateHeight;
			return rateWidth;
		}
	}

	/**
	 * Each ViewGroup is scaled first, then its children, with layout params changed in place.
	 * Running this twice on the same tree scales it twice.
	 */
	public static void doResize(Context context, ViewGroup container) {
		resize2nd(context, container);
		for (int i = 0; i < container.getChildCount(); i++) {
			View subView = container.getChildAt(i);
			if (subView instanceof ViewGroup) {
				doResize(context, (ViewGroup) subView);
			} else {
				resize2nd(context, subView);
			}
		}
	}

	private static void resize2nd(Context context, View subView) {
		ViewGroup.LayoutParams lp = subView.getLayoutParams();
		if (lp != null) {
			// Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and zero keep their
			// meaning.
			if (lp.width > 0) {
				lp.width = getResizePx(context, lp.width);
			}
			if (lp.height > 0) {
				lp.height = getResizePx(context, lp.height);
			}
			if (subView instanceof TextView) {
				TextView txtview = (TextView) subView;
				// getTextSize returns pixels, so the scaled value is set back in PX units to avoid
				// a second density scaling.
				int resizeTs = getResizePx(context, (int) txtview.getTextSize());
				txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeTs);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				if (mlp.leftMargin > 0) {
					mlp.leftMargin = getResizePx(context, mlp.leftMargin);
				}
				if (mlp.rightMargin > 0) {
					mlp.rightMargin = getResizePx(context, mlp.rightMargin);
				}
				if (mlp.topMargin > 0) {
					mlp.topMargin = getResizePx(context, mlp.topMargin);
				}
				if (mlp.bottomMargin > 0) {
					mlp.bottomMargin = getResizePx(context, mlp.bottomMargin);
				}
			}
		}
		int paddingL = subView.getPaddingLeft();
		int paddingR = subView.getPaddingRight();
		int paddingT = subView.getPaddingTop();
		int paddingB = subView.getPaddingBottom();
		// When every padding is zero, setPadding is skipped.
		if (paddingL + paddingR + paddingT + paddingB > 0) {
			if (paddingL > 0) {
				paddingL = getResizePx(context, paddingL);
			}
			if (paddingR > 0) {
				paddingR = getResizePx(context, paddingR);
			}
			if (paddingT > 0) {
				paddingT = getResizePx(context, paddingT);
			}
			if (paddingB > 0) {
				paddingB = getResizePx(context, paddingB);
			}
			subView.setPadding(paddingL, paddingT, paddingR, paddingB);
		}
	}

	public static int tranSize(int size) {
		// For example, with window_width 1080 and layout_width 720 the factor is 1.5, so 48
		// becomes 72. Any result at or below zero is raised to 1.
		int resultsize = (int) ((MMUtils.window_width / ((float) MMUtils.layout_width)) * size);
		if(resultsize<=0)resultsize=1;
		return resultsize;
	}
}
