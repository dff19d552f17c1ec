/*
 * A ViewPager with two independent locks. When the Callback's isLock() returns true, every touch
 * is dropped before dispatch, so neither the pager nor its children get it. The isViewPagerLock
 * flag only stops this pager from intercepting, so children still receive touches.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CommonViewPager extends ViewPager {
	public interface Callback {
		boolean isLock();
	}

	private boolean isViewPagerLock = false;

	private Callback listener;

	public CommonViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonViewPager(Context context) {
		super(context);
	}

	/**
	 * listener锁定时不处理touch事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (listener != null && listener.isLock()) {
				return false;
			}
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			// An exception during dispatch is swallowed and the event is reported as consumed.
			return true;
		}
	}

	public void setListener(Callback listener) {
		this.listener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean flag = true;
		if (isViewPagerLock) {
			flag = false;
		} else {
			// If super throws, flag stays true, so this pager intercepts the event.
			try {
				flag = super.onInterceptTouchEvent(event);
			} catch (Exception e) {
			}
		}
		return flag;
	}

	public boolean isViewPagerLock() {
		return isViewPagerLock;
	}

	public void setViewPagerLock(boolean isViewPagerLock) {
		this.isViewPagerLock = isViewPagerLock;
	}
}
