/*
 * Lists the signed-in user's comments page by page in a pull-to-refresh list, and sends the user
 * to LoginAct when no user is stored. Each load runs a LoadCommentsTask that calls
 * Api.getUserComments with mPager. refreshUi then hands the result to CommentAdapter, which
 * appends or replaces as mPager.getAppend reports. Pull-to-refresh resets mPager, and scrolling to
 * the end advances it before loading.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.adapter.CommentAdapter;
import phone.com.belvilio.api.Api;
import phone.com.belvilio.api.ApiClient;
import phone.com.belvilio.api.Pager;
import phone.com.belvilio.bean.Article;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.bean.UserComment;
import phone.com.belvilio.bean.UserCommentResp;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.listener.ListPageLoadListener;
import phone.com.belvilio.util.CommentHelper;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.util.TaskUtils;
import phone.com.belvilio.view.EndlessSupport;
import phone.com.belvilio.view.PullToRefreshListView;

public class CommentAct extends CommonAct implements View.OnClickListener, PullToRefreshListView.OnRefreshListener {

	public static void launch(final Activity context) {
		final Intent intent = new Intent(context, CommentAct.class);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

	}

	private WaitingDialog mWaitingDialog;

	private View mLoadingView;
	private View mEmptyTipView;

	private View mBackView;
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Shared paging state: onRefresh resets it, loadNextPage advances it, and the task and
	 * refreshUi read it.
	 */
	private Pager mPager = new Pager(0, 20);
	private CommentAdapter mAdapter;
	private EndlessSupport mEndlessSupport;

	private LoadCommentsTask mLoadCommentsTask;
	private Handler mHandler;
	private User mUser;

	private Api mApi;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_comment);

		mUser = User.getUser(this);
		// With no user, it opens login and finishes, returning before mHandler, mApi and the views
		// are set up.
		if (mUser == null ) {
			final Intent intent = new Intent(this, LoginAct.class);
			startActivity(intent);
			overridePendingTransition(R.anim.down_plus, R.anim.stand);
			finish();
			return;
		}

		mHandler = new Handler();
		mApi = ApiClient.getInstance(getApplicationContext());

		initView();
		loadData();
	}

	private void initView() {
		mBackView = findViewById(R.id.back_view);
		mBackView.setOnClickListener(this);
		mEmptyTipView = findViewById(R.id.emptyTipView);
		mLoadingView = findViewById(R.id.loading);
		mWaitingDialog = new WaitingDialog(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.reLayout();
		mAdapter = new CommentAdapter(this, mUser.uid);
		mPullToRefreshListView.setAdapter(mAdapter);

		mEndlessSupport = new EndlessSupport(this);
		mEndlessSupport.setListView(mPullToRefreshListView);
		// Reaching the end of the list shows the footer, moves mPager to the next page and loads
		// it.
		mPullToRefreshListView.setOnScrollListener(new ListPageLoadListener(true) {
			@Override
			public void loadNextPage() {
				mEndlessSupport.show();
				mPager.nextPage();
				loadData();
			}
		});

		mPullToRefreshListView.setOnRefreshListener(this);
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));

	}

	@Override
	public void onRefresh() {
		mPager.resetPage();
		loadData();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Hands any running load to TaskUtils for cancellation before the activity is torn down.
		TaskUtils.cancelTaskInterrupt(mLoadCommentsTask);
		super.onDestroy();
	}

	// get usermessage data
	private void loadData() {
		if (NetUtils.checkNetWorkStatus(getApplicationContext())) {
			TaskUtils.cancelTaskInterrupt(mLoadCommentsTask);
			mLoadCommentsTask = new LoadCommentsTask();
			mLoadCommentsTask.execute();
		} else {
			TopTipDialog topTipDialog = new TopTipDialog(this, false,
					getString(R.string.toast_network_error));
			topTipDialog.show();
		}
	}

	/**
	 * Called from onPostExecute on the main thread, and accepts a null list from a failed request.
	 * For example, null on page 0 shows the empty tip, while null on page 2 leaves the tip as it
	 * was. It also ends the refresh animation and footer, zeroes the unread-message count and asks
	 * MainActivity to redraw it.
	 */
	private void refreshUi(final List<UserComment> commets) {
		mPullToRefreshListView.onRefreshComplete();
		mEndlessSupport.hide();
		mAdapter.refresh(commets, mPager.getAppend());
		// The empty tip is shown only for an empty first page and hidden once comments show.
		if (mPager.getPage() == 0 && (commets == null || commets.size() == 0)) {
			mEmptyTipView.setVisibility(View.VISIBLE);
		} else if (commets != null && commets.size() > 0) {
			mEmptyTipView.setVisibility(View.GONE);
		}

		CodeConst.unreadedMessageCount = 0;
		MainActivity.refreshUnreadCount();
	}

	/**
	 * Opens SaleCommentAct to reply to a comment on the given article; a null article is ignored.
	 */
	public void replyTo(final Article article, final long refCommentId, final String replyToName) {
		if (article != null ) {
			SaleCommentAct.launch(this, article, refCommentId, replyToName);
		}

	}

	class LoadCommentsTask extends AsyncTask<Void, Void, List<UserComment>> {

		@Override
		protected List<UserComment> doInBackground(final Void... params) {
			List<UserComment> usercomment = null;
			try {
				final UserCommentResp resp = mApi.getUserComments(mUser, mPager);
				usercomment = CommentHelper.parseUserCommentResp(resp);
			} catch (final Throwable e) {
				e.printStackTrace();
			}

			return usercomment;
		}

		@Override
		protected void onPostExecute(final List<UserComment> list) {
			super.onPostExecute(list);
			refreshUi(list);
		}
	}
}
