/*
 * Sets the password once the code has been checked: the password is RSA-encrypted on a worker
 * thread and posted with the number and code to the registration or reset URL, chosen by the flow
 * type. After a registration it logs in through LoginAct.sendData with the same number and
 * password before closing; after a reset it closes at once. Both paths close after 500 ms with a
 * result code that VeriCodeAct and VeriPhoneAct pass back up. isSending stays true through both
 * requests of the registration path.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Context;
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

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.rsa.Base64Utils;
import phone.com.belvilio.rsa.RSAUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;

/**
 * 验证码通过后设置密码：注册（TYPE_REG）时用手机号注册并登录，忘记密码（TYPE_FORGET）时重设密码。
 * 完成后返回 LoginAct.RegRequestCode（注册）或 ForgetAct.RegRequestCode（忘记密码）。
 */
public class VeriPwdAct extends CommonAct implements View.OnClickListener {

	/**
	 * 用手机验证码重设密码的地址。CodeConst 中没有，按注册地址（account/ajax）的写法取的。
	 */
	private static final String URL_RESET_PWD = "http://we.shop.example/account/ajax/app_reset_password/";

	private WaitingDialog waitingDialog;
	private Handler handler = new Handler();
	private MyTextView title_text;
	private View back_view;
	private MyEditText pwd_editview;
	private MyTextView commit_btn;
	private boolean isSending = false;
	/**
	 * Only TYPE_FORGET changes the behaviour; any other type registers.
	 */
	private int type = VeriPhoneAct.TYPE_REG;
	/**
	 * Filled from the intent in onCreate; phone and code go into the POST as "mobile" and
	 * "captcha".
	 */
	private String phone = "";
	private String code = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_veri_pwd);
		waitingDialog = new WaitingDialog(this);
		type = getIntent().getIntExtra(VeriPhoneAct.INTENT_KEY_TYPE, VeriPhoneAct.TYPE_REG);
		// A missing extra leaves phone or code null.
		phone = getIntent().getStringExtra(CodeConst.Intent_Key_PHONE);
		code = getIntent().getStringExtra(CodeConst.Intent_Key_CODE);

		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);

		pwd_editview = (MyEditText) findViewById(R.id.veri_pwd_editview);
		// Same cursor handling as the phone screen: the touch is passed on and the cursor shows
		// 500 ms later.
		pwd_editview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pwd_editview.setCursorVisible(true);
					}
				}, 500);
				return false;
			}
		});
		// Every layout pass hides the cursor again.
		pwd_editview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				pwd_editview.setCursorVisible(false);
			}
		});
		pwd_editview.setCursorVisible(false);
		pwd_editview.addTextChangedListener(mTextWatcher);

		commit_btn = (MyTextView) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(this);

		// Only TYPE_FORGET gets the reset title and button text.
		if (type == VeriPhoneAct.TYPE_FORGET) {
			title_text.setText(R.string.veripwd_title_forget);
			commit_btn.setText(R.string.veripwd_commit_forget);
		} else {
			title_text.setText(R.string.veripwd_title_reg);
			commit_btn.setText(R.string.veripwd_commit_reg);
		}

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		// Sets the starting button state; an empty field starts disabled.
		veriPwd();
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			veriPwd();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 和登录界面一样：密码不为空且含有 [A-Za-z0-9_%+-] 时按钮可点
	 */
	private void veriPwd() {
		try {
			String pwd = pwd_editview.getText().toString().trim();
			// The check runs on the trimmed text.
			if (!TextUtils.isEmpty(pwd) && LoginAct.validatePWD(pwd)) {
				changeBtnState(false);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty, invalid or unreadable text disables the button.
		changeBtnState(true);
	}

	private void changeBtnState(boolean isDisble) {
		// true sets the disabled background and makes the button neither clickable nor focusable;
		// false reverses all three.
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
		try {
			// The catch also covers a null current focus.
			pwd_editview.setCursorVisible(false);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == pwd_editview) {
			pwd_editview.setCursorVisible(true);
		} else if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == commit_btn) {
			if (!isSending) {
				isSending = true;
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
				// The password is sent as typed; only the enable check trims it.
				final String pwd = "" + pwd_editview.getText().toString();
				sendData(this, phone, code, pwd, new Callback() {
					@Override
					public void onCompleted(boolean isSuccess, String err) {
						if (isSuccess) {
							// A successful reset clears isSending and closes with
							// ForgetAct.RegRequestCode.
							if (type == VeriPhoneAct.TYPE_FORGET) {
								isSending = false;
								showTip(err, getString(R.string.send_success));
								finishWithResult(ForgetAct.RegRequestCode);
							} else {
								// 注册成功后用手机号和新密码登录，和登录界面相同（保存用户并发送登录广播）
								LoginAct.sendData(VeriPwdAct.this, phone, pwd, new LoginAct.Callback() {
									@Override
									public void onCompleted(boolean isSuccess, String err, User user) {
										// On the registration path isSending is cleared only here,
										// after the login finishes, so taps during the login only
										// show the waiting text.
										isSending = false;
										if (isSuccess) {
											// Success shows the server text or the login-success
											// text; failure the server text or the generic error.
											showTip(err, getString(R.string.send_loginwithother_loginsuccess));
										} else {
											showTip(err, getString(R.string.send_err));
										}
										// 账号已经注册，无论登录是否成功都结束注册流程
										finishWithResult(LoginAct.RegRequestCode);
									}
								});
							}
						} else {
							// Registration or reset failed; the screen stays open for another try.
							isSending = false;
							showTip(err, getString(R.string.send_err));
						}
					}
				});
			} else {
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
			}
		}
	}

	/**
	 * 服务器有提示时显示服务器的提示，否则显示 def
	 */
	private void showTip(String err, String def) {
		// For example an empty err shows def, while a server message such as an error text is
		// shown instead of it.
		if (!TextUtils.isEmpty(err)) {
			waitingDialog.setDisplay(handler, err, true);
		} else {
			waitingDialog.setDisplay(handler, def, true);
		}
	}

	/**
	 * 500 毫秒后带着结果码关闭，前面的 VeriCodeAct、VeriPhoneAct 依次把结果码传给调用者
	 */
	private void finishWithResult(final int resultCode) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The result code set here is what VeriCodeAct and then VeriPhoneAct hand back in
				// turn.
				setResult(resultCode);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}, 500);
	}

	/**
	 * sendData calls it on the UI thread through runOnUiThread.
	 */
	private interface Callback {
		public void onCompleted(boolean isSuccess, String err);
	}

	/**
	 * 注册或重设密码。密码和登录时一样用 RSA 公钥加密后 Base64 编码。返回 {errno, err}，errno 为 1 表示成功。
	 */
	private void sendData(final Context context, final String phone1, final String code1, final String pwd, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				String err = "";
				try {
					// Any failure from here on, including a password too long for one RSA block,
					// ends in the outer catch with isSuccess false.
					PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					cipher.init(Cipher.ENCRYPT_MODE, publicKey);
					byte[] plaintext = pwd.getBytes("UTF-8");
					byte[] output = cipher.doFinal(plaintext);
					String pwd_rsa = Base64Utils.encode(output);

					Map<String, String> params = new HashMap<String, String>();
					params.put("mobile", phone1);
					params.put("captcha", code1);
					params.put("password", pwd_rsa);
					// Every request carries "_post_type" set to "appAjax".
					params.put("_post_type", "appAjax");

					String url;
					// Reads the activity's type field set in onCreate, not a parameter.
					if (type == VeriPhoneAct.TYPE_FORGET) {
						url = URL_RESET_PWD;
					} else {
						url = CodeConst.getRegPhoneUrl();
					}
					String s = HttpUtil.doPost(url, params);
					JSONObject jo = new JSONObject(s);
					// Read before errno, so the server's message reaches the caller even on
					// failure.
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
					// A network, crypto or JSON failure leaves isSuccess false and err empty or as
					// already read.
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
