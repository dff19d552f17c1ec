/*
 * Shows an article's comment list with pull-to-refresh and endless paging, and lets a logged-in
 * user post comments, reply to a comment and like comments. onCreate requires a stored user;
 * without one it opens the login screen and finishes. With a user it reads the article data from
 * the intent extras, builds the views and loads the first page. Loading, sending and liking each
 * run in an AsyncTask that calls the shared Api off the main thread and updates the UI in
 * onPostExecute. The shared Pager picks which page is fetched and whether rows are appended, and
 * mRefCommentId carries the reply target into the next sent comment.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.adapter.SaleCommentAdapter;
import phone.com.belvilio.api.Api;
import phone.com.belvilio.api.ApiClient;
import phone.com.belvilio.api.ApiResponse;
import phone.com.belvilio.api.Pager;
import phone.com.belvilio.bean.Article;
import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.CommentResp;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.CommentHelper;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.util.TaskUtils;
import phone.com.belvilio.view.EndlessSupport;
import phone.com.belvilio.view.KeyboardDetectorRelativeLayout;
import phone.com.belvilio.view.PullToRefreshListView;

/**
 * 导购评论页面
 */
public class SaleCommentAct extends CommonAct implements View.OnClickListener, PullToRefreshListView.OnRefreshListener,
		KeyboardDetectorRelativeLayout.IKeyboardChanged {
	/**
	 * Intent extra keys: launch writes them and onCreate reads them back, so both sides must keep
	 * using these same constants.
	 */
	public static final String EXTRA_ARTICLE_ID = "extra_acticle_id";
	public static final String EXTRA_ARTICLE_TITLE = "extra_acticle_title";
	public static final String EXTRA_ARTICLE_URL = "extra_acticle_url";
	public static final String EXTRA_REF_COMMENT_ID = "extra_ref_comment_id";
	public static final String EXTRA_REF_COMMENT_NICK_NAME = "extra_ref_comment_nick_name";

	private String mArticleId = null;
	private String mArticleTitle = null;
	private String mArticleUrl = null;
	/**
	 * A value of -1 means a top-level comment. initView only enters reply mode when the value is
	 * above 0.
	 */
	private long mRefCommentId = -1;
	private String mRefCommentNickname = null;
	private View mBackView;
	private View mEmptyTipView;
	private View mLoadingView;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Shared paging state: nextPage advances it for endless scrolling, resetPage rewinds it on
	 * refresh, and getAppend tells the adapter whether to append or replace rows.
	 */
	private Pager mPager = new Pager(0, 20);
	private SaleCommentAdapter mAdapter;
	private Api mApi;
	private EndlessSupport mEndlessSupport;
	private LikeCommentTask mLikeCommentTask;
	private LoadCommentsTask mLoadCommentsTask;
	private SendCommentTask mSendCommentTask;
	private EditText mAddCommentEt;
	private Button mAddCommentBtn;
	private User mUser;
	private WaitingDialog mWaitingDialog;
	private Handler mHandler;
	private KeyboardDetectorRelativeLayout mContainer;
	/**
	 * Becomes true once the keyboard has appeared, so onKeyboardHidden clears reply state only
	 * after a real show. No shown code sets it back to false.
	 */
	private boolean isKeyboardShowed = false;

	public static void launch(Activity context, String article_id, String article_title, String article_url, long ref_comment_id, String ref_comment_nick_name) {
		Intent intent = new Intent(context, SaleCommentAct.class);
		intent.putExtra(EXTRA_ARTICLE_ID, article_id);
		intent.putExtra(EXTRA_ARTICLE_TITLE, article_title);
		intent.putExtra(EXTRA_ARTICLE_URL, article_url);
		intent.putExtra(EXTRA_REF_COMMENT_ID, ref_comment_id);
		intent.putExtra(EXTRA_REF_COMMENT_NICK_NAME, ref_comment_nick_name);
		context.startActivity(intent);
		// Slides in from the right; the back button plays the mirrored pair.
		context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * Convenience overload that unpacks an Article; a null article throws IllegalArgumentException
	 * before any intent is built.
	 */
	public static void launch(Activity context, Article article, long ref_comment_id, String ref_comment_nick_name) {
		if (article == null) {
			throw new IllegalArgumentException("arg(article) can't be null");
		}
		launch(context, article.getId(), article.getTitle(), article.getUrl(), ref_comment_id, ref_comment_nick_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sale_comment);

		mUser = User.getUser(this);
		// Without a user the activity redirects and finishes, and no views, Api or tasks are set
		// up.
		if (mUser == null) {
			Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.down_plus, R.anim.stand);
			finish();
		} else {
			Bundle bundle = getIntent().getExtras();
			mArticleId = bundle.getString(EXTRA_ARTICLE_ID);
			mArticleTitle = bundle.getString(EXTRA_ARTICLE_TITLE);
			mArticleUrl = bundle.getString(EXTRA_ARTICLE_URL);
			mRefCommentId = bundle.getLong(EXTRA_REF_COMMENT_ID);
			mRefCommentNickname = bundle.getString(EXTRA_REF_COMMENT_NICK_NAME);

			// Only the article id is required; a null title or url is passed as is to addComment.
			if (mArticleId == null) {
				Toast.makeText(getApplicationContext(), "文章不存在", Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// Created on the main thread and handed to WaitingDialog calls so dialog changes run
			// there.
			mHandler = new Handler();
			mApi = ApiClient.getInstance(getApplicationContext());

			initView();
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any running page load before teardown.
		TaskUtils.cancelTaskInterrupt(mLoadCommentsTask);
		super.onDestroy();
	}

	private void initView() {
		mContainer = (KeyboardDetectorRelativeLayout) findViewById(R.id.container);
		mContainer.addKeyboardStateChangedListener(this);
		mBackView = findViewById(R.id.back_view);
		mBackView.setOnClickListener(this);
		mEmptyTipView = findViewById(R.id.emptyTipView);
		mLoadingView = findViewById(R.id.loading);
		mWaitingDialog = new WaitingDialog(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.reLayout();
		mAdapter = new SaleCommentAdapter(this);
		mPullToRefreshListView.setAdapter(mAdapter);
		mEndlessSupport = new EndlessSupport(this);
		mEndlessSupport.setListView(mPullToRefreshListView);
		mPullToRefreshListView.setOnScrollListener(new ListPageLoadListener(true) {
			@Override
			public void loadNextPage() {
				// Shows the footer spinner, advances the pager, then loads; refreshUi hides the
				// spinner when the page arrives.
				mEndlessSupport.show();
				mPager.nextPage();
				loadData();
			}
		});
		mPullToRefreshListView.setOnRefreshListener(this);

		mAddCommentEt = (EditText) findViewById(R.id.addCommentEt);
		mAddCommentEt.addTextChangedListener(mAddCommentTextWatcher);
		mAddCommentBtn = (Button) findViewById(R.id.addCommentBtn);
		mAddCommentBtn.setOnClickListener(this);

		// Launching with a reply target, e.g. id 42 and nickname "abc", sets the hint to "回复abc:"
		// and opens the keyboard 200 ms later.
		if (mRefCommentId > 0) {
			replyTo(mRefCommentId, mRefCommentNickname);
		}

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
	}

	@Override
	public void onRefresh() {
		// The pager is rewound before loading so the first page is fetched again.
		mPager.resetPage();
		loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.addCommentBtn:
			sendComment();
			break;
		}
	}

	@Override
	public void onKeyboardShown() {
		isKeyboardShowed = true;
	}

	@Override
	public void onKeyboardHidden() {
		// Hiding the keyboard after it was shown drops the reply target, so the next send is a
		// top-level comment and the hint resets.
		if (isKeyboardShowed) {
			mRefCommentId = -1;
			mRefCommentNickname = null;
			mAddCommentEt.setHint("写点什么");
		}
	}

	private void loadData() {
		if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
			// Each call cancels the previous load, so only the latest page request reaches
			// refreshUi. When offline, a top tip is shown instead and no task starts.
			TaskUtils.cancelTaskInterrupt(mLoadCommentsTask);
			mLoadCommentsTask = new LoadCommentsTask();
			mLoadCommentsTask.execute();
		} else {
			TopTipDialog topTipDialog = new TopTipDialog(this, false, getString(R.string.toast_network_error));
			topTipDialog.show();
		}
	}

	private void refreshUi(List<Comment> comments) {
		mPullToRefreshListView.onRefreshComplete();
		mEndlessSupport.hide();
		// comments is null when the fetch failed and is passed to the adapter unchanged. The
		// pager's append flag decides whether rows are added or replaced.
		mAdapter.refresh(comments, mPager.getAppend());
	}

	private void sendComment() {
		String detail = mAddCommentEt.getText().toString();

		// Only null or zero-length text is rejected; whitespace-only text is sent.
		if (TextUtils.isEmpty(detail)) {
			Toast.makeText(getApplicationContext(), "请先输入评论内容", Toast.LENGTH_SHORT).show();
		} else {
			// Any earlier send still running is cancelled before the new one starts.
			TaskUtils.cancelTaskInterrupt(mSendCommentTask);
			mSendCommentTask = new SendCommentTask();
			mSendCommentTask.execute(detail);
		}
	}

	public void replyTo(long refCommentId, String nickname) {
		mRefCommentId = refCommentId;
		// Hint is "回复" plus the nickname plus ":"; a null or empty nickname gives "回复:".
		mAddCommentEt.setHint(new StringBuilder().append("回复").append(TextUtils.isEmpty(nickname) ? "" : nickname).append(":").toString());

		// The keyboard request is posted to the EditText's queue to run 200 ms later instead of
		// running immediately.
		mAddCommentEt.postDelayed(new Runnable() {

			@Override
			public void run() {
				showOrCloseKeyboard(true);
			}
		}, 200L);
	}

	private void showOrCloseKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			mAddCommentEt.requestFocus();
			imm.showSoftInput(mAddCommentEt, 0);
		} else {
			// Hides the keyboard through whichever view has focus; when nothing is focused,
			// nothing happens.
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Public so other classes can trigger a like by comment id; each call starts a new task.
	 */
	public void likeComment(long commentId) {
		mLikeCommentTask = new LikeCommentTask();
		mLikeCommentTask.execute(commentId);
	}

	private TextWatcher mAddCommentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only the button colour changes: blue with text, grey when empty. The click still
			// reaches sendComment, which does its own empty check.
			if (s != null && s.length() > 0) {
				mAddCommentBtn.setTextColor(Color.parseColor("#18b4ed"));
			} else {
				mAddCommentBtn.setTextColor(Color.parseColor("#aaaaaa"));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	class LikeCommentTask extends AsyncTask<Long, Void, ApiResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWaitingDialog.setDisplay(mHandler, "正在操作...", true);
		}

		@Override
		protected ApiResponse doInBackground(Long... params) {
			ApiResponse response = null;
			try {
				// Any Throwable is logged and turned into a null response, which onPostExecute
				// treats as failure.
				response = mApi.likeComment(params[0], mUser);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(ApiResponse apiResponse) {
			super.onPostExecute(apiResponse);
			// An errno of 1 counts as success here and in SendCommentTask.
			if (apiResponse == null || apiResponse.getErrno() != 1) {
				Toast.makeText(getApplicationContext(), "点赞失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class SendCommentTask extends AsyncTask<String, Void, ApiResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWaitingDialog.setDisplay(mHandler, "正在发送...", false);
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			// mRefCommentId is read at send time, so it is the current reply target, or -1 for a
			// top-level comment.
			return mApi.addComment(mArticleId, mArticleTitle, mArticleUrl, params[0], mRefCommentId, mUser);
		}

		@Override
		protected void onPostExecute(ApiResponse apiResponse) {
			super.onPostExecute(apiResponse);
			// On success the input is cleared and the keyboard hidden. The list then reloads from
			// the first page and scrolls to the first row below the header.
			if (apiResponse != null && apiResponse.getErrno() == 1) {
				mWaitingDialog.onWorkDone(mHandler, "发送成功");
				mAddCommentEt.setText(null);
				mAddCommentEt.clearFocus();
				showOrCloseKeyboard(false);
				onRefresh();
				mPullToRefreshListView.setSelectionAfterHeaderView();
			} else {
				mWaitingDialog.onWorkDone(mHandler, "发送失败，请稍后再试");
			}
		}
	}

	class LoadCommentsTask extends AsyncTask<Void, Void, List<Comment>> {

		@Override
		protected List<Comment> doInBackground(Void... params) {
			try {
				// Reads the shared pager on the background thread. A failed request or parse
				// returns null, which refreshUi passes on.
				CommentResp commentResp = mApi.getComments(mArticleId, mPager);
				return CommentHelper.parseCommentResp(commentResp);
			} catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Comment> comments) {
			super.onPostExecute(comments);
			refreshUi(comments);
		}
	}
}
