/*
 * Base activity that watches every touch in dispatchTouchEvent before passing it on. A fast
 * rightward swipe finishes the activity, and a fast leftward one calls flingLeftAction. With
 * setMultiTouch(true) it also tracks the distance between two fingers and reports pinch zoom
 * through MultiTouchListener. Down events store the start position and time; the single-touch path
 * checks the swipe on ACTION_UP, the multi-touch path on every ACTION_MOVE. The back key also
 * finishes unless setKeyBackFinish(false) is called, and FinishCallback runs around a finish.
 */
package phone.com.belvilio.act;

import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belvilio.mmutils.DensityUtil;
import com.quaberio.quaberio.R;

/**
 * Base activity: swipe right to finish, back key to finish, optional pinch zoom detection.
 */

public class CommonAct extends BaseAct {

    /**
     * whether a right swipe finishes the activity
     */
    private boolean isFlingFinish = true;
    /**
     * when set, the next swipe only runs the callbacks without finishing
     */
    private boolean isLimitFlingFinishOnlyTime = false;

    /**
     * back key finishes the activity, default true
     */
    private boolean isKeyBackFinish = true;

    /**
     * whether multi-touch (pinch) detection is enabled
     */
    private boolean isMultiTouch = false;

    /**
     * Animations used when a swipe finishes the activity; the back key uses its own fixed pair.
     */
    protected int enterAnim = R.anim.push_left_in, exitAnim = R.anim.push_right_out;
    /**
     * current touch position and time
     */
    private long curTime;
    private long preTime;

    private float curx = 0;
    private float cury = 0;

    /**
     * Previous coordinate Look for slide direction
     */
    private float prex = 0;
    private float prey = 0;

    private FinishCallback finishCallback;
    private MultiTouchListener multiTouchCallback;
    // touch modes
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Values passed to onPointerUp: Bigger after the fingers spread, Smaller after they close,
     * default if neither happened since the last down.
     */
    public final int ZoomType_default = 0;
    public final int ZoomType_Bigger = 1;
    public final int ZoomType_Smaller = 2;
    static final int BIGGER = 3;
    static final int SMALLER = 4;
    private int zoomType = ZoomType_default;
    private int mode = NONE;
    private float beforeLenght, afterLenght; // distance between two fingers

    private boolean flingFinishView = false;

