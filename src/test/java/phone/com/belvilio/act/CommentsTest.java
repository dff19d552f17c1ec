/*
 * Drives the comment screens through clicks against the server. login goes through
 * LoginAct.sendData and waits for the static MainActivity.user, deals are picked from the feed by
 * counting discount rows from its end, and comment rows are found by their detailTv text. send
 * types a comment, clicks send, and waits for the 发送成功 tip and for the row to reappear after the
 * list reloads. Tests switch users by logging in again on the same MainActivity, and they check
 * likes by reading the server through ApiClient. The unread count lives in the static
 * CodeConst.unreadedMessageCount and the main_unread_count badge that
 * MainActivity.refreshUnreadCount updates.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.api.ApiClient;
import phone.com.belvilio.api.Pager;
import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.Entry;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.CommentHelper;

/**
 * A deal's comments (hot and all, quoted ones nested), posting, replying, liking; my comment replies,
 * reached from the Mine tab's "我的评论", and replying again from there. Each test comments on its own deal with
 * its own users (data/users.json: 10014, 19014, 29014), so seeded comments and other tests' comments stay apart.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	static void login(Activity on, String account) {
		LoginAct.sendData(on, account, "secret", null);
		// Waits until MainActivity.user holds this account name, which also covers switching away
		// from another logged-in user.
		assertTrue(Screens.waitUntil(() -> MainActivity.user != null && account.equals(MainActivity.user.user_name), 15000));
	}

	/** The feed's deal rows (plain deals that open SaleDetailAct), counted from the end of the first page. */
	static int dealFromEnd(ListView feed, int k) {
		Adapter adapter = feed.getAdapter();
		// k only counts down on discount entries, so k=0 returns the last such row. With k=1, the
		// first match found from the end turns k into 0 and is passed over, and the second match
		// is returned.
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			Object item = adapter.getItem(i);
			if (item instanceof Entry && "discount".equals(((Entry) item).category) && k-- == 0) {
				return i;
			}
		}
		throw new AssertionError("no such deal in the feed");
	}

	static SaleDetailAct openDeal(MainActivity main, int position) {
		ListView feed = (ListView) main.findViewById(R.id.pic_main_list);
		// setSelection brings the row on screen so it has a child view, whose index is the
		// position minus the first visible position.
		feed.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		feed.getChildAt(position - feed.getFirstVisiblePosition()).findViewById(R.id.list_item_title).performClick();
		final SaleDetailAct detail = Screens.follow(main, SaleDetailAct.class);
		assertTrue("the detail loads", Screens.waitUntil(
				() -> detail.findViewById(R.id.bottom_action_container).getVisibility() == View.VISIBLE, 15000));
		return detail;
	}

	/** The shown comment row whose own text is {@code detail}, or null. */
	static View row(Activity screen, String detail) {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Only rows that are currently laid out are searched, so a row scrolled off screen counts
		// as absent.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.detailTv);
			if (text != null && detail.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static View waitRow(Activity screen, String detail) {
		assertTrue("a row says " + detail, Screens.waitUntil(() -> row(screen, detail) != null, 15000));
		// Looks the row up again because waitUntil keeps only whether the condition held, not the
		// row it found.
		return row(screen, detail);
	}

	/** Types the comment and sends it; the screen says "发送成功" and reloads with it. */
	static void send(SaleCommentAct screen, String text) {
		// Reset first so the tip check cannot match a dialog left over from an earlier send.
		ShadowDialog.reset();
		((EditText) screen.findViewById(R.id.addCommentEt)).setText(text);
		screen.findViewById(R.id.addCommentBtn).performClick();
		assertTrue(ShareTest.tipShows("发送成功"));
		waitRow(screen, text);
	}

	static String hint(Activity screen) {
		return ((EditText) screen.findViewById(R.id.addCommentEt)).getHint().toString();
	}

	@Test
	public void commentReplyAndLikeOnADealThenTheDetailShowsTheHotComment() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		login(main, "social14@example.com");
		int deal = dealFromEnd((ListView) main.findViewById(R.id.pic_main_list), 0);
		SaleDetailAct detail = openDeal(main, deal);
		// This deal has no comments yet, so its detail hides the comment box.
		assertEquals(View.GONE, detail.findViewById(R.id.commentBox).getVisibility());
		detail.findViewById(R.id.addCommentBox).performClick();
		SaleCommentAct comments = Screens.follow(detail, SaleCommentAct.class);

		send(comments, "第一条评论");
		// tapping a comment replies to it; the reply shows the quoted comment nested in its row
		waitRow(comments, "第一条评论").findViewById(R.id.wrapper).performClick();
		// The hint now names the tapped comment's author, 评论用户, who is the same user in this test.
		assertEquals("回复评论用户:", hint(comments));
		send(comments, "楼上说得对");
		View reply = row(comments, "楼上说得对");
		assertTrue(Screens.text(reply.findViewById(R.id.refCommentListView)).contains("第一条评论"));
		assertTrue("the newest comes first", ((ListView) comments.findViewById(R.id.listview)).indexOfChild(reply)
				< ((ListView) comments.findViewById(R.id.listview)).indexOfChild(row(comments, "第一条评论")));

		// like the reply: counted at once, and by the server
		reply.findViewById(R.id.likeBox).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) row(comments, "楼上说得对").findViewById(R.id.countTv)).getText().toString());
		// Reads the first page of 20 comments straight from the server. like_users is keyed by
		// user id, and 10014 is the id of the user who gave the like.
		final String article = comments.getIntent().getStringExtra(SaleCommentAct.EXTRA_ARTICLE_ID);
		assertTrue("the server counts the like", Screens.waitUntil(() -> {
			for (Comment c : CommentHelper.parseCommentResp(ApiClient.getInstance(comments).getComments(article, new Pager(0, 20)))) {
				if (c.getDetail().equals("楼上说得对")) {
					return c.getLike_users().containsKey("10014");
				}
			}
			return false;
		}, 10000));

		// the deal's detail now shows the liked comment as a hot one, and the count of all
		comments.finish();
		detail.finish();
		SaleDetailAct again = openDeal(main, deal);
		assertTrue(Screens.waitUntil(() -> again.findViewById(R.id.commentBox).getVisibility() == View.VISIBLE, 15000));
		// The count covers both comments, the first one and the reply.
		assertEquals("评价(2)", ((TextView) again.findViewById(R.id.commentTitle)).getText().toString());
		assertTrue(Screens.text(again.findViewById(R.id.commentListView)).contains("楼上说得对"));
	}

	@Test
	public void loggedOutCommentingGoesToLoginAndAnEmptyCommentIsRefused() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		// k=2 picks a deal that neither of the other tests uses.
		int deal = dealFromEnd((ListView) main.findViewById(R.id.pic_main_list), 2);
		SaleDetailAct detail = openDeal(main, deal);
		// While logged out, SaleCommentAct starts LoginAct and finishes itself.
		detail.findViewById(R.id.addCommentBox).performClick();
		SaleCommentAct closed = Screens.follow(detail, SaleCommentAct.class);
		Screens.follow(closed, LoginAct.class);
		assertTrue(closed.isFinishing());

		login(main, "social14@example.com");
		// After login, the same detail's button opens the comment screen.
		detail.findViewById(R.id.addCommentBox).performClick();
		SaleCommentAct comments = Screens.follow(detail, SaleCommentAct.class);
		ShadowDialog.reset();
		// Sending with an empty input shows only the toast, and no sending dialog appears.
		comments.findViewById(R.id.addCommentBtn).performClick();
		assertEquals("请先输入评论内容", ShadowToast.getTextOfLatestToast());
		assertNull("nothing is sent", ShadowDialog.getLatestDialog());
	}

	@Test
	public void myRepliesFromTheMineTabAreMarkedNewOnceAndCanBeAnswered() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		int deal = dealFromEnd((ListView) main.findViewById(R.id.pic_main_list), 1);
		// Keeps the deal's title to check that it appears in the reply list.
		String title = ((Entry) ((ListView) main.findViewById(R.id.pic_main_list)).getAdapter().getItem(deal)).itemname;
		// 回复用户 asks on a deal, 评论用户 answers
		login(main, "social14b@example.com");
		SaleDetailAct detail = openDeal(main, deal);
		detail.findViewById(R.id.addCommentBox).performClick();
		SaleCommentAct asking = Screens.follow(detail, SaleCommentAct.class);
		send(asking, "尺码准吗");
		asking.finish();
		// Switches to the answering user on the same MainActivity.
		login(main, "social14@example.com");
		detail.findViewById(R.id.addCommentBox).performClick();
		SaleCommentAct answering = Screens.follow(detail, SaleCommentAct.class);
		// Tapping the question makes the next comment a reply to it.
		waitRow(answering, "尺码准吗").findViewById(R.id.wrapper).performClick();
		send(answering, "偏小半码");
		answering.finish();
		detail.finish();

		// 回复用户 opens "我的评论" on the Mine tab: the answer, marked unread
		login(main, "social14b@example.com");
		main.findViewById(R.id.main_tab_mine).performClick();
		// The Mine tab must be laid out before its my_comment_layout can be clicked.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_comment_layout).performClick();
		CommentAct mine = Screens.follow(main, CommentAct.class);
		View answer = waitRow(mine, "偏小半码");
		String shown = Screens.text(mine.findViewById(R.id.listview));
		// The unread mark comes before the answer's text, and the row also shows the answerer's
		// name and the deal's title.
		assertTrue(shown, shown.contains("未读") && shown.indexOf("未读") < shown.indexOf("偏小半码") && shown.contains("评论用户")
				&& shown.contains(title));

		// and replies again from there
		answer.findViewById(R.id.wrapper).performClick();
		SaleCommentAct again = Screens.follow(mine, SaleCommentAct.class);
		assertEquals("回复评论用户:", hint(again));
		send(again, "谢谢");
		assertTrue(Screens.text(row(again, "谢谢").findViewById(R.id.refCommentListView)).contains("偏小半码"));

		// opened once, the answer is no longer new
		main.findViewById(R.id.my_comment_layout).performClick();
		CommentAct reopened = Screens.follow(main, CommentAct.class);
		waitRow(reopened, "偏小半码");
		assertFalse(Screens.text(reopened.findViewById(R.id.listview)).contains("未读"));
	}

	@Test
	public void myCommentsNeedLoginAndWithoutRepliesShowTheEmptyTipAndClearTheUnreadCount() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		main.findViewById(R.id.main_tab_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.my_comment_layout).performClick();
		CommentAct closed = Screens.follow(main, CommentAct.class);
		Screens.follow(closed, LoginAct.class);
		assertTrue(closed.isFinishing());

		login(main, "social14c@example.com");
		// the login's own unread-count request ends first, so it cannot overwrite the count set here
		Screens.awaitWorkerThreads(5000);
		shadowOf(Looper.getMainLooper()).idle();
		// Sets the static count directly and refreshes the badge, so opening my comments can be
		// seen to clear it.
		CodeConst.unreadedMessageCount = 3;
		MainActivity.refreshUnreadCount();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_unread_count).getVisibility());
		main.findViewById(R.id.my_comment_layout).performClick();
		CommentAct mine = Screens.follow(main, CommentAct.class);
		assertTrue("the empty tip shows", Screens.waitUntil(
				() -> mine.findViewById(R.id.emptyTipView).getVisibility() == View.VISIBLE, 15000));
		// Opening my comments without any replies zeroes the static count and hides main's badge.
		assertEquals(0, CodeConst.unreadedMessageCount);
		assertEquals(View.GONE, main.findViewById(R.id.main_unread_count).getVisibility());
		assertNotNull(mine.findViewById(R.id.listview));
	}
}
