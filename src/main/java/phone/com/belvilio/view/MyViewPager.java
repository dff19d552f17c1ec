/*
 * A ViewPager with optional auto-advance and touch handling against an enclosing list and sliding
 * menu. A Handler runs one delayed step that goes to the next page or wraps to page 0. That step
 * is scheduled on attach (when auto animation is on) and by startShowNext, and cancelled on
 * detach. Touches walk up the ancestors to control which ones may intercept.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.belvilio.mmutils.MyLog;

public class MyViewPager extends ViewPager {
	private static final int INTERVAL = 5000;
	private Callback mCallback;

	/**
	 * Notified when a touch goes down on the pager.
	 */
	public interface Callback {

		public void onDispatchTouchDown();
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Cleared on detach so a step that still runs afterward does nothing.
	 */
	private boolean run = true;
	/**
	 * Page total used for wrapping. It is set by setCount, not read from the adapter, and a value
	 * of 0 or 1 turns advancing off.
	 */
	private int count = 0;

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (!run)
				return;
			if (count == 0) {
				return;
			}
			if (count == 1) {
				return;
			}
			// Example with count 3: from page 1 it animates to page 2, and from page 2 the next
			// index 3 exceeds 2, so it jumps to 0 without animation.
			int nexcount = getCurrentItem() + 1;
			if (nexcount > count - 1) {// 最后了重新开始
				nexcount = 0;
				setCurrentItem(nexcount, false);// 无动画跳回
			} else {
				setCurrentItem(nexcount, true);// 顺序进行
			}
		}

	};

	public MyViewPager(Context context) {
		super(context);
	}

	/**
	 * Bound to the Looper of the constructing thread. handleMessage adds nothing, so this Handler
	 * only posts runnable.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	/**
	 * 开始循环
	 */
	public void startShowNext() {
		// Removing first keeps at most one step pending. The runnable does not re-post itself, so
		// each call gives a single advance.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, INTERVAL);
	}

	@Override
	protected void onAttachedToWindow() {
		run = true;
		// isAutoAnim is read only here, so setAutoAnim takes effect at the next attach, and
		// startShowNext ignores it.
		if (isAutoAnim) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, INTERVAL);
			run = true;
		}
		super.onAttachedToWindow();
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	protected void onDetachedFromWindow() {
		run = false;
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Raw screen position where the gesture started; -1 means no start is recorded yet, as after
	 * ACTION_UP.
	 */
	int prex = -1;
	int prey = -1;

	int rawx;

	int rawy;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View view = this;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (mCallback != null){
				mCallback.onDispatchTouchDown();
			}
			MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN: x:" + ev.getRawX() + " y:" + ev.getRawY());
			// Stops at the first SlidingMenu. ListViews passed on the way are also told not to
			// intercept, so horizontal swipes reach the pager.
			while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
				if (view.getParent() instanceof SlidingMenu) {
					MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN SlidingView requestDisallowInterceptTouchEvent true");
					view.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				} else if (view.getParent() instanceof ListView) {
					MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN ListView requestDisallowInterceptTouchEvent true");
					view.getParent().requestDisallowInterceptTouchEvent(true);
				}
				view = (View) view.getParent();
			}
			prex = (int) ev.getRawX();
			prey = (int) ev.getRawY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			MyLog.d("MyViewPager dispatchTouchEvent ACTION_UP: x:" + ev.getRawX() + " y:" + ev.getRawY());
			while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
				if (view.getParent() instanceof SlidingMenu) {
					MyLog.d("MyViewPager dispatchTouchEvent ACTION_UP SlidingView requestDisallowInterceptTouchEvent false");
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				} else if (view.getParent() instanceof ListView) {
					MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN ListView requestDisallowInterceptTouchEvent false");
					view.getParent().requestDisallowInterceptTouchEvent(false);
				}
				view = (View) view.getParent();
			}
			prex = -1;
			prey = -1;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			rawx = (int) ev.getRawX();
			rawy = (int) ev.getRawY();
			// No DOWN was seen for this gesture, so this point becomes the start and interception
			// is blocked as on DOWN.
			if (prex == -1 && prey == -1) {
				prex = rawx;
				prey = rawy;
				while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
					if (view.getParent() instanceof SlidingMenu) {
						MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN SlidingView requestDisallowInterceptTouchEvent true");
						view.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					} else if (view.getParent() instanceof ListView) {
						MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN ListView requestDisallowInterceptTouchEvent true");
						view.getParent().requestDisallowInterceptTouchEvent(true);
					}
					view = (View) view.getParent();
				}
				break;
			}
			int v = rawy - prey;
			int v2 = rawx - prex;
			// Angle of the drag from the start point: dx 10 and dy 30 give atan(3), about 1.25
			// rad, which is above PI/4. With dx 0 the division gives infinity and atan gives PI/2,
			// while dx and dy both 0 give NaN, which fails the test.
			double atan = Math.atan(v * 1.0 / v2);
			System.out.println("atan: " + atan);
			// steeper than 45 degrees: mostly vertical movement
			if (Math.abs(atan) > Math.PI / 4) {
				// Here the ListViews may intercept again so they can scroll, while the SlidingMenu
				// stays blocked.
				while (view.getParent() != null && view.getParent() instanceof ViewGroup) {
					if (view.getParent() instanceof SlidingMenu) {
						MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN SlidingView requestDisallowInterceptTouchEvent true");
						view.getParent().requestDisallowInterceptTouchEvent(true);
						break;
					} else if (view.getParent() instanceof ListView) {
						MyLog.d("MyViewPager dispatchTouchEvent ACTION_DOWN ListView requestDisallowInterceptTouchEvent false");
						view.getParent().requestDisallowInterceptTouchEvent(false);
					}
					view = (View) view.getParent();
				}
			}
			break;
		}
		}

		// The pager still passes every event to super; the walks only change which ancestors may
		// take over the gesture.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAutoAnim = true;

	public void setAutoAnim(boolean isAutoAnim) {
		this.isAutoAnim = isAutoAnim;
	}
	
	public void setCallback(Callback callback) {
		this.mCallback = callback;
	}
}