    /**
     * Distance in pixels between the first two pointers, e.g. (0,0) and (30,40) give 50; the event
     * must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean b = true;
        if (isMultiTouch) {
            // The action is masked here so that pointer-down and pointer-up events match; the
            // single-touch path compares the raw action, so those events fall to default.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    zoomType = ZoomType_default;
                    mode = DRAG;
                    prex = ev.getRawX();
                    prey = ev.getRawY();
                    preTime = System.currentTimeMillis();// get down time
                    if (ev.getPointerCount() == 2) {
                        beforeLenght = spacing(ev);// get first finger distance
                        // If the down event already carries two pointers, zeroing preTime makes
                        // the under-400 ms swipe test fail for this gesture.
                        preTime = 0l;
                    }
                    if (multiTouchCallback != null) {
                        multiTouchCallback.onDown();
                    }
                    break;

                // ACTION_UP falls through so both kinds of up reset mode. getPointerCount still
                // counts the pointer being lifted, so only the last finger's ACTION_UP has a count
                // of 1 and reaches onPointerUp.
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    if (ev.getPointerCount() == 1) {
                        if (multiTouchCallback != null) {
                            multiTouchCallback.onPointerUp(zoomType);
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == ZOOM) {
                        // Distances of 10 px or less are ignored, and a change must exceed 5 px to
                        // count. For example, a baseline of 120 growing to 127 reports Bigger and
                        // makes 127 the new baseline, while 120 to 123 reports nothing.
                        if (spacing(ev) > 10f) {
                            afterLenght = spacing(ev);// get current finger distance
                            float gapLenght = afterLenght - beforeLenght;
                            if (gapLenght == 0) {

                            } else if (Math.abs(gapLenght) > 5f) {
                                if (gapLenght > 0) {
                                    this.zoomType = ZoomType_Bigger;
                                } else {
                                    this.zoomType = ZoomType_Smaller;
                                }
                                beforeLenght = afterLenght;
                                if (multiTouchCallback != null) {
                                    multiTouchCallback.onZoom();
                                }
                            }
                        }
                    } else if (mode == DRAG) {
                        // The swipe is tested on every move, so it can finish the activity before
                        // the finger lifts; mode goes to NONE afterwards so later moves do not
                        // repeat it. This path never calls handleFlingFinishView.
                        curx = ev.getRawX();
                        cury = ev.getRawY();
                        curTime = System.currentTimeMillis();// up time
                        // a quick fling (under 400 ms) finishes the activity
                        if ((curTime - preTime) < 400l) {
                            // r is the swipe's angle from horizontal. With dx = 300 and dy = 60,
                            // atan(0.2) is about 0.2 rad, under π/4, so the swipe counts if 300
                            // exceeds tranSize(150). When dx is 0, the float division gives
                            // infinity or NaN and the angle test fails.
                            double r = Math.atan((cury - prey) / (curx - prex));
                            if (prex + DensityUtil.tranSize(150) < curx
                                    && Math.abs(r) < (Math.PI / 4)) {
                                if (finishCallback != null)
                                    finishCallback.beforeFinish();

                                // finish unless limited for this one time
                                if (!isLimitFlingFinishOnlyTime) {
                                    finish();
                                    overridePendingTransition(enterAnim, exitAnim);
                                }
                                isLimitFlingFinishOnlyTime = false;
                                mode = NONE;
                                if (finishCallback != null)
                                    finishCallback.afterFinish();
                            } else if (prex - DensityUtil.tranSize(150) > curx
                                    && Math.abs(r) < (Math.PI / 4)) {
                                flingLeftAction();
                            }
                        }
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    // A second finger switches to ZOOM only when the fingers are more than 10 px
                    // apart, and that distance becomes the baseline.
                    if (spacing(ev) > 10f) {
                        mode = ZOOM;
                        beforeLenght = spacing(ev);// get first two-finger distance
                    }
                    break;
            }

            b = super.dispatchTouchEvent(ev);
        } else {
            if (isFlingFinish) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        prex = ev.getRawX();
                        prey = ev.getRawY();
                        preTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        curx = ev.getRawX();
                        cury = ev.getRawY();
                        curTime = System.currentTimeMillis();// up time
                        // a quick fling (under 400 ms) finishes the activity
                        if ((curTime - preTime) < 400l) {
                            // Same test as the multi-touch path, measured from ACTION_DOWN to the
                            // lift: under 400 ms, more than tranSize(150) horizontally, and within
                            // 45 degrees of horizontal.
                            double r = Math.atan((cury - prey) / (curx - prex));
                            if (prex + DensityUtil.tranSize(150) < curx
                                    && Math.abs(r) < (Math.PI / 4)) {
                                if (finishCallback != null)
                                    finishCallback.beforeFinish();

                                // finish unless limited for this one time
                                if (!isLimitFlingFinishOnlyTime) {
                                    // With flingFinishView set, the subclass's
                                    // handleFlingFinishView runs in place of finish() and the
                                    // animation.
                                    if (flingFinishView) {
                                        handleFlingFinishView();
                                    } else {
                                        finish();
                                        overridePendingTransition(enterAnim, exitAnim);
                                    }
                                }
                                // Cleared after any qualifying right swipe, so the limit spares
                                // only that one swipe, while the callbacks still run.
                                isLimitFlingFinishOnlyTime = false;
                                if (finishCallback != null)
                                    finishCallback.afterFinish();
                            } else if (prex - DensityUtil.tranSize(150) > curx
                                    && Math.abs(r) < (Math.PI / 4)) {
                                flingLeftAction();
                            }
                        }
                    default:
                        break;
                }
            }
            b = super.dispatchTouchEvent(ev);
        }

        return b;
    }

    /**
     * Hook for subclasses that call setFlingFinishView(true); empty here, so a right swipe then
     * only runs the callbacks.
     */
    protected void handleFlingFinishView() {

    }

    /**
     * Called on a fast leftward swipe; does nothing unless a subclass overrides it.
     */
    protected void flingLeftAction() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event counts, and repeats from holding the key go to the
        // superclass. Only beforeFinish runs here, not afterFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isKeyBackFinish) {
                if (finishCallback != null)
                    finishCallback.beforeFinish();

                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setEnterAnim(int enterAnim) {
        this.enterAnim = enterAnim;
    }

    public void setExitAnim(int exitAnim) {
        this.exitAnim = exitAnim;
    }

    public void setFlingFinish(boolean isFlingFinish) {
        this.isFlingFinish = isFlingFinish;
    }

    public void setKeyBackFinish(boolean isKeyBackFinish) {
        this.isKeyBackFinish = isKeyBackFinish;
    }

    public void setFinishCallback(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void setMultiTouch(boolean isMultiTouch) {
        this.isMultiTouch = isMultiTouch;
    }

    public void setMultiTouchCallback(MultiTouchListener multiTouchCallback) {
        this.multiTouchCallback = multiTouchCallback;
    }

    public void setFlingFinishView(boolean flingFinishView) {
        this.flingFinishView = flingFinishView;
    }

    public interface FinishCallback {
        public void beforeFinish();

        public void afterFinish();
    }

    public interface MultiTouchListener {

        public void onDown();

        public void onPointerUp(int zoomType);

        public void onZoom();
    }

    public void setLimitFlingFinishOnlyTime(boolean isLimitFlingFinishOnlyTime) {
        this.isLimitFlingFinishOnlyTime = isLimitFlingFinishOnlyTime;
    }
}
