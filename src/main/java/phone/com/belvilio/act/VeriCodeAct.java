/*
 * A screen for entering the verification code sent for a phone number, in one of three modes
 * (register, bind, or forgot password) taken from the launching intent. Each keystroke rechecks
 * the code's format and turns the commit button on or off. Committing runs `sendData` on a worker
 * thread, which asks the server to check the code and, in bind mode, also posts the encrypted
 * password. The result comes back to the UI thread as a callback. A `Handler` runs a 60-second
 * countdown on the resend label by posting itself messages whose `what` is the number of seconds
 * left; `isCancel` gates that countdown and `isSending` blocks a second commit while one is in
 * flight.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * 验证码
 */
public class VeriCodeAct extends CommonAct implements View.OnClickListener {
	private View back_view;
	private MyTextView title_text;
	private MyTextView tip;
	private MyEditText code_editview;
	private WaitingDialog waitingDialog;
	private MyTextView resend;
	private MyTextView commit_btn;
	/**
	 * True from the moment a commit request starts until its callback runs; while set, further
	 * commit taps only re-show the waiting dialog.
	 */
	private boolean isSending = false;
	/**
	 * The phone number from the intent; it is shown in the tip, sent with every request and
	 * forwarded to the password screen.
	 */
	private String phone_2 = "";
	/**
	 * The countdown handler acts only while this is true. It is set false when the count reaches
	 * zero and in onDestroy, and set true again when resend is tapped.
	 */
	private boolean isCancel = true;
	/**
	 * Seconds left on the resend countdown, overwritten from each message's what value.
	 */
	private int currentCount = 60;
	/**
	 * Each message carries the seconds remaining and re-posts itself one second later with one
	 * less, so a message of 60 runs down to 0 over about a minute.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isCancel) {
				currentCount = msg.what;
				if (currentCount > 0) {
					// Counts below ten are zero-padded, so 9 shows as "(09)" and 10 shows as
					// "(10)".
					if (currentCount < 10)
						resend.setText(getString(R.string.reg_veri_code_resend) + "(0" + currentCount + ")");
					else
						resend.setText(getString(R.string.reg_veri_code_resend) + "(" + currentCount + ")");
					resend.setTextColor(getResources().getColor(R.color.reg_veri_code_resend_disable));
					resend.setFocusable(false);
					resend.setClickable(false);
					// The pre-decrement both updates the field and schedules the next tick with a
					// value one lower.
					sendEmptyMessageDelayed(--currentCount, 1000);
				} else {
					resend.setTextColor(getResources().getColor(R.color.reg_veri_code_resend_able));
					resend.setText(getString(R.string.reg_veri_code_resend));
					resend.setFocusable(true);
					resend.setClickable(true);
					// No further message is posted from zero, so the countdown stops here with
					// resend enabled.
					isCancel = false;
				}
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Chooses the server endpoint in sendData and where a successful commit leads.
	 */
	private int type = VeriPhoneAct.TYPE_REG;//注册、绑定或忘记密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_veri_code);
		// A missing extra falls back to registration mode.
		type = getIntent().getIntExtra(VeriPhoneAct.INTENT_KEY_TYPE, VeriPhoneAct.TYPE_REG);
		this.waitingDialog = new WaitingDialog(this);
		phone_2 = getIntent().getStringExtra(CodeConst.Intent_Key_PHONE);

		this.title_text = (MyTextView) findViewById(R.id.title_text);
		this.back_view = findViewById(R.id.back_view);
		this.back_view.setOnClickListener(this);

