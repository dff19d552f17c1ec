/*
 * Triggers paging from a list's scroll events: when scrolling comes to rest with the last item
 * visible, the abstract loadNextPage runs. It runs on a new thread unless the constructor asked
 * for the main thread. Scroll-state changes are also forwarded to an optional
 * OnScrollStateListener, while onScroll does nothing.
 */
package phone.com.belvilio.listener;

import android.widget.AbsListView;

/**
 * 用于列表页分页加载
 * 
 * 注意使用时不要再set一遍OnScrollListener
 * 
 */
public abstract class ListPageLoadListener implements AbsListView.OnScrollListener {

	private OnScrollStateListener onScrollStateListener;

	/** 是否主线程执行 */
	private boolean onMainThread = false;

	/**
	 * 下滑加载监听
	 * 
	 * @param onMainThread
	 *            loadNextPage()方法是否在主线程中运行
	 */
	public ListPageLoadListener(boolean onMainThread) {
		super();
		this.onMainThread = onMainThread;
	}

	/**
	 * 下滑加载监听，默认loadNextPage()方法在子线程中运行
	 */
	public ListPageLoadListener() {
		this(false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			int count = view.getCount();
			int lastPos = view.getLastVisiblePosition();
			// For example, with 20 items, loading starts only when position 19 is visible at rest.
			// Every such stop calls loadNextPage again, so calls can repeat before an earlier load
			// finishes.
			if (lastPos == (count - 1)) {
				// When run on a worker thread, loadNextPage must itself post any view changes back
				// to the main thread.
				if (!onMainThread) {
					// 子线程
					new Thread() {
						@Override
						public void run() {
							loadNextPage();
						}
					}.start();
				} else {
					// 主线程
					loadNextPage();
				}
			}
			// The idle callback fires on every stop, whether or not a page load started.
			if (onScrollStateListener != null) {
				onScrollStateListener.onScrollStateIdle(
						view.getFirstVisiblePosition(), view.getChildCount());
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			if (onScrollStateListener != null) {
				onScrollStateListener.onScrollStateTouchScroll();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			if (onScrollStateListener != null) {
				onScrollStateListener.onScrollStateFling();
			}
			break;
		default:
			
			break;
		}

	}

	public abstract void loadNextPage();
	
	public OnScrollStateListener getOnScrollStateListener() {
		return onScrollStateListener;
	}

	public void setOnScrollStateListener(
			OnScrollStateListener onScrollStateListener) {
		this.onScrollStateListener = onScrollStateListener;
	}

	public interface OnScrollStateListener {

		void onScrollStateIdle(int firstVisiblePosition, int childCount);

		void onScrollStateTouchScroll();

		void onScrollStateFling();

	}

}
