/*
 * Shows a bitmap fitted to a given viewport width inside an AbsoluteLayout parent, lets the user
 * drag it once scaled, pinch-zoom around the finger midpoint, and reports single and long taps to
 * an OnTapListener. initData sizes and places the view, then either sets the bitmap as its
 * background or, for very tall images, fills it with a column of ImageViews and hands the slicing
 * to the async loader. onTouchEvent drives a small mode state (NONE, DRAG, ZOOM): setScale changes
 * the bounds by a fraction of the current size, and reLocation snaps stray edges back with a
 * sliding animation. hideOrShowHandler delivers the delayed tap messages. Move gestures do nothing
 * until initData has run.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;

import java.util.ArrayList;
import java.util.TimerTask;

/**
 * 负责缩放，可以拖动的图片控件
 */
public class WeiboPicTouchView extends LinearLayout {
	/**
	 * Values for `mode`; BIGGER and SMALLER are instead passed as the direction flag to setScale.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int BIGGER = 3;
	static final int SMALLER = 4;
	/**
	 * Static, so every instance shares it; it is cleared at the start of each touch event and set
	 * true on each ACTION_UP.
	 */
	public static boolean touchSignleClickFlag = false;

	public void setTapListener(OnTapListener tapListener) {
		this.tapListener = tapListener;
	}

	private int mode = NONE;// 当前模式

	private float afterLenght;// 当前距离
	private float beforeLenght;// 初始距离
	/**
	 * Fraction of the current width and height added or removed per setScale step; for a 1000 px
	 * wide view that is 40 px.
	 */
	private float scale = 0.04f; // 缩放步长

	/**
	 * This field initializer runs before the constructor body, using the resources of the context
	 * already passed to super.
	 */
	DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

	/**
	 * Display size until initData replaces both with the viewport size passed in.
	 */
	private int screenW = displayMetrics.widthPixels; // 屏幕宽度
	public int screenH = displayMetrics.heightPixels; // 屏幕高度

	private long downTime = 0; // 存放按下时系统时间
	private long upTime = 0; // 存放抬起时系统时间

	/**
	 * Raw screen coordinates; upX keeps its value from the previous gesture and is compared with
	 * downX on the next press.
	 */
	private int upX, upY, downX, downY, moveX, moveY, tempMoveX, tempMoveY;

	private boolean canScale = true; // 可以缩放标示
	private TranslateAnimation trans;

	private Context context;

	/**
	 * start_x/start_y hold the finger's offset from the view's top-left at press, and
	 * stop_x/stop_y the last raw finger position. Dragging lays the view out at stop minus start,
	 * so that offset stays the same.
	 */
	private int start_x, start_y, stop_x, stop_y;

	/**
	 * Only setScale writes this, and every call passes true, so dragging in DRAG mode moves the
	 * view only after some setScale call.
	 */
	private boolean scaledBigger = false;

	private int width = 0;
	private int height = 0;

	public boolean isShowingLargeImage = false;

	// 是否执行初始化大图操作
	private boolean isLargeImageShowed = false;
	// 是否在动画运行中，若图片在运行中则不执行放大缩小，防止异常情况出现
	private boolean isAnimationChanging = false;
	private boolean isMultiPointer = false;

	private int orgPositionLeft = 0;
	private int orgPositionTop = 0;
	private int orgPositionRight = 0;
	private int orgPositionBottom = 0;

	/**
	 * Bounds last computed by setScale or initData; setScale recomputes them from the live
	 * getLeft()/getTop() on each call.
	 */
	private int currentPositionLeft = 0;
	private int currentPositionRight = 0;
	private int currentPositionTop = 0;
	private int currentPositionBottom = 0;

	/**
	 * The first two finger-up times are recorded in ascending order; once both are set, no later
	 * times are stored.
	 */
	private long firstUpTime = -1;
	private long secondUpTime = -1;

	private boolean twiceTouchFlag = false;

	private boolean isLongWeiboImage = false;

	private DensityUtil densityUtil;

	/**
	 * Zoom pivot in view-local pixels: the view middle after initData for tall images, or the
	 * pinch midpoint during a zoom.
	 */
	private int centerX;
	private int centerY;
	private OnTapListener tapListener;

