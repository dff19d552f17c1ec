package phone.com.belvilio.MyUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText with a magnifier drawn at its left, in front of the text. The icon is drawn with a
 * Paint (no image resource): a ring and a handle, as tall as the text size, in the hint colour.
 * The left padding is widened by the icon and a gap once, when the view is made, so the text
 * starts after the icon.
 */
public class SearchEditText extends EditText {

	private Paint iconPaint;

	public SearchEditText(Context context) {
		super(context);
		init();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		iconPaint = new Paint();
		iconPaint.setAntiAlias(true);
		iconPaint.setStyle(Paint.Style.STROKE);
		float iconSize = getTextSize();
		// 左边留出图标和间隔的位置
		setPadding(getPaddingLeft() + (int) (iconSize + getIconGap(iconSize)),
				getPaddingTop(), getPaddingRight(), getPaddingBottom());
	}

	private float getIconGap(float iconSize) {
		return iconSize / 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 图标大小跟随字号，放在文字左边的padding里，垂直居中；随文字横向滚动一起移动
		float size = getTextSize();
		float left = getScrollX() + getPaddingLeft() - size - getIconGap(size);
		float top = getScrollY() + (getHeight() - size) / 2;
		float radius = size * 0.32f;
		float cx = left + radius + size * 0.08f;
		float cy = top + radius + size * 0.08f;

		iconPaint.setColor(getCurrentHintTextColor());
		iconPaint.setStrokeWidth(size * 0.1f);
		iconPaint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawCircle(cx, cy, radius, iconPaint);
		// 手柄从圆的右下方向外延伸
		float d = (float) (radius / Math.sqrt(2));
		canvas.drawLine(cx + d, cy + d, left + size * 0.92f, top + size * 0.92f, iconPaint);
	}
}
