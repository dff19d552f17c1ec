/*
 * Checks profile editing from the Mine tab. The nickname screen's result is handed back to
 * EditInfoAct. Avatars come from two sources: a gallery pick answered with a PNG the test writes,
 * and a camera capture whose EXTRA_OUTPUT file the test fills with that PNG. Each upload must
 * leave User.getUser(...).url under AVATAR_URL. The second test checks the nickname's 1–20
 * character limit and the refusal of a gallery file that does not exist. writePng paints every
 * image in one colour, 0xff3366cc, so drawn pixels can be compared with it.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.quaberio.quaberio.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.User;

/** Edit the profile: nickname, avatar from the gallery or the camera, uploaded to service.example. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Every uploaded avatar's URL must begin with this prefix.
	 */
	private static final String AVATAR_URL = "http://service.example/uploads/avatar/10018-";

	@BeforeClass
	public static void server() throws Exception {
		// Started once and shared by both tests.
		StandIn.start();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fromTheMineTabChangeTheNicknameAndTheAvatarFromTheGalleryAndTheCamera() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginTest.storeUser("profile18@example.com", "x1", "");
		MainActivity main = AppStart.walkToMain(false);
		final View header = LoginTest.mineHeader(main);
		assertTrue(Screens.waitUntil(() -> "编辑个人资料".equals(LoginTest.text(header, R.id.login_tv)), 20000));
		// Captured before any change, so the header's avatar can later be shown to differ from it.
		final int placeholder = avatarColor(header);
		header.findViewById(R.id.login_tv).performClick();
		final EditInfoAct edit = Screens.follow(main, EditInfoAct.class);
		assertEquals("资料用户", LoginTest.text(edit, R.id.edit_info_nickname));

		edit.findViewById(R.id.nickname_rl).performClick();
		EditNicknameAct nickname = Screens.follow(edit, EditNicknameAct.class);
		LoginTest.type(nickname, R.id.editview, "Bob");
		nickname.findViewById(R.id.commit).performClick();
		assertTrue(Screens.waitUntil(nickname::isFinishing, 20000));
		// Only the result code is needed; the nickname is read back from the stored user.
		shadowOf(edit).receiveResult(nickname.getIntent(), shadowOf(nickname).getResultCode(), null);
		assertEquals("Bob", LoginTest.text(edit, R.id.edit_info_nickname));
		assertEquals("Bob", User.getUser(edit).nick_name);

		edit.findViewById(R.id.avar_rl).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.change_pic_rl).getVisibility());
		edit.findViewById(R.id.store).performClick();
		ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
		// The gallery request arrives wrapped in a chooser, with the real intent in EXTRA_INTENT.
		Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("gallery.png"))));
		assertTrue(Screens.waitUntil(() -> User.getUser(edit).url.startsWith(AVATAR_URL), 20000));
		String galleryUrl = User.getUser(edit).url;

		edit.findViewById(R.id.avar_rl).performClick();
		edit.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The app reads the capture from the file it named in EXTRA_OUTPUT, so the test writes the
		// PNG there and returns no data.
		writePng(new File(output.getPath()));
		shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The camera upload must give a URL different from the gallery one, and the "submitted"
		// dialog must show.
		assertTrue(Screens.waitUntil(() -> !galleryUrl.equals(User.getUser(edit).url) && "提交成功".equals(LoginTest.dialogText(R.id.msg)), 20000));
		assertTrue(User.getUser(edit).url.startsWith(AVATAR_URL));
		assertTrue("the 头像 row shows the upload", Screens.waitUntil(() -> drawnCentre(edit.findViewById(R.id.avar)) == 0xff3366cc, 20000));

		// back on the 我的 tab, its header shows the new nickname and avatar
		edit.finish();
		// The restart makes the Mine tab's header reload the user.
		new Instrumentation().callActivityOnRestart(main);
		assertTrue(Screens.waitUntil(() -> "Bob".equals(LoginTest.text(header, R.id.name_tv)) && avatarColor(header) != placeholder, 20000));
	}

	@Test
	public void aNicknameIsOneToTwentyCharactersAndAGalleryPictureThatCannotBeReadIsRefused() throws Exception {
		LoginTest.storeUser("profile18@example.com", "x1", "资料用户");
		EditNicknameAct nickname = Robolectric.buildActivity(EditNicknameAct.class).setup().get();
		View commit = nickname.findViewById(R.id.commit);
		// The screen starts with the stored nickname.
		assertEquals("资料用户", LoginTest.text(nickname, R.id.editview));
		LoginTest.type(nickname, R.id.editview, "  ");
		// Only spaces count as blank, and the commit button stays unclickable.
		assertFalse("blank", commit.isClickable());
		LoginTest.type(nickname, R.id.editview, "一二三四五六七八九十一二三四五六七八九十一");
		assertFalse("21 characters", commit.isClickable());
		// The tip says the nickname cannot exceed 20 characters.
		assertEquals("昵称不能超过20个字", LoginTest.text(nickname, R.id.edit_nickname_limit_tip));
		LoginTest.type(nickname, R.id.editview, "一二三四五六七八九十一二三四五六七八九十");
		assertTrue("20 characters", commit.isClickable());

		final EditInfoAct edit = Robolectric.buildActivity(EditInfoAct.class).setup().get();
		edit.findViewById(R.id.avar_rl).performClick();
		edit.findViewById(R.id.store).performClick();
		// This file is never written, so reading it fails.
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(gone)));
		assertTrue(Screens.waitUntil(() -> "读取相册图片失败".equals(LoginTest.dialogText(R.id.text)), 10000));
		// The stored avatar URL is left as it was, not an uploaded http URL.
		assertFalse("nothing uploaded", User.getUser(edit).url.startsWith("http"));
	}

	private static int avatarColor(View header) {
		Bitmap avatar = ((BitmapDrawable) header.findViewById(R.id.user_icon).getBackground()).getBitmap();
		// Reads the centre pixel of the header icon's bitmap background. The background must be a
		// BitmapDrawable.
		return avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
	}

	private static int drawnCentre(View view) {
		// The view must already be laid out with a non-zero size, or the bitmap cannot be created.
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	private static File png(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		writePng(file);
		return file;
	}

	private static void writePng(File file) throws Exception {
		// Creates the parent directories, which the camera's output path may lack.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		// A 40×40 bitmap in one colour, so any pixel, including the centre, has that colour once
		// decoded.
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
