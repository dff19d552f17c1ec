package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Tab underline indicator placed under a row of equal-width tabs. It draws one bar of
 * getWidth()/tabNum pixels at the current tab, over the whole height of the view; the callers set
 * that height (DensityUtil.tranSize(4)). setOffset() follows a ViewPager's onPageScrolled, so with
 * 3 tabs on a 900 px view, setOffset(1, 0.5f) puts the bar's left edge at 450 px.
 */
public class ScrollTabView extends View {

	private int tabNum = 1;
	// 当前所在的tab，和向下一个tab滑动的比例(0到1)
	private int currentNum = 0;
	private float offset = 0;

	private Paint paint;

	public ScrollTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScrollTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollTabView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
	}

	/**
	 * Number of tabs the width is split into; values below 1 are taken as 1.
	 */
	public void setTabNum(int tabNum) {
		this.tabNum = tabNum < 1 ? 1 : tabNum;
		invalidate();
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Moves the bar to tab position plus offset of the way to the next tab, and redraws.
	 */
	public void setOffset(int position, float offset) {
		this.currentNum = position;
		this.offset = offset;
		invalidate();
	}

	/**
	 * Puts the bar exactly on a tab. It does not redraw by itself: callers invalidate() after it.
	 */
	public void setCurrentNum(int currentNum) {
		this.currentNum = currentNum;
		this.offset = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float tabWidth = (float) getWidth() / tabNum;
		float left = (currentNum + offset) * tabWidth;
		canvas.drawRect(left, 0, left + tabWidth, getHeight(), paint);
	}
}