	public WeiboPicTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		densityUtil = new DensityUtil(context);
	}

	public WeiboPicTouchView(Context context) {
		super(context);
		this.context = context;
		densityUtil = new DensityUtil(context);
	}

	/**
	 * Fitted size from initData; setScale keeps zoom between two thirds of it and three times it.
	 */
	private int orgWidth;
	private int orgHeight;

	private float orgScale;

	private boolean isVerticalImage = false;

	public boolean doubleClickFlag = false;

	/**
	 * Reads pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Example: viewport 1080x1920 and bitmap 540x2000 give scale_w 2 and scale_h 0.96, so the tall
	 * branch sizes the view to 1080x4000 at (0,0). A 1000x500 bitmap gives 1.08 and 3.84, so the
	 * other branch makes it 1080x540.
	 */
	public void initData(int realWidth, int realHeight, Bitmap imageBitmap, MyAsyncImageLoader myAsyncImageLoader,
			Handler handler) {
		isShowingLargeImage = true;
		// 屏幕宽度然后根据图片的长和宽乘以屏幕宽度与图片宽度的倍数来得出设置图片框架的大小。
		screenW = realWidth;
		screenH = realHeight;
		width = imageBitmap.getWidth();
		height = imageBitmap.getHeight();
		orgScale = 1;
		// 求出缩小的比率
		float scale_h = (float) screenH / (float) height; // 高度
		float scale_w = (float) screenW / (float) width; // 宽度
		// The width ratio is always used, so the fitted image spans the viewport width.
		orgScale = scale_w; // 图片宽高按照宽度缩放比例进行缩放
		if (scale_w > scale_h) { // 宽度比例大于高度的时候，说明图片高度太长
			isVerticalImage = true;
			orgWidth = (int) (width * orgScale);
			orgHeight = (int) (height * orgScale);
			// 设置图片的位置
			setLayoutParams(new AbsoluteLayout.LayoutParams(orgWidth, orgHeight, 0, 0));
			AbsoluteLayout.LayoutParams al_lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
			centerX = al_lp.width / 2;
			centerY = al_lp.height / 2;
			orgPositionLeft = al_lp.x;
			orgPositionRight = orgPositionLeft + al_lp.width;
			orgPositionTop = al_lp.y;
			orgPositionBottom = orgPositionTop + al_lp.height;

			currentPositionLeft = orgPositionLeft;
			currentPositionRight = orgPositionRight;
			currentPositionTop = orgPositionTop;
			currentPositionBottom = orgPositionBottom;

			// One 1% SMALLER step around the middle; it also sets scaledBigger, which lets the
			// tall image be dragged at once.
			setScale(0.01f, SMALLER, true, centerX, centerY);
		} else {
			// 宽高缩放比例最小的图片，一个是宽的图片，显示时候只需要根据宽度放大到全屏幕，高度通过比例放大与手机高度相同
			orgWidth = (int) (width * orgScale);
			orgHeight = (int) (height * orgScale);
			// Subtracting half the overflow centres the view: x comes out as 0 because the width
			// was fitted, and for a 1080x540 view in a 1920 px viewport y = -(540-1920)/2 = 690.
			setLayoutParams(new AbsoluteLayout.LayoutParams(orgWidth, orgHeight, -((int) (width * orgScale) - screenW)
					/ 2, -((int) (height * orgScale) - screenH) / 2));
			AbsoluteLayout.LayoutParams al_lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
			orgPositionLeft = al_lp.x;
			orgPositionRight = orgPositionLeft + al_lp.width;
			orgPositionTop = al_lp.y;
			orgPositionBottom = orgPositionTop + al_lp.height;

			currentPositionLeft = orgPositionLeft;
			currentPositionRight = orgPositionRight;
			currentPositionTop = orgPositionTop;
			currentPositionBottom = orgPositionBottom;
		}

		// Slicing happens only when the bitmap is taller than 2048 px and more than twice as tall
		// as it is wide.
		if (height > 2 * 1024 && height > width * 2) { // 把很长的图片切成一段一段的，交给异步加载器处理
			isLongWeiboImage = true;
			setOrientation(LinearLayout.VERTICAL);

			this.removeAllViews();

			// Integer division drops the remainder. For a 5000 px bitmap count is 2: the first
			// child is 2048 high, and the last takes the view's layout height minus 2048.
			int count = height / (2 * 1024);
			ArrayList<View> childViews = new ArrayList<View>();
			for (int i = 0; i < count; i++) { // 图片切分标准，每段2048像素高
				ImageView childView = new ImageView(context);
				if (i < count - 1)
					childView.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels, 2 * 1024));
				else
					childView.setLayoutParams(new LinearLayout.LayoutParams(displayMetrics.widthPixels,
							this.getLayoutParams().height - 2 * 1024 * i));
				this.addView(childView);
				childViews.add(childView);
			}

			// Each slice is rescaled so its width matches this view's width and its height stays
			// proportional.
			reLayoutChildViews();
			myAsyncImageLoader.loadCutVerticalBitmap(imageBitmap, displayMetrics.widthPixels, 2 * 1024, childViews,
					handler);
		} else {
			imageBitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM);
			Drawable drawable = new BitmapDrawable(imageBitmap);
			// The image is drawn as the view's background drawable, which stretches to the view's
			// bounds.
			setBackgroundDrawable(drawable);
		}
		// Move events are ignored until this is set.
		isLargeImageShowed = true;
	}

	/***
	 * 根据父组件大小缩放子组件
	 */
	private void reLayoutChildViews() {
		if (isLongWeiboImage) {
			for (int i = 0; i < this.getChildCount(); i++) {
				AbsoluteLayout.LayoutParams parent_lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
				View child = this.getChildAt(i);
				LinearLayout.LayoutParams child_lp = (LinearLayout.LayoutParams) child.getLayoutParams();
				int orgWidth = child_lp.width;
				int orgHeight = child_lp.height;
				child_lp.width = parent_lp.width;
				// Keeps each child's aspect ratio; a 1080x2048 child in a 540 px wide parent
				// becomes 540x1024.
				child_lp.height = (int) ((float) orgHeight * child_lp.width / orgWidth);
			}
		}
	}

	/**
	 * Restores the fitted size and position from initData, including the 1% shrink for tall
	 * images.
	 */
	private void reLayoutToInitLocation() {
		if (isVerticalImage) {
			setLayoutParams(new AbsoluteLayout.LayoutParams(orgWidth, orgHeight, 0, 0));
			layout(0, 0, orgWidth, orgHeight);
			AbsoluteLayout.LayoutParams al_lp = (AbsoluteLayout.LayoutParams) getLayoutParams();
			centerX = al_lp.width / 2;
			centerY = al_lp.height / 2;
			setScale(0.01f, SMALLER, true, centerX, centerY);
		} else {
			// 宽高缩放比例最小的图片，一个是宽的图片，显示时候只需要根据宽度放大到全屏幕，高度通过比例放大与手机高度相同
			setLayoutParams(new AbsoluteLayout.LayoutParams(orgWidth, orgHeight, -((int) (width * orgScale) - screenW)
					/ 2, -((int) (height * orgScale) - screenH) / 2));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while the listener reports a dialog leaves the event unconsumed.
		if (tapListener != null && tapListener.isDialogShowing())
			return false;
		boolean hideOrShowFlag = false;

		touchSignleClickFlag = false;

		// Masking strips the pointer index, so second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			start_x = stop_x - getLeft();
			start_y = stop_y - getTop();

			if (event.getPointerCount() == 2)
				beforeLenght = spacing(event);

			// Only the first finger's press timestamps the tap, so a second finger does not reset
			// it.
			if (!isMultiPointer)
				downTime = System.currentTimeMillis();

			downX = (int) event.getRawX();
			downY = (int) event.getRawY();
			tempMoveX = 0;
			tempMoveY = 0;

			if (downX > 0 && upX > 0)
				if (downX - upX < densityUtil.dip2px(20) && downX - upX > -densityUtil.dip2px(20))
					twiceTouchFlag = true;
			// Message 3 fires onLongTap after 1000 ms unless a move beyond 20 dp, a finger up, a
			// second finger or a cancel removes it first.
			hideOrShowHandler.sendEmptyMessageDelayed(3, 1000);
			break;
		// 手指在屏幕上
		case MotionEvent.ACTION_MOVE:
			moveX = (int) event.getRawX();
			moveY = (int) event.getRawY();
			if ((downX > moveX ? (downX - moveX > densityUtil.dip2px(20)) : (moveX - downX > densityUtil.dip2px(20)))
					|| (downY > moveY ? (downY - moveY > densityUtil.dip2px(20)) : (moveY - downY > densityUtil
							.dip2px(20)))) {
				hideOrShowHandler.removeMessages(3);
			}

			// 首次移动未超出阈值时忽略
			if (tempMoveX == 0 && tempMoveY == 0) {
				if ((Math.abs(moveX - downX) < densityUtil.dip2px(20))
						&& (Math.abs(moveY - downY) < densityUtil.dip2px(20))) {
					return true;
				}
			}
			// Once one move has passed the 20 dp dead zone, tempMoveX/Y are nonzero and later
			// small moves are processed.
			tempMoveX = moveX;
			tempMoveY = moveY;

			// A zero-offset, zero-length animation replaces any running reLocation slide, so the
			// view is not drawn offset while it moves.
			TranslateAnimation tempTA = new TranslateAnimation(0, 0, 0, 0);
			tempTA.setDuration(0);
			startAnimation(tempTA);

			if (isLargeImageShowed) {
				if (!isAnimationChanging) {
					if (mode == DRAG) {
						if (scaledBigger) {
							// The view is placed from the previous finger position before the new
							// one is stored, so it trails one event behind.
							setPosition(stop_x - start_x, stop_y - start_y, stop_x + getWidth() - start_x, stop_y
									- start_y + getHeight());
							stop_x = (int) event.getRawX();
							stop_y = (int) event.getRawY();
						}
					} else if (mode == ZOOM) {
						if (event.getPointerCount() == 2) {
							if (beforeLenght == 0)
								beforeLenght = spacing(event);
							if (event.getX(1) > event.getX(0)) {
								centerX = (int) (event.getX(0) + Math.abs(event.getX(1) - event.getX(0)) / 2f);
							} else {
								centerX = (int) (event.getX(1) + Math.abs(event.getX(1) - event.getX(0)) / 2f);
							}
							// The midpoint is then shifted by the view's left offset: added when
							// negative and subtracted otherwise, which gives centerX minus
							// |getLeft()|.
							if (getLeft() < 0)
								centerX += getLeft();
							else
								centerX -= getLeft();

							if (event.getY(1) > event.getY(0)) {
								centerY = (int) (event.getY(0) + Math.abs(event.getY(1) - event.getY(0)) / 2f);
							} else {
								centerY = (int) (event.getY(1) + Math.abs(event.getY(1) - event.getY(0)) / 2f);
							}
							if (getTop() < 0)
								centerY += getTop();
							else
								centerY -= getTop();
						}
						// Each step that acts resets beforeLenght, so a long pinch applies many 4%
						// steps; a spacing change from 200 to 215 px is one BIGGER step.
						if (spacing(event) > 15) {
							afterLenght = spacing(event);
							float gapLenght = afterLenght - beforeLenght;
							if (gapLenght == 0) {
								break;
							}
							if (Math.abs(gapLenght) > 10) {
								if (gapLenght > 0) {
									setScale(scale, BIGGER, true, centerX, centerY);
								} else {
									// Shrinking needs a prior setScale call and a width or height
									// still above half the viewport.
									if ((getWidth() > screenW / 2 || getHeight() > screenH / 2) && scaledBigger) {
										setScale(scale, SMALLER, true, centerX, centerY);
									}
								}
								beforeLenght = afterLenght;
							}
						}
					}
				} else {
					return true;
				}
			} else {
				return true;
			}

			TranslateAnimation tempTA2 = new TranslateAnimation(0, 0, 0, 0);
			tempTA2.setDuration(0);
			startAnimation(tempTA2);
			break;
		// 手指离开屏幕
		case MotionEvent.ACTION_UP:
			hideOrShowHandler.removeMessages(3);
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			upTime = System.currentTimeMillis();
			// 获得两次的touch时间
			if (firstUpTime == -1)
				firstUpTime = upTime;
			else if (secondUpTime == -1)
				secondUpTime = upTime;
			// 防止第二次的initTime没有第一次的大
			if (firstUpTime != -1 && secondUpTime != -1) {
				if (secondUpTime < firstUpTime) {
					long temp = firstUpTime;
					firstUpTime = secondUpTime;
					secondUpTime = temp;
				}
			}
			// count down最简单的一次单击操作，长按和连续单击都不符合
			touchSignleClickFlag = true;

			if (event.getPointerCount() == 1 && !hideOrShowFlag) {
				// A tap means the finger lifted within 400 ms and within 20 dp of the press on
				// both axes; the single-click message is then posted 100 ms later.
				if (upTime - downTime < 400) { // 判断是否是点击
					if ((downX > upX ? (downX - upX < densityUtil.dip2px(20)) : (upX - downX < densityUtil.dip2px(20)))
							&& (downY > upY ? (downY - upY < densityUtil.dip2px(20))
									: (upY - downY < densityUtil.dip2px(20)))) {

						// 启动一个timestask，判断用户的下一个动作是否为
						// 双击事件
						hideOrShowHandler.postDelayed(new SignleClickTask(), 100);
					}
				}
			}

			boolean shouldReLayout = false;

			// With one finger, a view shrunk below the fitted width grows back in 4% steps.
			while (!isMultiPointer && getWidth() < orgWidth) {
				shouldReLayout = true;
				setScale(scale, BIGGER, true, centerX, centerY);
			}

			reLocation();

			if (shouldReLayout) {
				// After growing back, the view is reset to its initial layout, and the zero
				// animation cancels the slide that reLocation may have started.
				reLayoutToInitLocation();

				TranslateAnimation upTA = new TranslateAnimation(0, 0, 0, 0);
				upTA.setDuration(0);
				startAnimation(upTA);
			}

			// During a multi-finger gesture, the pinch distance is kept for the next move.
			if (!isMultiPointer)
				beforeLenght = 0;

			mode = NONE;
			break;
		// 有手指离开屏幕，但屏幕还有触点(手指)
		case MotionEvent.ACTION_POINTER_UP:
			// Any finger leaving ends the zoom; the remaining finger does not resume dragging
			// until a new press.
			isMultiPointer = false;
			mode = NONE;
			break;
		// 当屏幕上已经有触点(手指)，再有一个手指压下屏幕
		case MotionEvent.ACTION_POINTER_DOWN:
			hideOrShowHandler.removeMessages(3);
			isMultiPointer = true;
			// The second finger must be more than 10 px from the first to start a zoom.
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			hideOrShowHandler.removeMessages(3);
			break;
		}
		return true;
	}

	/**
	 * Views taller or wider than the viewport are left alone while they cover it; otherwise an
	 * edge is snapped to the viewport edge. disX/disY record the jump, and the animation slides
	 * from the old place to the new one. Example: a 3000 px tall view with top 100 snaps to 0 and
	 * slides up 100 px over 500 ms.
	 */
	private void reLocation() {

		int disX = 0;
		int disY = 0;

		if (getHeight() > screenH) {
			int Y1 = getTop();
			int Y2 = getHeight() - screenH + getTop();
			if (Y1 < 0 && Y2 > 0) {
			} else {
				if (Y1 >= 0) {
					disY = Y1;
					layout(getLeft(), 0, getRight(), 0 + getHeight());
				} else if (Y2 <= 0) {
					disY = Y2;
					layout(getLeft(), screenH - getHeight(), getRight(), screenH);
				}
			}
		} else {
			if (getTop() <= 0) {
				disY = getTop();
				layout(getLeft(), 0, getRight(), 0 + getHeight());
			} else if (getBottom() >= screenH) {
				disY = getHeight() - screenH + getTop();
				layout(getLeft(), screenH - getHeight(), getRight(), screenH);
			}
		}

		if (getWidth() > screenW) {
			// 表示X轴向左 表示X轴向右
			int X1 = getLeft();
			int X2 = getWidth() - screenW + getLeft();

			if (X1 < 0 && X2 > 0) {
			} else {
				if (X1 >= 0) {
					disX = X1;
					layout(0, getTop(), 0 + getWidth(), getBottom());
				} else if (X2 <= 0) {
					disX = X2;
					layout(screenW - getWidth(), getTop(), screenW, getBottom());
				}
			}
		} else {
			if (getLeft() <= 0) {
				disX = getLeft();
				layout(0, getTop(), 0 + getWidth(), getBottom());
			} else if (getRight() >= screenW) {
				disX = getWidth() - screenW + getLeft();
				layout(screenW - getWidth(), getTop(), screenW, getBottom());
			}
		}

		if (disX != 0 || disY != 0) {
			trans = new TranslateAnimation(disX, 0, disY, 0);
			trans.setDuration(500);
			startAnimation(trans);
		}
	}

	/**
	 * The pivot splits each step between the sides: with width 1000, temp 0.04 and centerX 250,
	 * deltaX is 40, so left moves 10 and right moves 30. BIGGER stops above three times the fitted
	 * size, and SMALLER stops below two thirds of it or when the new bounds would leave the
	 * viewport. Both layout() and new layout params are set, so the size applies at once and is
	 * stored in the params.
	 */
	private void setScale(float temp, int flag, boolean mScaledBigger, int centerX, int centerY) {
		if (canScale) {
			int deltaX = (int) (getWidth() * temp);
			int deltaY = (int) (getHeight() * temp);

			scaledBigger = mScaledBigger;

			if (flag == BIGGER) {
				if (getHeight() > orgHeight * 3 || getWidth() > orgWidth * 3)
					return;

				currentPositionLeft = (int) (getLeft() - deltaX * ((float) centerX / getWidth()));
				currentPositionRight = (int) (getRight() + deltaX * (1 - ((float) centerX / getWidth())));
				currentPositionTop = (int) (getTop() - deltaY * ((float) centerY / getHeight()));
				currentPositionBottom = (int) (getBottom() + deltaY * (1 - ((float) centerY / getHeight())));

				layout(currentPositionLeft, currentPositionTop, currentPositionRight, currentPositionBottom);

				setLayoutParams(new AbsoluteLayout.LayoutParams(currentPositionRight - currentPositionLeft,
						currentPositionBottom - currentPositionTop, currentPositionLeft, currentPositionTop));
			} else if (flag == SMALLER) {
				if (getHeight() < orgHeight * 2 / 3 || getWidth() < orgWidth * 2 / 3)
					return;

				currentPositionLeft = (int) (getLeft() + deltaX * ((float) centerX / getWidth()));
				currentPositionRight = (int) (getRight() - deltaX * (1 - ((float) centerX / getWidth())));
				currentPositionTop = (int) (getTop() + deltaY * ((float) centerY / getHeight()));
				currentPositionBottom = (int) (getBottom() - deltaY * (1 - ((float) centerY / getHeight())));

				if (currentPositionRight < 0 || currentPositionLeft > screenW || currentPositionTop > screenH
						|| currentPositionBottom < 0) {
					return;
				}

				layout(currentPositionLeft, currentPositionTop, currentPositionRight, currentPositionBottom);

				setLayoutParams(new AbsoluteLayout.LayoutParams(currentPositionRight - currentPositionLeft,
						currentPositionBottom - currentPositionTop, currentPositionLeft, currentPositionTop));
			}

			reLayoutChildViews();
		}
	}

	/**
	 * Moves the view only through layout(), leaving the layout params as setScale or initData last
	 * set them.
	 */
	private void setPosition(int left, int top, int right, int bottom) {
		if (canScale) {
			layout(left, top, right, bottom);
		}
	}

	/**
	 * 单击事件
	 */
	public class SignleClickTask extends TimerTask {
		/**
		 * Posted through Handler.postDelayed as a Runnable; it sends message 1, the single-tap
		 * message.
		 */
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			hideOrShowHandler.sendMessage(message);
		}
	}

	/**
	 * 双击事件的间隔执行事件
	 */
	public class DoubleClickTask extends TimerTask {
		/**
		 * Sends message 2, which clears doubleClickFlag.
		 */
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			hideOrShowHandler.sendMessage(message);
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the view, so the
	 * listener callbacks run there.
	 */
	public Handler hideOrShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The single tap is dropped while doubleClickFlag is set.
				if (!doubleClickFlag) {
					if (tapListener != null) {
						tapListener.onSingleTap();
					}
				}
				break;
			case 2:
				doubleClickFlag = false;
				break;
			case 3:
				if (tapListener != null) {
					tapListener.onLongTap();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * isDialogShowing gates all touch handling in onTouchEvent, and onSingleTap and onLongTap are
	 * called from hideOrShowHandler.
	 */
	public interface OnTapListener {
		void onLongTap();

		void onSingleTap();

		void onDoubleTap();

		void onChangeToPage(int page);

		boolean isDialogShowing();
	}
}
