package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView with a small bounce: when the content is already at its top (or bottom) and the
 * finger keeps pulling, the only child follows at half the finger's distance, and on release it
 * slides back to its place. Everything else, smoothScrollTo included, is the plain ScrollView.
 */
public class BounceScrollView extends ScrollView {

	// 手指移动距离与内容移动距离的比
	private static final float RATIO = 0.5f;
	// 回弹动画时长(毫秒)
	private static final int BOUNCE_DURATION = 200;

	private View inner;
	// 上一次触摸的y坐标，0表示本次手势还没有记录
	private float y;
	// 内容的正常位置，弹动开始时记下
	private Rect normal = new Rect();

	public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BounceScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			inner = getChildAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner != null) {
			commOnTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	private void commOnTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!normal.isEmpty()) {
				animation();
			}
			y = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			final float preY = y;
			float nowY = ev.getY();
			// DOWN可能被子view消费，第一次MOVE时才记录起点
			int deltaY = preY == 0 ? 0 : (int) ((preY - nowY) * RATIO);
			y = nowY;
			if (normal.isEmpty()) {
				// 到顶后继续下拉，或到底后继续上推，才开始弹动
				if (deltaY != 0 && isNeedMove(deltaY)) {
					normal.set(inner.getLeft(), inner.getTop(), inner.getRight(), inner.getBottom());
				} else {
					break;
				}
			}
			int top = inner.getTop() - deltaY;
			// 拖回越过正常位置时停在正常位置，弹动结束
			if ((inner.getTop() > normal.top && top <= normal.top)
					|| (inner.getTop() < normal.top && top >= normal.top)) {
				inner.layout(normal.left, normal.top, normal.right, normal.bottom);
				normal.setEmpty();
			} else {
				inner.layout(inner.getLeft(), top, inner.getRight(), top + inner.getHeight());
			}
			break;
		}
	}

	/**
	 * Slides the child from where it was dragged back to its normal place.
	 */
	private void animation() {
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop() - normal.top, 0);
		ta.setDuration(BOUNCE_DURATION);
		inner.startAnimation(ta);
		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
	}

	/**
	 * True when the content cannot scroll further in the pull's direction: deltaY < 0 (finger
	 * moving down) at the top, deltaY > 0 (finger moving up) at the bottom or when the content is
	 * shorter than the view.
	 */
	private boolean isNeedMove(int deltaY) {
		int offset = inner.getMeasuredHeight() - getHeight();
		int scrollY = getScrollY();
		return (deltaY < 0 && scrollY <= 0) || (deltaY > 0 && scrollY >= offset);
	}
}
