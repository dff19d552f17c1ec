/*
 * Drives the app's login flows under Robolectric: a password login started from the Mine tab
 * header, the rules that enable the login button, a login the server refuses, the Weibo, WeChat
 * and QQ buttons on a phone without those apps, the silent re-login of a stored user when
 * LogoActivity starts, and logout from the settings screen. Results are read from the latest
 * dialog's text, the Mine header's labels, MainActivity.user and User.getUser. Screens.waitUntil
 * waits up to a timeout in milliseconds because the logins finish asynchronously.
 */
package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.MyUtil.PullToZoomListView;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.fragment.MineFragment;

/** Log in (password, QQ, WeChat, Weibo), the silent re-login at start, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs once, before any test in this class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void loginFromTheMineTabShowsTheProfileEntryAndTheNick() throws Exception {
		MainActivity main = AppStart.walkToMain(false);
		final View header = mineHeader(main);
		TextView loginTv = (TextView) header.findViewById(R.id.login_tv);
		assertEquals("立即登陆", loginTv.getText().toString());
		// The header's login_tv is both the entry to the login screen and, after a login, the
		// profile entry, so its text shows whether the login reached MainActivity.
		loginTv.performClick();
		final LoginAct login = Screens.follow(main, LoginAct.class);

		type(login, R.id.login_account_editview, "demo@example.com");
		type(login, R.id.login_pwd_editview, "x1");
		login.findViewById(R.id.login_btn).performClick();

		// dialogText returns null until a dialog exists, so this condition stays false until the
		// success tip appears.
		assertTrue(Screens.waitUntil(() -> "登录成功".equals(dialogText(R.id.msg)), 20000));
		assertTrue("the screen closes 500 ms after the tip", Screens.waitUntil(login::isFinishing, 3000));
		assertTrue(Screens.waitUntil(() -> "编辑个人资料".equals(text(header, R.id.login_tv)), 5000));
		assertEquals("演示用户", text(header, R.id.name_tv));
		assertEquals("10001", MainActivity.user.uid);
		assertEquals("x1", User.getUser(main).getPassword());
	}

	/**
	 * Each type call replaces the field's whole text, so each assertion judges only the current
	 * pair of values.
	 */
	@Test
	public void theLoginButtonNeedsBothFieldsAndAnAsciiCharInThePasswordAndTheServersRefusalIsShown() {
		// Built on its own, with no MainActivity and no login before it, so the form starts empty.
		final LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		View button = login.findViewById(R.id.login_btn);
		assertFalse("empty form", button.isClickable());
		type(login, R.id.login_account_editview, "nobody@example.com");
		assertFalse("no password", button.isClickable());
		type(login, R.id.login_pwd_editview, "密码");
		assertFalse("a password without [A-Za-z0-9_%+-]", button.isClickable());
		type(login, R.id.login_pwd_editview, "密码1");
		assertTrue(button.isClickable());
		// A space-only account counts as blank even though the field is not empty.
		type(login, R.id.login_account_editview, " ");
		assertFalse("a blank account", button.isClickable());

		type(login, R.id.login_account_editview, "nobody@example.com");
		button.performClick();
		assertTrue(Screens.waitUntil(() -> "用户不存在或密码错误".equals(dialogText(R.id.msg)), 20000));
		// One second of looper time is past the 500 ms close delay used after a success, so a
		// still-open screen shows the refusal does not close it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse("a refused login keeps the screen open", login.isFinishing());
		assertNull(User.getUser(login));
	}

	@Test
	public void weiboWeChatAndQqGetNoLoginOnAPhoneWithoutThoseApps() {
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		login.findViewById(R.id.login_use_other_sina).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Weibo and QQ failures show in a WaitingDialog's msg view, while the WeChat check shows
		// in a TopTipDialog's text view, hence the two ids.
		assertEquals("Weibo", "登录失败", dialogText(R.id.msg));

		login.findViewById(R.id.login_use_other_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("WeChat", "您还没有安装微信", dialogText(R.id.text));

		// the QQ login ends in the stand-in's error; a password login is taken after it
		login.findViewById(R.id.login_use_other_qq).performClick();
		// Two seconds of looper time let the QQ attempt reach its error before the dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("QQ", "登录失败", dialogText(R.id.msg));
		assertNull(User.getUser(login));
		type(login, R.id.login_account_editview, "demo@example.com");
		type(login, R.id.login_pwd_editview, "x1");
		login.findViewById(R.id.login_btn).performClick();
		assertTrue(Screens.waitUntil(() -> "登录成功".equals(dialogText(R.id.msg)), 20000));
	}

	@Test
	public void theStartLogsTheStoredUserInAgainAndRefreshesIt() {
		// The user must be stored before LogoActivity is built, because the start reads it as it
		// launches.
		storeUser("buyer@example.com", "x1", "旧昵称");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The uid is never stored by storeUser, so its appearance shows the start logged in again
		// and refreshed the user.
		assertTrue(Screens.waitUntil(() -> "10002".equals(User.getUser(logo).uid), 20000));
		User user = User.getUser(logo);
		assertFalse("the server's nick replaces the stored one", "旧昵称".equals(user.nick_name));
		assertEquals("buyer@example.com", user.email);
		assertEquals("x1", user.getPassword());
		assertTrue(user.isLogin);
	}

	@Test
	public void logoutInTheSettingsForgetsTheUserAndTheMineTabOffersLoginAgain() throws Exception {
		// Stored as logged in, so the start logs demo in silently and the header reaches the
		// profile label without the login screen.
		storeUser("demo@example.com", "x1", "");
		SettingsTest.phoneWithCacheSize(0);
		MainActivity main = AppStart.walkToMain(false);
		final View header = mineHeader(main);
		assertTrue(Screens.waitUntil(() -> "编辑个人资料".equals(text(header, R.id.login_tv)), 20000));
		header.findViewById(R.id.mine_setting).performClick();
		final SettingAct setting = Screens.follow(main, SettingAct.class);
		View logout = setting.findViewById(R.id.logout);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		// Logout asks first; only the positive button of this dialog goes on to log out.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Both conditions are awaited together since the settings screen closing and the header
		// changing back may end in either order.
		assertTrue(Screens.waitUntil(() -> setting.isFinishing() && "立即登陆".equals(text(header, R.id.login_tv)), 20000));
		assertNull(User.getUser(main));
		assertNull(MainActivity.user);
		assertEquals(View.GONE, header.findViewById(R.id.name_tv).getVisibility());
	}

	/** A user stored as the app stores it after a login: name, password, nick. */
	static void storeUser(String userName, String password, String nick) {
		User user = new User();
		user.user_name = userName;
		user.nick_name = nick;
		user.setPassword(password);
		// Marked logged in, the flag theStartLogsTheStoredUserInAgainAndRefreshesIt checks after
		// the refresh.
		user.isLogin = true;
		User.updateUser(RuntimeEnvironment.getApplication(), user);
	}

	/** Opens the 我的 tab and returns its header (login / profile entry, nick, settings). */
	public static View mineHeader(MainActivity main) {
		main.findViewById(R.id.main_tab_mine).performClick();
		// Idling the main looper lets the tab's fragment transaction finish, so the lookup by
		// MineFragment.Key finds the fragment.
		shadowOf(Looper.getMainLooper()).idle();
		MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.Key);
		// The header is the PullToZoomListView's header layout rather than an ordinary child of
		// the fragment's view.
		return ((PullToZoomListView) mine.getView().findViewById(R.id.listview)).getHeaderLayout();
	}

	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(android.app.Activity activity, int id) {
		// Searching from the decor view reaches every view in the window.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the latest dialog's view with this id (WaitingDialog: R.id.msg, TopTipDialog: R.id.text). */
	static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null) {
			// Null when no dialog has been shown yet, so waiting conditions that compare with
			// equals stay false instead of throwing.
			return null;
		}
		View view = dialog.findViewById(id);
		// Also null when the dialog has no view with this id, or it is not a TextView, as when
		// R.id.msg is asked of a TopTipDialog.
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}
}
