/*
 * A LinearLayout that reLayout narrows to a fixed width scaled by DensityUtil, with a scaled top
 * padding that pushes its children down.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;

public class IndexLinearLayout extends LinearLayout {
	public IndexLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexLinearLayout(Context context) {
		super(context);
	}

	public void reLayout() {
		// Requires a RelativeLayout parent, because any other parent makes this cast throw
		// ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.width = DensityUtil.tranSize(70);
		this.setPadding(0, DensityUtil.tranSize(160), 0, 0);
	}
}
