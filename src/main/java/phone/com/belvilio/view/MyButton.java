/*
 * A Button that draws with the shared CodeConst.fontTypeFace, keeps the android:textStyle read
 * from XML, and takes setTextSize values in pixels.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import phone.com.belvilio.constant.CodeConst;

public class MyButton extends Button {
	/**
	 * Style flags passed to setTypeface; stays 0 (normal) for the code-only constructor or when
	 * the attribute is absent.
	 */
	private int textStyle = 0;

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
		}
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
		}
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	public MyButton(Context context) {
		super(context);
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	@Override
	public void setTextSize(float textSize) {
		// Pixel units, so setTextSize(24) gives 24px text that ignores the user's font scale.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Re-applied before every draw, so the shared face and stored style come back even after
		// another setTypeface call.
		setTypeface(CodeConst.fontTypeFace, textStyle);
		super.onDraw(canvas);
	}
}
