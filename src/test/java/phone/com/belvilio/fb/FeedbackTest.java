/*
 * Drives the feedback chat end to end: from the settings screen into ConversationDetailActivity,
 * an image reply through UMengFeedbackPhotoActivity, then a text reply. A second test covers when
 * the send button becomes clickable, the contact built from a stored user, and a picked file that
 * is not an image; a third only starts the sample screen. pickFile answers the photo screen's
 * picker with a content Uri backed by a real file, image() writes a small PNG to the cache, and
 * replies reads the default conversation through a new FeedbackAgent.
 */
package phone.com.belvilio.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quaberio.quaberio.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.act.LoginTest;
import phone.com.belvilio.act.MainActivity;
import phone.com.belvilio.act.SettingAct;
import phone.com.belvilio.act.SettingsTest;
import phone.com.belvilio.bean.User;

/** The feedback chat: settings -> conversation; text and image replies; the sample screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class; the walk from the start screen to the settings
		// takes place with it running.
		StandIn.start();
	}

	@Test
	public void fromTheSettingsSendAnImageAndATextAndSeeThemInTheConversation() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		SettingsTest.phoneWithCacheSize(0);
		LoginTest.mineHeader(main).findViewById(R.id.mine_setting).performClick();
		SettingAct setting = Screens.follow(main, SettingAct.class);
		setting.findViewById(R.id.go_to_feedback).performClick();
		// peek leaves the intent queued in the shadow, so Screens.follow on the next lines can
		// still take it.
		Intent open = shadowOf(setting).peekNextStartedActivity();
		// The chat must open on the default conversation, as its id in the "conversation_id" extra
		// shows.
		assertEquals("the default conversation", new FeedbackAgent(setting).getDefaultConversation().getId(),
				open.getStringExtra("conversation_id"));
		final ConversationDetailActivity chat = Screens.follow(setting, ConversationDetailActivity.class);
		final ListView replies = (ListView) chat.findViewById(R.id.pic_main_list);
		assertTrue(Screens.waitUntil(() -> replies.getAdapter() != null, 5000));

		chat.findViewById(R.id.img).performClick();
		// The image button only reveals the change_pic_rl panel; the store button in it opens the
		// photo screen.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.change_pic_rl).getVisibility());
		chat.findViewById(R.id.store).performClick();
		Activity photo = Screens.follow(chat, UMengFeedbackPhotoActivity.class);
		pickFile(photo, image());
		// The photo screen finishes as soon as it has the picked result.
		assertTrue(photo.isFinishing());
		// The image reply is added off the click, so the test polls; a count of exactly one
		// assumes the conversation starts empty.
		assertTrue(Screens.waitUntil(() -> replies(chat).size() == 1, 5000));
		Reply imageReply = replies(chat).get(0);
		assertEquals("image_reply", imageReply.content_type);
		// Only a length above zero is checked, so any non-empty stored copy for this reply id
		// passes.
		assertTrue("the picked image is kept for the reply", new File(c.b(chat, imageReply.reply_id)).length() > 0);

		((EditText) chat.findViewById(R.id.edit)).setText("运费怎么算？");
		chat.findViewById(R.id.send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A send clears the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.edit)).getText().toString());
		List<Reply> sent = replies(chat);
		// The text reply comes after the image reply, at index 1.
		assertEquals(2, sent.size());
		assertEquals("运费怎么算？", sent.get(1).content);
		assertTrue(Screens.text(chat.getWindow().getDecorView()).contains("运费怎么算？"));
	}

	@Test
	public void sendWaitsForTextTheContactComesFromTheUserAndANonImageIsNotSent() throws Exception {
		User user = new User();
		user.uid = "10001";
		user.nick_name = "演示用户";
		user.mobile = "13800000000";
		user.email = "demo@example.com";
		// valid_email 0 marks the e-mail as unconfirmed, which keeps it out of the contact below.
		user.valid_email = 0;
		User.updateUser(RuntimeEnvironment.getApplication(), user);
		final ConversationDetailActivity chat = Robolectric.buildActivity(ConversationDetailActivity.class).setup().get();
		final ListView replies = (ListView) chat.findViewById(R.id.pic_main_list);
		assertTrue(Screens.waitUntil(() -> replies.getAdapter() != null, 5000));
		View send = chat.findViewById(R.id.send);
		// With the field still empty the send button is not clickable.
		assertFalse(send.isClickable());
		((EditText) chat.findViewById(R.id.edit)).setText("   ");
		// Spaces alone count as blank, so the button stays off.
		assertFalse("blank text", send.isClickable());
		((EditText) chat.findViewById(R.id.edit)).setText("你好");
		assertTrue(send.isClickable());
		send.performClick();
		Map<String, String> contact = new FeedbackAgent(chat).getUserInfo().getContact();
		assertEquals("13800000000\n", contact.get("phone"));
		assertEquals("an unvalidated e-mail is left out", "\n", contact.get("email"));
		// The phone keeps its trailing newline, and plain is nick, "-UID:" and uid.
		assertEquals("演示用户-UID:10001", contact.get("plain"));

		chat.findViewById(R.id.img).performClick();
		chat.findViewById(R.id.store).performClick();
		Activity photo = Screens.follow(chat, UMengFeedbackPhotoActivity.class);
		File text = new File(chat.getCacheDir(), "note.txt");
		FileOutputStream out = new FileOutputStream(text);
		// Plain text bytes under a .txt name, so the photo screen receives a file that is not an
		// image.
		out.write("not an image".getBytes("UTF-8"));
		out.close();
		pickFile(photo, text);
		shadowOf(Looper.getMainLooper()).idle();
		// Only the earlier text reply is present, so the picked text file added no reply.
		assertEquals(1, replies(chat).size());
		assertEquals("text_reply", replies(chat).get(0).content_type);
	}

	@Test
	public void theFeedbackSampleScreenStarts() {
		// The fully qualified name tells the sample screen apart from the app's imported
		// MainActivity.
		com.umeng.fb.example.MainActivity sample = Robolectric.buildActivity(com.umeng.fb.example.MainActivity.class).setup().get();
		assertNotNull(sample.findViewById(R.id.container));
		assertFalse(sample.isFinishing());
	}

	/** Answers the photo screen's picker with this file as a gallery app would: a content Uri the resolver opens. */
	private static void pickFile(Activity photo, final File file) {
		// The photo screen must have asked for content through ACTION_GET_CONTENT for the result
		// below to reach it.
		Intent picker = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri uri = Uri.parse("content://gallery.example/images/" + file.getName());
		// The shadow resolver opens the file each time this Uri is read; the IOException is
		// wrapped because the supplier cannot throw checked exceptions.
		shadowOf(photo.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(file);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
		// RESULT_OK with the Uri as data is the form a gallery app's answer takes.
		shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static File image() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// An 8 by 8 bitmap is enough to give a valid PNG; PNG is lossless, so the quality of 100
		// has no effect on its bytes.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static List<Reply> replies(Activity chat) {
		// A new agent on each call reads the default conversation, so the checks do not rely on
		// the activity's own agent.
		return new FeedbackAgent(chat).getDefaultConversation().getReplyList();
	}
}
