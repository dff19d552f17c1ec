package phone.com.belvilio.listener;

import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * 自定义ScrollView回调
 */

public interface MyCommonSVListenerInterface {

	/**
	 * 竖着方向滑动
	 * */
	public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX,
			int oldY);

	/**
	 * 横着方向滑动
	 * */
	public void onScrollChanged(HorizontalScrollView scrollView, int x, int y,
			int oldX, int oldY);

}
