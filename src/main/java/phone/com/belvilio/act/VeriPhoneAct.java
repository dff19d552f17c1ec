/*
 * Takes a mobile number, enables the commit button only while the number is 1 followed by ten
 * digits, and on commit asks the server on a worker thread to text a code to it. The type from the
 * starting intent picks the title, the captcha URL and the request code VeriCodeAct is started
 * with. On success it opens VeriCodeAct with the type and number; when a later screen returns
 * LoginAct.RegRequestCode or ForgetAct.RegRequestCode, this screen sets that same result and
 * closes. isSending stops a second commit from starting another request while one is in flight.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.JsonUtils;
import com.quaberio.quaberio.R;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;

/**
 * 输入手机号：注册（TYPE_REG）、绑定手机（TYPE_BINDING）或忘记密码（TYPE_FORGET）。
 * 向服务器请求短信验证码，成功后进入 VeriCodeAct，并把后续界面的结果码原样交还给调用者。
 */
public class VeriPhoneAct extends CommonAct implements View.OnClickListener {

	/**
	 * VeriCodeAct receives the flow type under this same key.
	 */
	public static String INTENT_KEY_TYPE = "INTENT_KEY_TYPE";

	/**
	 * Any other value leaves the title as the layout has it and is sent to the registration
	 * captcha URL, since only TYPE_FORGET picks the other one.
	 */
	public static int TYPE_REG = 0;
	public static int TYPE_BINDING = 1;
	public static int TYPE_FORGET = 2;

	/**
	 * 发送短信验证码的地址。CodeConst 中没有这两个地址，按 VeriCodeAct 中校验验证码的地址（同一域名下的 captcha
	 * 接口：注册和绑定共用一个，找回密码单独一个）取的。
	 */
	private static final String URL_SEND_CAPTCHA = "http://we.shop.example/captcha/send_mobile_captcha/?mobile=";
	/**
	 * Used only for TYPE_FORGET; registration and binding use the one above. The URL-encoded
	 * number is appended after "mobile=".
	 */
	private static final String URL_SEND_RESET_PASSWD_CAPTCHA = "http://we.shop.example/captcha/send_reset_passwd_captcha/?mobile=";

