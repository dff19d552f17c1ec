package phone.com.belvilio.MyUtil;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose first header is a FrameLayout (getHeaderLayout()) holding a full-size ImageView
 * (getHeaderView()). Views declared inside this element in XML are put into that FrameLayout,
 * over the image. Its normal height is the height the header first lays out to. Pulling down
 * while the header is fully shown makes it taller (half the finger's distance, at most
 * MAX_ZOOM times the normal height), so an image in CENTER_CROP zooms in; on release it shrinks
 * back to the normal height.
 */
public class PullToZoomListView extends ListView {

	// 手指移动距离与header增高距离的比
	private static final float RATIO = 2f;
	// header最多拉到正常高度的几倍
	private static final float MAX_ZOOM = 2f;
	// 松手后缩回的时长(毫秒)
	private static final long RESTORE_DURATION = 200;
	// 缩回动画每一步的间隔(毫秒)，约一帧
	private static final long FRAME_DELAY = 16;

	private FrameLayout mHeaderContainer;
	private ImageView mHeaderImage;
	// header的正常高度，第一次布局后得到
	private int mHeaderHeight = 0;
	// 上一次触摸的y坐标，-1表示本次手势还没有记录
	private float mLastY = -1;

	private ScalingRunnable mScalingRunnable = new ScalingRunnable();

	public PullToZoomListView(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToZoomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderContainer = new FrameLayout(context);
		mHeaderImage = new ImageView(context);
		mHeaderContainer.addView(mHeaderImage, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// header本身不可点击，里面的控件各自处理点击
		addHeaderView(mHeaderContainer, null, false);
	}

	/**
	 * The zooming ImageView that fills the header.
	 */
	public ImageView getHeaderView() {
		return mHeaderImage;
	}

	/**
	 * The header FrameLayout: the image plus the views declared inside this list in XML.
	 */
	public FrameLayout getHeaderLayout() {
		return mHeaderContainer;
	}

	/**
	 * An AdapterView takes no children, so the views the XML declares inside this element (added
	 * here by LayoutInflater) go into the header, over the image, with their width and height.
	 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		mHeaderContainer.addView(child, new FrameLayout.LayoutParams(
				params.width, params.height));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 第一次布局后记下正常高度并固定下来，之后由拉伸改变
		if (mHeaderHeight == 0 && mHeaderContainer.getHeight() > 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
			mHeaderContainer.getLayoutParams().height = mHeaderHeight;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mScalingRunnable.abort();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getY();
			}
			float deltaY = ev.getY() - mLastY;
			mLastY = ev.getY();
			if (isHeaderFullyShown()) {
				int height = mHeaderContainer.getLayoutParams().height;
				// 下拉，或已经拉高后往回推，都改header高度并吃掉这次移动
				if (deltaY > 0 || height > mHeaderHeight) {
					int newHeight = (int) (height + deltaY / RATIO);
					newHeight = Math.max(mHeaderHeight, newHeight);
					newHeight = Math.min((int) (mHeaderHeight * MAX_ZOOM), newHeight);
					setHeaderHeight(newHeight);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mHeaderHeight > 0
					&& mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
				mScalingRunnable.startAnimation(RESTORE_DURATION);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * True once the normal height is known and the header is the first child, with its top at the
	 * list's top.
	 */
	private boolean isHeaderFullyShown() {
		return mHeaderHeight > 0 && getFirstVisiblePosition() == 0
				&& getChildCount() > 0 && getChildAt(0) == mHeaderContainer
				&& mHeaderContainer.getTop() >= 0;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * Shrinks the header from its pulled height back to the normal height over the duration,
	 * one step about every frame (FRAME_DELAY).
	 */
	private class ScalingRunnable implements Runnable {
		private Interpolator mInterpolator = new DecelerateInterpolator();
		private long mDuration;
		private long mStartTime;
		private int mStartHeight;
		private boolean mFinished = true;

		public void startAnimation(long duration) {
			mStartTime = SystemClock.uptimeMillis();
			mDuration = duration;
			mStartHeight = mHeaderContainer.getLayoutParams().height;
			mFinished = false;
			post(this);
		}

		public void abort() {
			mFinished = true;
			removeCallbacks(this);
		}

		@Override
		public void run() {
			if (mFinished) {
				return;
			}
			float t = (float) (SystemClock.uptimeMillis() - mStartTime) / mDuration;
			if (t >= 1f) {
				setHeaderHeight(mHeaderHeight);
				mFinished = true;
				return;
			}
			float f = mInterpolator.getInterpolation(t);
			setHeaderHeight((int) (mStartHeight - (mStartHeight - mHeaderHeight) * f));
			postDelayed(this, FRAME_DELAY);
		}
	}
}
