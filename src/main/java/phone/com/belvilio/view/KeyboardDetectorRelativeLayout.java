package phone.com.belvilio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * RelativeLayout (the activity's root, with adjustResize) that tells its listeners when the soft
 * keyboard shows or hides. It compares the height offered in onMeasure with the height it has
 * now: a shrink of more than KEYBOARD_MIN_DP dp means the keyboard came up, a growth of as much
 * means it went away. Smaller changes (a status bar, a layout change) are ignored.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

	// 高度变化超过这个值(dp)才算键盘弹出或收起
	private static final int KEYBOARD_MIN_DP = 100;

	private ArrayList<IKeyboardChanged> keyboardListener = new ArrayList<IKeyboardChanged>();

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardDetectorRelativeLayout(Context context) {
		super(context);
	}

	public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
		keyboardListener.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
		final int actualHeight = getHeight();
		// 第一次测量时还没有高度(0)，不做判断
		if (actualHeight > 0) {
			int threshold = (int) (KEYBOARD_MIN_DP * getResources().getDisplayMetrics().density);
			if (actualHeight - proposedHeight > threshold) {
				notifyKeyboardShown();
			} else if (proposedHeight - actualHeight > threshold) {
				notifyKeyboardHidden();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void notifyKeyboardHidden() {
		for (IKeyboardChanged listener : keyboardListener) {
			listener.onKeyboardHidden();
		}
	}

	private void notifyKeyboardShown() {
		for (IKeyboardChanged listener : keyboardListener) {
			listener.onKeyboardShown();
		}
	}

	public interface IKeyboardChanged {
		void onKeyboardShown();

		void onKeyboardHidden();
	}
}
