/*
 * A view that fills a right triangle across its bounds with a chosen paint. drawRed, drawGray and
 * drawColor store the paint and the orientation and request a redraw. draw then builds the
 * triangle's path after the default drawing.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
	/**
	 * Null until one of the colour methods runs, so nothing is painted before then.
	 */
	private Paint paint;
	/**
	 * When false, the right angle sits at the top-left (corners top-left, top-right, bottom-left);
	 * when true, it sits at the top-right (corners top-left, top-right, bottom-right).
	 */
	private boolean isReverse = false;
	Paint paint_red = new Paint();
	Paint paint_gray;

	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint_red.setAntiAlias(true);
		paint_red.setColor(android.graphics.Color.argb(0xff, 0x44, 0xba, 0x1f));
		paint_red.setStyle(Paint.Style.FILL);

		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(android.graphics.Color.argb(0xff, 0xe6, 0xe6, 0xe6));
		paint_gray.setStyle(Paint.Style.FILL);

	}

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint_red.setAntiAlias(true);
		paint_red.setColor(android.graphics.Color.argb(0xff, 0x44, 0xba, 0x1f));
		paint_red.setStyle(Paint.Style.FILL);

		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(android.graphics.Color.argb(0xff, 0xe6, 0xe6, 0xe6));
		paint_gray.setStyle(Paint.Style.FILL);

	}

	public TriangleView(Context context) {
		super(context);
		paint_red.setAntiAlias(true);
		paint_red.setColor(android.graphics.Color.argb(0xff, 0x44, 0xba, 0x1f));
		paint_red.setStyle(Paint.Style.FILL);

		paint_gray = new Paint();
		paint_gray.setAntiAlias(true);
		paint_gray.setColor(android.graphics.Color.argb(0xff, 0xe6, 0xe6, 0xe6));
		paint_gray.setStyle(Paint.Style.FILL);

	}

	public void draw(Canvas canvas) {

		super.draw(canvas);
		if (paint != null) {
			// 在指定的区域绘制三角形
			if (isReverse) {
				Path path = new Path();
				path.moveTo(0, 0); // 此点为多边形的起点
				path.lineTo(getWidth(), 0);
				path.lineTo(getWidth(), getHeight());
				path.close(); // 使这些点构成封闭的多边形
				canvas.drawPath(path, paint);
			} else {
				Path path = new Path();
				path.moveTo(0, 0); // 此点为多边形的起点
				path.lineTo(getWidth(), 0);
				path.lineTo(0, getHeight());
				path.close(); // 使这些点构成封闭的多边形
				canvas.drawPath(path, paint);
			}
		}
	}

	public void drawRed(boolean isReverse) {
		this.isReverse = isReverse;
		paint = paint_red;
		invalidate();
	}

	public void drawGray(boolean isReverse) {
		this.isReverse = isReverse;
		paint = paint_gray;
		invalidate();
	}
	/**
	 * Builds a new fill paint on each call, unlike the two fixed paints made in the constructors.
	 */
	public void drawColor(boolean isReverse,int color){
		this.isReverse = isReverse;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		this.paint = paint;
		invalidate();
	}
}