	private WaitingDialog waitingDialog;
	private Handler handler = new Handler();
	private MyTextView title_text;
	private View back_view;
	private MyEditText phone_editview;
	private MyTextView commit_btn;
	/**
	 * True from the commit tap until the callback runs; taps in between only show the waiting text
	 * again.
	 */
	private boolean isSending = false;
	private int type = TYPE_REG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_veri_phone);
		waitingDialog = new WaitingDialog(this);
		// A missing extra means registration.
		type = getIntent().getIntExtra(INTENT_KEY_TYPE, TYPE_REG);

		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);

		phone_editview = (MyEditText) findViewById(R.id.veri_phone_editview);
		// Returning false lets the edit view still handle the touch (focus, keyboard); the cursor
		// comes back 500 ms later.
		phone_editview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						phone_editview.setCursorVisible(true);
					}
				}, 500);
				return false;
			}
		});
		// Every layout pass hides the cursor again, so it only shows through the delayed touch
		// runnable or a click.
		phone_editview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				phone_editview.setCursorVisible(false);
			}
		});
		// Hidden from the start until the field is touched.
		phone_editview.setCursorVisible(false);
		phone_editview.addTextChangedListener(mTextWatcher);

		commit_btn = (MyTextView) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(this);

		if (type == TYPE_REG) {
			title_text.setText(R.string.veriphone_title_reg);
		} else if (type == TYPE_BINDING) {
			title_text.setText(R.string.veriphone_title_binding);
		} else if (type == TYPE_FORGET) {
			title_text.setText(R.string.veriphone_title_forget);
		}

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));

		// 初始按钮状态：号码为空时不可点
		veriPhone();
	}

	/**
	 * Rechecks the number on every edit so the button state follows the text.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			veriPhone();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 号码合法时按钮可点
	 */
	private void veriPhone() {
		try {
			String phone = phone_editview.getText().toString().trim();
			// Checks the trimmed text; for example " 12345678901 " passes, while the ten-digit
			// "1234567890" does not.
			if (!TextUtils.isEmpty(phone) && validatePhone(phone)) {
				changeBtnState(false);
				return;
			}
		} catch (Exception e) {
			// Any failure while reading the text falls through to a disabled button.
			e.printStackTrace();
		}
		changeBtnState(true);
	}

	/**
	 * true sets the disabled background and makes the button neither clickable nor focusable;
	 * false reverses all three.
	 */
	private void changeBtnState(boolean isDisble) {
		if (isDisble) {
			commit_btn.setBackgroundResource(R.drawable.reg_veri_code_commit_btn_disable_bg);
			commit_btn.setClickable(false);
			commit_btn.setFocusable(false);
		} else {
			commit_btn.setBackgroundResource(R.drawable.reg_veri_code_commit_btn_bg);
			commit_btn.setClickable(true);
			commit_btn.setFocusable(true);
		}
	}

	@Override
	protected void onStop() {
		// Hides cursor and keyboard when leaving the screen; the catch also covers a null current
		// focus.
		try {
			phone_editview.setCursorVisible(false);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == phone_editview) {
			phone_editview.setCursorVisible(true);
		} else if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == commit_btn) {
			if (!isSending) {
				isSending = true;
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
				// Trimmed the same way as in veriPhone, so the number sent is the one that was
				// checked.
				final String phone = phone_editview.getText().toString().trim();
				sendData(this, phone, type, new Callback() {
					@Override
					public void onCompleted(boolean isSuccess, String err) {
						// Cleared before anything else, so both success and failure allow another
						// attempt.
						isSending = false;
						if (isSuccess) {
							// On success a server message, if any, replaces the default success
							// text.
							if (!TextUtils.isEmpty(err)) {
								waitingDialog.setDisplay(handler, err, true);
							} else {
								waitingDialog.setDisplay(handler, getString(R.string.send_success), true);
							}
							// 验证码已发出，进入输入验证码界面
							Intent intent = new Intent(VeriPhoneAct.this, VeriCodeAct.class);
							intent.putExtra(INTENT_KEY_TYPE, type);
							intent.putExtra(CodeConst.Intent_Key_PHONE, phone);
							if (type == TYPE_FORGET) {
								// The request code marks the flow, but onActivityResult only looks
								// at the result code.
								startActivityForResult(intent, ForgetAct.RegRequestCode);
							} else {
								startActivityForResult(intent, LoginAct.RegRequestCode);
							}
							overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						} else {
							if (!TextUtils.isEmpty(err)) {
								waitingDialog.setDisplay(handler, err, true);
							} else {
								waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
							}
						}
					}
				});
			} else {
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 后续界面完成（注册、绑定或重设密码）后，把结果码交给调用者并关闭
		if (resultCode == LoginAct.RegRequestCode) {
			// The result code, not the request code, is compared; the same value is passed back so
			// the screen that started this one gets it.
			setResult(LoginAct.RegRequestCode);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (resultCode == ForgetAct.RegRequestCode) {
			setResult(ForgetAct.RegRequestCode);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	/**
	 * 大陆手机号：11 位数字，以 1 开头
	 */
	public static boolean validatePhone(String string) {
		boolean isValid = false;
		try {
			// For example "12345678901" matches, while "02345678901" or any twelve-digit string
			// fails; a null string ends in the catch and counts as invalid.
			Pattern pattern = Pattern.compile("^1[0-9]{10}$");
			Matcher matcher = pattern.matcher(string);
			isValid = matcher.matches();
		} catch (Exception e) {
		}
		return isValid;
	}

	/**
	 * 在 UI 线程回调
	 */
	public interface Callback {
		/**
		 * isSuccess is true only when the server's errno is 1; err is the server's "err" text or
		 * empty.
		 */
		public void onCompleted(boolean isSuccess, String err);
	}

	/**
	 * 请求服务器向 phone 发送短信验证码。在新线程里请求，再通过 runOnUiThread 回调，所以 context 必须是 Activity。
	 * 返回 {errno, err}，errno 为 1 表示成功。
	 */
	public static void sendData(final Context context, final String phone, final int type, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				String err = "";
				try {
					String url;
					if (type == TYPE_FORGET) {
						// The number is URL-encoded before it is appended to the query.
						url = URL_SEND_RESET_PASSWD_CAPTCHA + URLEncoder.encode(phone, "UTF-8");
					} else {
						url = URL_SEND_CAPTCHA + URLEncoder.encode(phone, "UTF-8");
					}
					String s = HttpUtil.doGet(url);
					JSONObject jo = new JSONObject(s);
					// Read before errno, so the server's message reaches the caller even when the
					// request failed.
					err = JsonUtils.getString(jo, "err");
					try {
						// A missing or non-numeric errno is logged and leaves isSuccess false.
						int errno = jo.getInt("errno");
						if (errno == 1) {
							isSuccess = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					// A network or JSON failure leaves isSuccess false and err empty or as already
					// read; the caller then shows its default error text.
					e.printStackTrace();
				}

				// With a null callback the request is still sent and the answer dropped.
				if (callback != null) {
					final boolean isSuccess_final = isSuccess;
					final String err_final = err;
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onCompleted(isSuccess_final, err_final);
						}
					});
				}
			}
		}).start();
	}
}
