/*
 * Checks the feedback chat's own rules under Robolectric: the contact map a FeedbackAgent reports
 * after a send, and the left and right rows the chat list draws for developer and user replies.
 * Each test stores a User or none, opens ConversationDetailActivity through openChat and sends
 * through send. openChat waits until the list has an adapter, and send drains the main looper so
 * the reply and contact exist before the assertions run. Results are read through new
 * FeedbackAgent objects, so the stored user and the default conversation are the state the steps
 * share.
 */
package phone.com.belvilio.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaberio.quaberio.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.com.belvilio.Screens;
import phone.com.belvilio.bean.User;

/**
 * The feedback chat's own rules that the app's feedback test leaves out: the contact
 * map for a user without phone or e-mail (and without any user, and with a confirmed e-mail), and the chat rows.
 */
@RunWith(RobolectricTestRunner.class)
public class FbRulesTest {

	@Test
	public void theContactOfAUserWithoutPhoneOrEmailHoldsOnlyTheNickAndUid() {
		User user = new User();
		// A uid and a nick but no mobile and no e-mail, so only the plain entry carries data.
		user.uid = "42";
		user.nick_name = "abc";
		User.updateUser(RuntimeEnvironment.getApplication(), user);
		ConversationDetailActivity chat = openChat();
		send(chat, "hi");
		Map<String, String> expected = new HashMap<String, String>();
		// Each channel value ends in a newline, and an absent value leaves just "\n"; plain joins
		// nick, "-UID:" and uid, so "abc" and "42" give "abc-UID:42".
		expected.put("phone", "\n");
		expected.put("email", "\n");
		expected.put("plain", "abc-UID:42");
		// assertEquals on maps needs the same keys, so the contact may hold no entries beyond
		// these three.
		assertEquals(expected, new FeedbackAgent(chat).getUserInfo().getContact());
		Reply sent = new FeedbackAgent(chat).getDefaultConversation().getReplyList().get(0);
		assertEquals("hi", sent.content);
	}

	@Test
	public void theContactFollowsTheStoredUserAtEachSend() {
		// This test stores no user before the first send, so the expected plain value is the empty
		// string.
		ConversationDetailActivity chat = openChat();
		send(chat, "no one logged in");
		Map<String, String> contact = new FeedbackAgent(chat).getUserInfo().getContact();
		assertEquals("\n", contact.get("phone"));
		assertEquals("\n", contact.get("email"));
		assertEquals("", contact.get("plain"));

		User user = new User();
		user.nick_name = "无号";
		user.email = "c@example.com";
		user.valid_email = 1;
		// The second user is stored after the chat is open, so the next send must read the user
		// again rather than keep the one seen at opening.
		User.updateUser(chat, user);
		send(chat, "confirmed e-mail");
		contact = new FeedbackAgent(chat).getUserInfo().getContact();
		// valid_email is 1 here, so the e-mail is kept with its trailing newline; FeedbackTest
		// shows that 0 leaves only "\n".
		assertEquals("c@example.com\n", contact.get("email"));
		// With no uid the "-UID:" part drops out and only the nick and a dash remain.
		assertEquals("a nick without uid", "无号-", contact.get("plain"));
	}

	@Test
	public void developerRepliesAreLeftRowsUserRepliesRightRowsOnePerReply() {
		User user = new User();
		user.uid = "42";
		user.nick_name = "abc";
		User.updateUser(RuntimeEnvironment.getApplication(), user);
		// a developer's answer already in the conversation, before the user's question
		Conversation conversation = new FeedbackAgent(RuntimeEnvironment.getApplication()).getDefaultConversation();
		Reply answer = new Reply();
		// type "dev_reply" is the value that should give a left row, while addUserReply below
		// gives a right one.
		answer.type = "dev_reply";
		answer.content_type = "text_reply";
		answer.content = "您好，请问有什么可以帮您？";
		answer.created_at = System.currentTimeMillis();
		answer.reply_id = "dev-1";
		conversation.getReplyList().add(answer);
		conversation.addUserReply("运费多少");

		ConversationDetailActivity chat = openChat();
		ListView list = (ListView) chat.findViewById(R.id.pic_main_list);
		// The list holds header or footer views, so its adapter wraps the one that draws the
		// replies.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		View left = rows.getView(0, null, list);
		assertNotNull(left.getTag(R.id.tag_comment_and_repost_item_left));
		assertEquals("客服", ((TextView) left.findViewById(R.id.username)).getText().toString());
		assertEquals("您好，请问有什么可以帮您？", ((TextView) left.findViewById(R.id.content)).getText().toString());

		// Handing the left row in as the view to reuse checks that the adapter builds a new view
		// for the other side instead of filling the left layout.
		View right = rows.getView(1, left, list);
		assertNotSame("a left row is not reused for a user reply", left, right);
		assertNull(right.getTag(R.id.tag_comment_and_repost_item_left));
		assertNotNull(right.getTag(R.id.tag_comment_and_repost_item_right));
		assertEquals("abc", ((TextView) right.findViewById(R.id.username)).getText().toString());
		assertEquals("运费多少", ((TextView) right.findViewById(R.id.content)).getText().toString());

		send(chat, "还在吗");
		// The same adapter object now counts three, so it reads the conversation's current replies
		// rather than a copy taken at opening.
		assertEquals("the new reply adds a row", 3, rows.getCount());
	}

	private static ConversationDetailActivity openChat() {
		// setup() runs the activity through create, start and resume; the adapter arrives later,
		// hence the wait of up to 5000 ms.
		ConversationDetailActivity chat = Robolectric.buildActivity(ConversationDetailActivity.class).setup().get();
		final ListView list = (ListView) chat.findViewById(R.id.pic_main_list);
		assertTrue(Screens.waitUntil(() -> list.getAdapter() != null, 5000));
		return chat;
	}

	private static void send(ConversationDetailActivity chat, String text) {
		((EditText) chat.findViewById(R.id.edit)).setText(text);
		chat.findViewById(R.id.send).performClick();
		// Idling the main looper runs the work the click posted, so callers can read the new reply
		// and contact straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
