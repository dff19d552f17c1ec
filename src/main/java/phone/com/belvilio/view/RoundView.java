/*
 * An ImageView that can paint a filled oval over its image in one of three preset colours. Each
 * constructor builds the same three fill paints. drawRed, drawBlue and drawGreen choose one and
 * request a redraw, and draw paints with the chosen one after the image.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundView extends ImageView {
	Paint paint_red = new Paint();
	Paint paint_blue;
	Paint paint_green;
	/**
	 * Paint chosen by the last colour call; it stays null until then, so nothing is drawn over the
	 * image.
	 */
	private Paint paint;

	public RoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 画笔红色
		paint_red.setAntiAlias(true);
		paint_red.setColor(android.graphics.Color.argb(0xff, 0xcc, 0x00, 0x01));
		paint_red.setStyle(Paint.Style.FILL);

		paint_blue = new Paint();
		paint_blue.setAntiAlias(true);
		paint_blue.setColor(android.graphics.Color.argb(0xff, 0x38, 0x99, 0xde));
		paint_blue.setStyle(Paint.Style.FILL);

		paint_green = new Paint();
		paint_green.setAntiAlias(true);
		paint_green.setColor(android.graphics.Color.argb(0xff, 0x24, 0x91, 0x34));
		paint_green.setStyle(Paint.Style.FILL);
	}

	public RoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 画笔红色
		paint_red.setAntiAlias(true);
		paint_red.setColor(android.graphics.Color.argb(0xff, 0xcc, 0x00, 0x01));
		paint_red.setStyle(Paint.Style.FILL);

		paint_blue = new Paint();
		paint_blue.setAntiAlias(true);
		paint_blue.setColor(android.graphics.Color.argb(0xff, 0x38, 0x99, 0xde));
		paint_blue.setStyle(Paint.Style.FILL);

		paint_green = new Paint();
		paint_green.setAntiAlias(true);
		paint_green.setColor(android.graphics.Color.argb(0xff, 0x24, 0x91, 0x34));
		paint_green.setStyle(Paint.Style.FILL);
	}

	public RoundView(Context context) {
		super(context);
		// 画笔红色
		paint_red.setAntiAlias(true);
		paint_red.setColor(android.graphics.Color.argb(0xff, 0xcc, 0x00, 0x01));
		paint_red.setStyle(Paint.Style.FILL);

		paint_blue = new Paint();
		paint_blue.setAntiAlias(true);
		paint_blue.setColor(android.graphics.Color.argb(0xff, 0x38, 0x99, 0xde));
		paint_blue.setStyle(Paint.Style.FILL);

		paint_green = new Paint();
		paint_green.setAntiAlias(true);
		paint_green.setColor(android.graphics.Color.argb(0xff, 0x24, 0x91, 0x34));
		paint_green.setStyle(Paint.Style.FILL);
	}

	/**
	 * Runs after super.draw, so the oval lies on top of the image and fills the full view bounds.
	 * A 360 degree sweep without the centre still covers the whole oval because the paint style is
	 * FILL.
	 */
	public void draw(Canvas canvas) {

		super.draw(canvas);
		if (paint != null) {
			// 利用指定区域左上角与右下角的坐标确定该区域
			float left = 0, top = 0;
			RectF rectF = new RectF(left, top, getWidth(), getHeight());

			// 在指定的区域绘制弧
			float startAngle = 0;
			float sweepAngle = 360;
			canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);

		}
	}

	/**
	 * Choosing a colour only swaps the paint reference; invalidate makes the change visible.
	 */
	public void drawRed() {
		paint = paint_red;
		invalidate();
	}

	public void drawBlue() {
		paint = paint_blue;
		invalidate();
	}

	public void drawGreen() {
		paint = paint_green;
		invalidate();
	}
}
