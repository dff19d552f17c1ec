package phone.com.belvilio.MyUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The brand search field: a plain EditText. It draws nothing of its own; an icon beside it would be a
 * placeholder image in the layout.
 */
public class SearchEditText extends EditText {

	public SearchEditText(Context context) {
		super(context);
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
