/*
 * Draws a translucent dark overlay over the whole view except a square window, which frames a
 * scanning area. The window is computed once, on the first draw, from the screen width and the
 * view height. onDraw clips the window out before filling, so the square stays uncovered, and then
 * draws white rectangles at its corners sized by the corner constants.
 */
package phone.com.belvilio.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MMUtils;

public class QRCodeShadowView extends View {
	/**
	 * Bounds of the square window; -1 marks them as not yet computed.
	 */
	int left = -1;
	int top = -1;
	int right = -1;
	int bottom = -1;
	int width = -1;
	int height = -1;
	private static final int CORNER_WIDTH = 0;
	private static final int CORNER_HEIGHT = 0;
	private static final int CORNER_MARGIN = 0;

	Paint whitePaint;

	public QRCodeShadowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public QRCodeShadowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QRCodeShadowView(Context context) {
		super(context);
		init();
	}

	@SuppressLint("NewApi")
	private void init() {
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Runs only while width and height are still -1, so later size changes do not move the window.
	 * Example: a 1080 px wide window gives a 720 px square from x 180 to 900; with a view 1800 px
	 * tall, top is (1800 - 720) / 3 = 360.
	 */
	private void initPosition() {
		if (width == -1 && height == -1) {
			width = 2 * MMUtils.window_width / 3;
			height = width;
			left = 1 * MMUtils.window_width / 6;
			top = (getHeight() - height) / 3;
			right = left + width;
			bottom = top + height;
		}
	}

	/**
	 * Worked out from the window size alone, not from the view's own bounds. The height left after
	 * the square and DensityUtil.tranSize(88) is divided by three, and the square's side is added
	 * to that third.
	 */
	public int getShadowBottom() {
		return (MMUtils.window_height - 2 * MMUtils.window_width / 3 - DensityUtil
				.tranSize(88)) / 3 + 2 * MMUtils.window_width / 3;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initPosition();
		Rect rect = new Rect(left, top, right, bottom);
		// DIFFERENCE removes the square from the clip, so the black fill at alpha 168 covers only
		// the area around it.
		canvas.clipRect(rect, Region.Op.DIFFERENCE);
		canvas.drawARGB(168, 0, 0, 0);
		// 画四个角
		// 左上角
		canvas.drawRect(left + CORNER_MARGIN,
				top + CORNER_MARGIN,
				left + CORNER_MARGIN + CORNER_WIDTH,
				top + CORNER_MARGIN + CORNER_HEIGHT, whitePaint);
		canvas.drawRect(left + CORNER_MARGIN, top + CORNER_MARGIN, left
				+ CORNER_MARGIN, top + CORNER_MARGIN + CORNER_HEIGHT
				+ CORNER_MARGIN, whitePaint);
		// 右上角
		canvas.drawRect(right + CORNER_MARGIN + CORNER_MARGIN,
				top + CORNER_MARGIN,
				right + CORNER_MARGIN, top + CORNER_MARGIN,
				whitePaint);
		canvas.drawRect(right + CORNER_MARGIN, top + CORNER_MARGIN, right
				+ CORNER_MARGIN + CORNER_MARGIN, top + CORNER_MARGIN
				+ CORNER_HEIGHT, whitePaint);
		// 左下角
		canvas.drawRect(left + CORNER_MARGIN, bottom + CORNER_WIDTH
				+ CORNER_MARGIN, left + CORNER_MARGIN, bottom
				+ CORNER_MARGIN, whitePaint);
		canvas.drawRect(left + CORNER_MARGIN, bottom + CORNER_MARGIN, left
				+ CORNER_MARGIN + CORNER_HEIGHT, bottom + CORNER_MARGIN,
				whitePaint);
		// 右下角
		canvas.drawRect(right + CORNER_MARGIN, bottom
				+ CORNER_MARGIN + CORNER_WIDTH, right
				+ CORNER_MARGIN, bottom + CORNER_MARGIN, whitePaint);
		canvas.drawRect(right + CORNER_MARGIN + CORNER_WIDTH, bottom
				+ CORNER_MARGIN, right + CORNER_MARGIN, bottom
				+ CORNER_MARGIN, whitePaint);
	}
}
