/*
 * Implements a grid with a pull-down refresh header. The header layout is inflated, measured, and
 * hidden by a negative top padding equal to its own height. Touch moves at the top of the grid
 * drive a small state machine (done, pull, release, refreshing). Each transition restyles the
 * header through changeHeaderViewByState, and the header's padding grows with the drag. Releasing
 * past the threshold calls the registered listener, and the owner ends the cycle with
 * onRefreshComplete, which also stamps the time shown as the last update. reLayout must run before
 * touches, setAdapter or onRefreshComplete, because it creates the header views and animations
 * they use.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quaberio.quaberio.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.constant.LayoutConst;

public class PullToRefreshGridView extends GridView implements
		AbsListView.OnScrollListener {
	private static final String TAG = "listview";
	// 实际的padding的距离与界面上偏移距离的比
	private static final float RATIO = 1.5f;
	/**
	 * State codes for the header; transitions happen in onTouchEvent and onRefreshComplete, and
	 * changeHeaderViewByState renders each one.
	 */
	private static final int PULL_To_REFRESH = 1;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private static final int LOADING = 4;
	/**
	 * Kept from the constructor so that reLayout can build the header later.
	 */
	private Context context;
	private int state;

	public boolean canReflush;
	/**
	 * Set when the drag passes the release threshold, so that sliding back into the pull state
	 * plays the reverse arrow rotation once.
	 */
	private boolean isBack;
	// 用于保证startY的值在一个完整的touch事件中只被记录一次
	private boolean isRecored;

	private int headContentWidth;
	/**
	 * Measured natural height of the header; it is both the hidden offset and the release
	 * threshold for the drag divided by RATIO.
	 */
	private int headContentHeight;

	private int startY;
	private int firstItemIndex;

	/**
	 * Stays false until setOnRefreshListener runs; until then onTouchEvent hands every event
	 * straight to the grid.
	 */
	private boolean isRefreshable;

	private LayoutInflater inflater;
	public LinearLayout headView;

	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private MyTextView tipsTextview;
	private MyTextView lastUpdatedTextView;

	public int actionHeight;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private OnRefreshListener refreshListener;

	// 存放上一次更新的时间，用于界面显示
	private String oldString = "";
	public View titleBar;
	float oldY;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public PullToRefreshGridView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Builds the header and the animations; none of the header fields exist until this runs.
	 */
	public void reLayout() {
		init(context);

	}

	/**
	 * Hands the header to the caller, which must place it above the grid; nothing in this class
	 * attaches it.
	 */
	public View getView() {
		return headView;
	}

	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		inflater = LayoutInflater.from(context);

		// Inflating with a null root leaves the header without layout params, which measureView
		// then replaces with match-parent width and wrap-content height.
		headView = (LinearLayout) inflater.inflate(
				R.layout.pull_to_refresh_header, null);

		View head_contentLayout = headView
				.findViewById(R.id.head_contentLayout);
		head_contentLayout.setPadding(0, LayoutConst.list_pullToRefresh_topHeight, 0,
				LayoutConst.list_pullToRefresh_bottomHeight);

		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		FrameLayout.LayoutParams arrowImageView_lp = (FrameLayout.LayoutParams) arrowImageView
				.getLayoutParams();
		arrowImageView_lp.width = LayoutConst.list_pullToRefresh_arrawImage_width_height;
		arrowImageView_lp.height = LayoutConst.list_pullToRefresh_arrawImage_width_height;
		arrowImageView.setLayoutParams(arrowImageView_lp);
		arrowImageView
				.setMinimumWidth(LayoutConst.list_pullToRefresh_arrawImage_width_height);
		arrowImageView
				.setMinimumHeight(LayoutConst.list_pullToRefresh_arrawImage_width_height);

		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		FrameLayout.LayoutParams progressBar_lp = (FrameLayout.LayoutParams) progressBar
				.getLayoutParams();
		progressBar_lp.width = LayoutConst.list_pullToRefresh_arrawImage_width_height;
		progressBar_lp.height = LayoutConst.list_pullToRefresh_arrawImage_width_height;
		progressBar.setLayoutParams(progressBar_lp);

		tipsTextview = (MyTextView) headView.findViewById(R.id.head_tipsTextView);
		LinearLayout.LayoutParams tipsTextview_lp = (LinearLayout.LayoutParams) tipsTextview
				.getLayoutParams();
		tipsTextview_lp.setMargins(0,
				LayoutConst.list_pullToRefresh_tip_marginTop, 0,
				LayoutConst.list_pullToRefresh_tip_marginBottom);
		tipsTextview.setLayoutParams(tipsTextview_lp);
		tipsTextview.setTextSize(LayoutConst.list_pullToRefresh_tip_font_size);

		lastUpdatedTextView = (MyTextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		lastUpdatedTextView
				.setTextSize(LayoutConst.list_pullToRefresh_timeText_font_size);

		// Measuring before layout gives the header height needed for the hidden offset and the
		// threshold.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headContentWidth = headView.getMeasuredWidth();

		// A negative top padding of the full height pushes the content above the header's top
		// edge, hiding it until a pull shrinks the offset.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();

		// Lets onScroll keep firstItemIndex current between touch events.
		setOnScrollListener(this);

		// The arrow turns 180 degrees about its centre when the pull passes the threshold;
		// fillAfter keeps it turned until cleared, and reverseAnimation turns it back.
		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		isRefreshable = false;
	}

	public void onScroll(AbsListView arg0, int firstVisiableItem,
			int arg2, int arg3) {
		firstItemIndex = firstVisiableItem;
	}

	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	/**
	 * firstItemIndex is reread on every event, so a pull can only start while the first item is
	 * visible; every event still reaches the grid's own handling at the end.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		firstItemIndex = getFirstVisiblePosition();
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// A down event away from the top records nothing; the first move that reaches the
				// top records startY instead.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}

				break;
			case MotionEvent.ACTION_UP:
				// Releasing from the pull state just hides the header again; releasing past the
				// threshold starts the refresh and shows the whole header.
				if (state != REFRESHING && state != LOADING) {
					if (state == DONE) {

					}
					if (state == PULL_To_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				// Reset per gesture, so that the next gesture records a fresh startY.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture drops any partial pull without refreshing.
				if (state == PULL_To_REFRESH || state == RELEASE_To_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = tempY;
				}

				// The checks run in sequence, so the next block handles a state changed by an
				// earlier one within the same move. For example, from DONE a downward move becomes
				// PULL_To_REFRESH and its padding is applied at once.
				if (state != REFRESHING && isRecored && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {
						// Keeps the grid pinned at its first row while the header is being
						// dragged.
						setSelection(0);
						if (((tempY - startY) / RATIO < headContentHeight)
								&& (tempY - startY) > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_To_REFRESH) {
						setSelection(0);
						// Example: with a 120 px header, the threshold is reached once the finger
						// is 180 px below startY, since 180 / 1.5 = 120.
						if ((tempY - startY) / RATIO >= headContentHeight) {
							state = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (tempY - startY <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					}
					if (state == DONE) {
						if (tempY - startY > 0) {
							state = PULL_To_REFRESH;
							changeHeaderViewByState();
						}
					}

					// Padding follows the drag at 1/RATIO: a 90 px drag with a 120 px header gives
					// -120 + 60 = -60, so half the header shows.
					if (state == PULL_To_REFRESH) {
						headView.setPadding(0, -1 * headContentHeight
								+ (int) ((tempY - startY) / RATIO), 0, 0);

					}
					if (state == RELEASE_To_REFRESH) {

						// Past the threshold the padding turns positive, so the header slides
						// further down with empty space above it.
						headView.setPadding(0,
								(int) ((tempY - startY) / RATIO
										- headContentHeight), 0, 0);

					}
				}
				break;

			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Renders the current state, then refreshes the last-update label; callers set state before
	 * calling this.
	 */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_To_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(CodeConst.context.getString(R.string.release_to_refresh));

			break;
		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
				tipsTextview.setText(CodeConst.context.getString(R.string.pull_to_refresh));

			} else {
				tipsTextview.setText(CodeConst.context.getString(R.string.pull_to_refresh));

			}
			break;

		case REFRESHING:

			// Zero padding keeps the whole header visible while the refresh runs.
			headView.setPadding(0, 0, 0, 0);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);

			tipsTextview.setText(CodeConst.context.getString(R.string.refreshing));

			break;
		case DONE:
			// Restores the hidden offset and the arrow image after a refresh or an aborted pull.
			headView.setPadding(0, -1 * headContentHeight, 0, 0);

			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.list_refresh_arrow);

			tipsTextview.setText(CodeConst.context.getString(R.string.pull_to_refresh));
			break;
		}

		setLastUpdatedText();
	}

	/**
	 * Setting a listener is what turns pulling on.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Called by the owner when its refresh has finished; it stores the current time in
	 * milliseconds as a string, which setLastUpdatedText parses back.
	 */
	public void onRefreshComplete() {
		state = DONE;
		oldString = "" + System.currentTimeMillis();
		setLastUpdatedText();
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}

	}

	// 用于计算headContentHeight
	private void measureView(View child) {
		// A positive fixed height is measured exactly; wrap or match heights are measured
		// unspecified, so the header reports its natural height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

		int lpHeight = p.height;

		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Overloads the grid's setAdapter for arguments typed as BaseAdapter; it stamps the current
	 * time as the last update and scrolls to the top.
	 */
	public void setAdapter(BaseAdapter adapter) {
		oldString = "" + System.currentTimeMillis();
		setLastUpdatedText();
		super.setAdapter(adapter);
		this.setSelection(0);

	}

	SimpleDateFormat dateformat;

	/**
	 * Picks the first matching bucket of elapsed time: under a minute, then minutes, then hours,
	 * otherwise the date. in24Hour only marks that a bucket has been taken. Example: 150000 ms
	 * elapsed is not under 60000 but is under 3600000, so it shows 150000 / 60000 = 2 minutes. An
	 * empty oldString shows the never-updated text, and a value that fails to parse is caught,
	 * leaving the label unchanged.
	 */
	public void setLastUpdatedText() {
		String showTimeString = "";
		if (TextUtils.isEmpty(oldString)) {
			lastUpdatedTextView.setText("从未更新");
		} else {
			try {
				boolean in24Hour = false;
				long timeStampLong = System.currentTimeMillis()
						- Long.valueOf(oldString);
				if (!in24Hour && timeStampLong < 60 * 1000) {
					// 代表小于1分钟
					showTimeString = "1分钟前";
					in24Hour = true;
				}
				if (!in24Hour && timeStampLong < 60 * 60 * 1000) {
					// 代表小于1小时
					showTimeString = timeStampLong / (60 * 1000) + "分钟前";
					in24Hour = true;
				}
				if (!in24Hour && timeStampLong < 24 * 60 * 60 * 1000) {
					// 代表小于1天
					showTimeString = timeStampLong / (60 * 60 * 1000)
							+ "小时前";
					in24Hour = true;
				}
				if (!in24Hour) {

					// 代表大于1天
					if (dateformat == null) {
						dateformat = new SimpleDateFormat("MM月dd日");
					}
					String format = dateformat.format(new Date(Long
							.valueOf(oldString)));
					showTimeString = format;
				}
				lastUpdatedTextView.setText("最近更新:" + showTimeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
