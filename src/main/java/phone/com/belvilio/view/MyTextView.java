/*
 * A TextView that drops the font's extra padding, draws with the shared CodeConst.fontTypeFace
 * plus the XML android:textStyle, and takes setTextSize in pixels.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import phone.com.belvilio.constant.CodeConst;

public class MyTextView extends TextView {
	public Typeface typeFace;
	private int textStyle = 0;

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Removes the extra top and bottom spacing the font reserves, so the view's height follows
		// the text more tightly.
		setIncludeFontPadding(false);
		if (attrs != null) {
			this.textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
		}
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIncludeFontPadding(false);
		if (attrs != null) {
			this.textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
		}
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	public MyTextView(Context context) {
		super(context);
		setIncludeFontPadding(false);
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	@Override
	public void setTextSize(float textSize) {
		// Pixel units: MyToast passes its LayoutConst sizes here, so a value of 30 means 30px
		// whatever the font scale.
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Runs before each draw, so a setTypeface call from elsewhere cannot keep a different face
		// or drop the stored style.
		setTypeface(CodeConst.fontTypeFace, textStyle);
		super.onDraw(canvas);
	}

}
