package phone.com.belvilio.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quaberio.quaberio.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import phone.com.belvilio.AppStart;
import phone.com.belvilio.Screens;
import phone.com.belvilio.StandIn;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;

/**
 * Register, recover a password, bind a phone or an e-mail through the SMS code flow. The stand-in server's code
 * for a phone is its last 6 digits.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterBindTest {

	@BeforeClass
	public static void server() throws Exception {
		StandIn.start();
	}

	@Test
	public void registerANewPhoneFromTheLoginScreenRefusesAWrongCodeAndLogsTheNewUserIn() throws Exception {
		String phone = "13917170017";
		MainActivity main = AppStart.walkToMain(false);
		final View header = LoginTest.mineHeader(main);
		header.findViewById(R.id.login_tv).performClick();
		LoginAct login = Screens.follow(main, LoginAct.class);
		login.findViewById(R.id.login_reg).performClick();
		VeriPhoneAct phoneAct = Screens.follow(login, VeriPhoneAct.class);
		VeriCodeAct codeAct = sendCode(phoneAct, phone);

		LoginTest.type(codeAct, R.id.code_editview, "123456");
		codeAct.findViewById(R.id.commit_btn).performClick();
		// dialogText reads the msg view of the dialog that is shown; the wrong code produces this
		// error tip.
		assertTrue(Screens.waitUntil(() -> "验证码错误".equals(LoginTest.dialogText(R.id.msg)), 20000));
		// peek leaves the queue untouched, so a wrong code is proven to start no screen.
		assertNull("a wrong code goes no further", shadowOf(codeAct).peekNextStartedActivity());

		VeriPwdAct pwdAct = enterCode(codeAct, "170017", VeriPwdAct.class);
		LoginTest.type(pwdAct, R.id.veri_pwd_editview, "pw17");
		pwdAct.findViewById(R.id.commit_btn).performClick();
		assertTrue(Screens.waitUntil(pwdAct::isFinishing, 20000));
		// The password screen finishes with LoginAct.RegRequestCode as its result code, which each
		// parent checks before finishing too.
		assertEquals(LoginAct.RegRequestCode, shadowOf(pwdAct).getResultCode());
		// Innermost first: the code screen must see the password screen's result before it can
		// return its own result to the phone screen, and so on up to login.
		returnResult(codeAct, pwdAct);
		returnResult(phoneAct, codeAct);
		returnResult(login, phoneAct);
		assertTrue("the whole register flow closes, the login screen too", login.isFinishing());

		// The new user is persisted with the password just chosen.
		User user = User.getUser(main);
		assertEquals(phone, user.mobile);
		assertEquals("pw17", user.getPassword());
		// The header label changes once the main screen has picked up the logged-in user.
		assertTrue(Screens.waitUntil(() -> "编辑个人资料".equals(LoginTest.text(header, R.id.login_tv)), 5000));
		assertEquals(phone, MainActivity.user.mobile);
	}

	@Test
	public void settingsBindAPhoneByCodeAndAnEmailToTheLoggedInUser() throws Exception {
		String phone = "13917170018";
		SettingsTest.phoneWithCacheSize(0);
		LoginTest.storeUser("bind17@example.com", "x1", "");
		ActivityController<SettingAct> controller = Robolectric.buildActivity(SettingAct.class).setup();
		final SettingAct setting = controller.get();
		// No phone is bound yet, so the value shows the unbound label.
		assertEquals(setting.getString(R.string.my_setting_binding_phone_no), LoginTest.text(setting, R.id.binding_phone_value));

		setting.findViewById(R.id.binding_phone).performClick();
		VeriPhoneAct phoneAct = Screens.follow(setting, VeriPhoneAct.class);
		// Settings starts the phone screen in binding mode.
		assertEquals(VeriPhoneAct.TYPE_BINDING, phoneAct.getIntent().getIntExtra(VeriPhoneAct.INTENT_KEY_TYPE, -1));
		VeriCodeAct codeAct = sendCode(phoneAct, phone);
		LoginTest.type(codeAct, R.id.code_editview, "170018");
		codeAct.findViewById(R.id.commit_btn).performClick();
		// In binding mode a correct code ends the flow at the code screen; no password screen
		// follows.
		assertTrue(Screens.waitUntil(codeAct::isFinishing, 20000));
		assertEquals(LoginAct.RegRequestCode, shadowOf(codeAct).getResultCode());
		// The bound phone is written to the stored user before the code screen returns.
		assertEquals(phone, User.getUser(setting).mobile);
		returnResult(phoneAct, codeAct);
		assertTrue(phoneAct.isFinishing());

		setting.findViewById(R.id.binding_email).performClick();
		ValidEmailInputAct emailAct = Screens.follow(setting, ValidEmailInputAct.class);
		LoginTest.type(emailAct, R.id.email_editview, "bind17new@example.com");
		emailAct.findViewById(R.id.commit_btn).performClick();
		// The result screen starts only after the server accepts the address.
		assertTrue(Screens.waitUntil(() -> shadowOf(emailAct).peekNextStartedActivity() != null, 20000));
		ValidEmailResultAct resultAct = Screens.follow(emailAct, ValidEmailResultAct.class);
		assertEquals("bind17new@example.com", LoginTest.text(resultAct, R.id.email_text));
		assertEquals("bind17new@example.com", User.getUser(setting).email);
		resultAct.findViewById(R.id.end_btn).performClick();
		returnResult(emailAct, resultAct);
		assertTrue(emailAct.isFinishing());

		// back on the settings screen: it logs in again and shows what the server now holds
		controller.pause().stop().restart().start().resume();
		assertTrue(Screens.waitUntil(() -> phone.equals(LoginTest.text(setting, R.id.binding_phone_value)), 20000));
		// Once a phone is bound, its row stops taking clicks.
		assertFalse("a bound phone cannot be bound again", setting.findViewById(R.id.binding_phone).isClickable());
		// The new address is shown with the not-yet-verified suffix.
		assertEquals("bind17new@example.com" + setting.getString(R.string.my_setting_binding_email_novalid),
				LoginTest.text(setting, R.id.binding_email_value));
	}

	@Test
	public void forgetAPasswordByPhoneCodeOrByEmail() {
		ForgetAct forget = Robolectric.buildActivity(ForgetAct.class).setup().get();
		forget.findViewById(R.id.forget_phone_img).performClick();
		VeriPhoneAct phoneAct = Screens.follow(forget, VeriPhoneAct.class);
		assertEquals(phoneAct.getString(R.string.veriphone_title_forget), LoginTest.text(phoneAct, R.id.title_text));
		// Code 000000 is this phone's last six digits.
		VeriCodeAct codeAct = sendCode(phoneAct, "13800000000");
		VeriPwdAct pwdAct = enterCode(codeAct, "000000", VeriPwdAct.class);
		LoginTest.type(pwdAct, R.id.veri_pwd_editview, "new1");
		pwdAct.findViewById(R.id.commit_btn).performClick();
		assertTrue(Screens.waitUntil(pwdAct::isFinishing, 20000));
		// The forget flow returns ForgetAct.RegRequestCode, which lets every parent up to
		// ForgetAct finish.
		assertEquals(ForgetAct.RegRequestCode, shadowOf(pwdAct).getResultCode());
		returnResult(codeAct, pwdAct);
		returnResult(phoneAct, codeAct);
		returnResult(forget, phoneAct);
		assertTrue(forget.isFinishing());

		// A fresh ForgetAct, since the first one has finished.
		forget = Robolectric.buildActivity(ForgetAct.class).setup().get();
		forget.findViewById(R.id.forget_email_img).performClick();
		final ValidEmailInputAct emailAct = Screens.follow(forget, ValidEmailInputAct.class);
		LoginTest.type(emailAct, R.id.email_editview, "nobody@example.com");
		emailAct.findViewById(R.id.commit_btn).performClick();
		// An address the server does not know gets this tip and opens no result screen.
		assertTrue(Screens.waitUntil(() -> "该邮箱未注册".equals(LoginTest.dialogText(R.id.msg)), 20000));
		assertNull(shadowOf(emailAct).peekNextStartedActivity());
		LoginTest.type(emailAct, R.id.email_editview, "demo@example.com");
		emailAct.findViewById(R.id.commit_btn).performClick();
		assertTrue(Screens.waitUntil(() -> shadowOf(emailAct).peekNextStartedActivity() != null, 20000));
		ValidEmailResultAct resultAct = Screens.follow(emailAct, ValidEmailResultAct.class);
		resultAct.findViewById(R.id.end_btn).performClick();
		returnResult(emailAct, resultAct);
		// The e-mail screen sets its own result only after receiving the result screen's, so this
		// check follows returnResult.
		assertEquals(ForgetAct.RegRequestCode, shadowOf(emailAct).getResultCode());
		returnResult(forget, emailAct);
		assertTrue(forget.isFinishing());
	}

	@Test
	public void theButtonsWaitForAPhoneASixDigitCodeAndAnEmailAndAnUnregisteredPhoneCannotReset() {
		VeriPhoneAct phoneAct = Robolectric.buildActivity(VeriPhoneAct.class).setup().get();
		View send = phoneAct.findViewById(R.id.commit_btn);
		// Empty, ten digits, and eleven digits not starting with 1: the send button stays
		// unclickable for each.
		for (String bad : new String[] { "", "1380000000", "23800000000" }) {
			LoginTest.type(phoneAct, R.id.veri_phone_editview, bad);
			assertFalse(bad, send.isClickable());
		}
		LoginTest.type(phoneAct, R.id.veri_phone_editview, "13800000000");
		assertTrue(send.isClickable());

		// Built directly with the forget type and a phone, skipping VeriPhoneAct.
		VeriCodeAct codeAct = Robolectric.buildActivity(VeriCodeAct.class, new android.content.Intent()
				.putExtra(VeriPhoneAct.INTENT_KEY_TYPE, VeriPhoneAct.TYPE_FORGET).putExtra(CodeConst.Intent_Key_PHONE, "13999999999"))
				.setup().get();
		View commit = codeAct.findViewById(R.id.commit_btn);
		// The commit button waits for six digits.
		LoginTest.type(codeAct, R.id.code_editview, "9999");
		assertFalse("4 digits", commit.isClickable());
		LoginTest.type(codeAct, R.id.code_editview, "999999");
		assertTrue(commit.isClickable());
		commit.performClick();
		// 999999 is this phone's correct code, so the refusal comes from the phone not being
		// registered, not from the code.
		assertTrue(Screens.waitUntil(() -> "该手机号未注册".equals(LoginTest.dialogText(R.id.msg)), 20000));
		assertNull(shadowOf(codeAct).peekNextStartedActivity());

		ValidEmailInputAct emailAct = Robolectric.buildActivity(ValidEmailInputAct.class).setup().get();
		// An address without a dot in the domain is not accepted.
		LoginTest.type(emailAct, R.id.email_editview, "demo@example");
		assertFalse(emailAct.findViewById(R.id.commit_btn).isClickable());
		LoginTest.type(emailAct, R.id.email_editview, "demo@example.com");
		assertTrue(emailAct.findViewById(R.id.commit_btn).isClickable());
	}

	/** Types the phone, asks for the code, and opens the code screen VeriPhoneAct starts when the server sent it. */
	private static VeriCodeAct sendCode(final VeriPhoneAct phoneAct, String phone) {
		LoginTest.type(phoneAct, R.id.veri_phone_editview, phone);
		phoneAct.findViewById(R.id.commit_btn).performClick();
		// The code request is asynchronous; the code screen starts only when the server has
		// answered.
		assertTrue(Screens.waitUntil(() -> shadowOf(phoneAct).peekNextStartedActivity() != null, 20000));
		VeriCodeAct codeAct = Screens.follow(phoneAct, VeriCodeAct.class);
		// The phone travels to the code screen as an intent extra.
		assertEquals(phone, codeAct.getIntent().getStringExtra(CodeConst.Intent_Key_PHONE));
		return codeAct;
	}

	/**
	 * The screen after the code differs by flow, so the caller names the class to follow.
	 */
	private static <T extends Activity> T enterCode(final VeriCodeAct codeAct, String code, Class<T> next) {
		LoginTest.type(codeAct, R.id.code_editview, code);
		codeAct.findViewById(R.id.commit_btn).performClick();
		assertTrue(Screens.waitUntil(() -> shadowOf(codeAct).peekNextStartedActivity() != null, 20000));
		return Screens.follow(codeAct, next);
	}

	/** Hands the finished child's result to the activity that started it for a result, as the system does. */
	private static void returnResult(Activity parent, Activity child) {
		// child.getIntent() is the intent the parent started, so the result matches the request
		// Robolectric recorded for the parent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}
}