		this.code_editview = (MyEditText) findViewById(R.id.code_editview);
		// Returning false leaves normal touch handling to the edit text; the cursor is only shown
		// 500 ms later.
		this.code_editview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						code_editview.setCursorVisible(true);
					}
				}, 500);
				return false;
			}
		});
		// This hides the cursor on every layout pass. The delayed show in the touch listener lets
		// the cursor appear after layout passes that follow a touch.
		this.code_editview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				code_editview.setCursorVisible(false);
			}
		});
		this.code_editview.setCursorVisible(false);
		this.code_editview.addTextChangedListener(mTextWatcher);

		this.commit_btn = (MyTextView) findViewById(R.id.commit_btn);// commit_btn
		this.commit_btn.setOnClickListener(this);
		// In forgot-password mode the button keeps the text set by the layout.
		if (type == VeriPhoneAct.TYPE_REG)
			this.commit_btn.setText(R.string.reg_veri_phone_next);
		else if (type == VeriPhoneAct.TYPE_BINDING)
			this.commit_btn.setText(R.string.reg_veri_phone_end);

		this.tip = (MyTextView) findViewById(R.id.tip);
		this.resend = (MyTextView) findViewById(R.id.resend);
		this.resend.setOnClickListener(this);
		this.tip.setText(getString(R.string.reg_veri_code_tip, phone_2));

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		this.resend.setFocusable(false);
		this.resend.setClickable(false);
		// The countdown starts at 60 as soon as the screen opens, with resend disabled until it
		// ends.
		handler.sendEmptyMessage(60);

		// Runs once at start so the button begins disabled while the field is empty.
		veriCode();
	}

	/**
	 * Each text change re-runs veriCode, so the button state always follows the current input.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			veriCode();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * The button is enabled only when the trimmed text is exactly 6 characters and passes
	 * validateCode. Every other path, including an exception, falls through to disable it. For
	 * example, "12345" disables the button, "123456" enables it, and "12a456" disables it.
	 */
	private void veriCode() {
		try {
			String code = this.code_editview.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				if (code.length() == 6 && validateCode(code)) {
					changeBtnState(false);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		changeBtnState(true);
	}

	/**
	 * Passing true gives the disabled background and blocks clicks and focus; passing false
	 * restores both.
	 */
	private void changeBtnState(boolean isDisble) {
		if (isDisble) {
			this.commit_btn.setBackgroundResource(R.drawable.reg_veri_code_commit_btn_disable_bg);
			this.commit_btn.setClickable(false);
			this.commit_btn.setFocusable(false);
		} else {
			this.commit_btn.setBackgroundResource(R.drawable.reg_veri_code_commit_btn_bg);
			this.commit_btn.setClickable(true);
			this.commit_btn.setFocusable(true);
		}
	}

	@Override
	protected void onStop() {
		// Hides the soft keyboard when the screen stops. Any exception is swallowed, for example
		// when no view has focus and getCurrentFocus returns null.
		try {
			this.code_editview.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == this.code_editview) {
			this.code_editview.setCursorVisible(true);
		} else if (v == this.back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == this.commit_btn) {
			if (!isSending) {
				isSending = true;
				// Shows the waiting message before the worker thread starts; the callback replaces
				// it with the result.
				this.waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
				final String code = "" + this.code_editview.getText().toString();
				sendData(this, phone_2, code, new Callback() {

					@Override
					public void onCompleted(boolean isSuccess, String err) {
						isSending = false;
						if (isSuccess) {
							// A non-empty err from the server is shown in place of the generic
							// success text.
							if (!TextUtils.isEmpty(err))
								waitingDialog.setDisplay(handler, err, true);
							else
								waitingDialog.setDisplay(handler, getString(R.string.send_success), true);

							// In bind mode the screen closes with LoginAct.RegRequestCode after
							// 500 ms, so the success message is visible briefly first.
							if (type == VeriPhoneAct.TYPE_BINDING) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										VeriCodeAct.this.setResult(LoginAct.RegRequestCode);
										VeriCodeAct.this.finish();
										overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
									}
								}, 500);
							} else {
								// Registration and forgot-password modes go on to the password
								// screen, carrying the mode, phone number and entered code. The
								// request code depends on the mode.
								Intent intent = new Intent(VeriCodeAct.this, VeriPwdAct.class);
								intent.putExtra(VeriPhoneAct.INTENT_KEY_TYPE, type);
								intent.putExtra(CodeConst.Intent_Key_PHONE, phone_2);
								intent.putExtra(CodeConst.Intent_Key_CODE, code);
								if (type == VeriPhoneAct.TYPE_FORGET)
									startActivityForResult(intent, ForgetAct.RegRequestCode);
								else
									startActivityForResult(intent, LoginAct.RegRequestCode);
								overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						} else {
							if (!TextUtils.isEmpty(err))
								waitingDialog.setDisplay(handler, err, true);
							else
								waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
						}
					}
				});
			} else {
				this.waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
			}
		} else if (v == this.resend) {
			// Re-arms the countdown gate and disables resend during the request. Success restarts
			// the count at 60; failure re-enables resend at once.
			isCancel = true;
			this.resend.setFocusable(false);
			this.resend.setClickable(false);
			this.waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
			VeriPhoneAct.sendData(this, phone_2, type, new VeriPhoneAct.Callback() {
				@Override
				public void onCompleted(boolean isSuccess, String err) {
					if (isSuccess) {
						waitingDialog.setDisplay(handler, getString(R.string.send_success), true);
						handler.sendEmptyMessage(60);
					} else {
						if (!TextUtils.isEmpty(err))
							waitingDialog.setDisplay(handler, err, true);
						else
							waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
						resend.setFocusable(true);
						resend.setClickable(true);
					}
				}
			});
		}
	}

	/**
	 * The whole string must consist only of digits, underscore, percent, plus or minus, so
	 * "123456" passes and "12 456" fails.
	 */
	boolean validateCode(String string) {
		boolean tag = true;
		final Pattern pattern = Pattern.compile("[0-9_%+-]+");
		final Matcher mat = pattern.matcher(string);
		if (!mat.matches())
			tag = false;
		return tag;
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown and removes every pending message and runnable, including a queued
		// delayed finish.
		isCancel = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private interface Callback {
		public void onCompleted(boolean isSuccess, String err);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == LoginAct.RegRequestCode) {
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
	 * Runs the network calls off the UI thread and reports back through the context cast to
	 * Activity. A request counts as successful only when the response JSON has errno equal to 1,
	 * and err carries the server's message.
	 */
	private void sendData(Context context, String phone1, String code, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isSuccess = false;
				String err = "";
				JSONObject jo = null;
				try {
					if (type == VeriPhoneAct.TYPE_REG) {
						// Registration checks the code against the server and reads err whatever
						// errno turns out to be.
						String s = HttpUtil.doGet("http://we.shop.example/captcha/checkcaptcha/?mobile=" + URLEncoder.encode(phone1, "UTF-8") + "&captcha=" + URLEncoder.encode(code, "UTF-8"));
						jo = new JSONObject(s);
						err = JsonUtils.getString(jo, "err");
						try {
							int errno = jo.getInt("errno");
							if (errno == 1) {
								isSuccess = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type == VeriPhoneAct.TYPE_BINDING) {
						String s = HttpUtil.doGet("http://we.shop.example/captcha/checkcaptcha/?mobile=" + URLEncoder.encode(phone1, "UTF-8") + "&captcha=" + URLEncoder.encode(code, "UTF-8"));
						jo = new JSONObject(s);
						try {
							// Binding is two steps: the code must pass verification before the
							// password post is sent.
							int errno = jo.getInt("errno");
							if (errno == 1) {
								// The stored user's password is RSA-encrypted with PKCS#1 padding
								// under the configured public key, then Base64-encoded for the
								// form.
								User user = User.getUser(context);
								// 取得公钥
								PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
								// 加密
								Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
								cipher.init(Cipher.ENCRYPT_MODE, publicKey);
								byte[] plaintext = user.getPassword().getBytes("UTF-8");
								byte[] output = cipher.doFinal(plaintext);
								String pwd_rsa = Base64Utils.encode(output);
								Map<String, String> params = new HashMap<String, String>();
								params.put("user_name", user.user_name);
								params.put("password", pwd_rsa);
								params.put("_post_type", "appAjax");
								s = HttpUtil.doPost(CodeConst.getBindingPhoneUrl(phone1, code), params);
								jo = new JSONObject(s);
								err = JsonUtils.getString(jo, "err");
								try {
									errno = jo.getInt("errno");
									if (errno == 1) {
										isSuccess = true;
										// After a successful bind, the locally stored user gets
										// the new mobile number.
										user.mobile = phone1;
										User.updateUser(context, user);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else
								err = JsonUtils.getString(jo, "err");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (type == VeriPhoneAct.TYPE_FORGET) {
						// Forgot-password mode checks the code against a different endpoint from
						// the other two modes.
						String s = HttpUtil.doGet("http://we.shop.example/captcha/mobile_reset_passwd_captcha/?mobile=" + URLEncoder.encode(phone1, "UTF-8") + "&captcha=" + URLEncoder.encode(code, "UTF-8"));
						jo = new JSONObject(s);
						err = JsonUtils.getString(jo, "err");
						try {
							int errno = jo.getInt("errno");
							if (errno == 1) {
								isSuccess = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The callback runs on the UI thread because it updates views and may start or
				// finish activities.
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
