/*
 * A LinearLayout that stores a position index passed to its second constructor; the attribute
 * constructor leaves it at 0.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomThumbListView extends LinearLayout {
	// position代表了下面的第position个
	private int position;

	public CustomThumbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomThumbListView(Context context, int position) {
		super(context);
		this.position = position;
	}
	
}
