package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import phone.com.belvilio.constant.CodeConst;

/**
 * EditText in the app's shared font (CodeConst.fontTypeFace), set the same way as MyTextView and
 * MyButton. AppUtils.invalidateSubViews redraws it, so a font loaded later is picked up.
 */
public class MyEditText extends EditText {
	private int textStyle = 0;

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			// XML的android:textStyle保留下来，换字体后粗体斜体仍然有效，没有时为0(normal)
			textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
		}
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			textStyle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
		}
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	public MyEditText(Context context) {
		super(context);
		setTypeface(CodeConst.fontTypeFace, textStyle);
	}

	@Override
	public void setTextSize(float textSize) {
		// 单参数的字号按像素处理(DensityUtil.tranSize的结果)，不是sp
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 每次绘制前重设共享字体和样式
		setTypeface(CodeConst.fontTypeFace, textStyle);
		super.onDraw(canvas);
	}
}
