/*
 * Collects an email address, either to bind it to the stored account or to request a password
 * reset, depending on the type passed in the starting intent. Each text change re-runs the format
 * check, which enables or disables the commit button. A commit posts the address on a background
 * thread through the static sendData, whose callback runs on the UI thread and, on success, opens
 * ValidEmailResultAct for a result. When that screen returns result code RegRequestCode, this
 * activity finishes too. The isSending flag stops a second tap from starting another request while
 * one is pending.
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

public class ValidEmailInputAct extends CommonAct implements View.OnClickListener {

	/**
	 * Extra key for the flow type; ValidEmailResultAct reads the same key, so both screens agree
	 * on the flow.
	 */
	public static String INTENT_KEY_TYPE = "INTENT_KEY_TYPE";
	
	/**
	 * TYPE_BINDING is also the default when the extra is missing; TYPE_FORGET selects the
	 * password-reset request.
	 */
	public static int TYPE_BINDING = 0;
	public static int TYPE_FORGET = 1;
	

	private WaitingDialog waitingDialog;
	private Handler handler = new Handler();
	private MyEditText email_editview;
	private MyTextView commit_btn;
	private View back_view;
	/**
	 * Set on a commit tap and cleared only in the send callback, so commit taps start at most one
	 * request at a time.
	 */
	private boolean isSending = false;
	private int type = TYPE_BINDING;

	private MyTextView title_text;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valid_email_input);
		waitingDialog = new WaitingDialog(this);
		// The type selects both the title and the server endpoint used by sendData.
		type = getIntent().getIntExtra(INTENT_KEY_TYPE, TYPE_BINDING);
		
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		email_editview = (MyEditText) findViewById(R.id.email_editview);
		// The cursor stays hidden until the field is touched and is shown half a second after the
		// touch; returning false leaves the touch unconsumed, so the editor's default handling
		// still runs.
		email_editview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						email_editview.setCursorVisible(true);
					}
				}, 500);

				return false;
			}
		});
		// Every layout pass, such as the keyboard opening or closing, hides the cursor again, so
		// it reappears only after the next touch.
		email_editview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				email_editview.setCursorVisible(false);
			}
		});
		email_editview.setCursorVisible(false);
		email_editview.addTextChangedListener(mTextWatcher);

		commit_btn = (MyTextView) findViewById(R.id.commit_btn);

		commit_btn.setOnClickListener(this);
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		
		if(type==TYPE_BINDING){
			title_text.setText(R.string.valid_email_input_title);
		}else if(type==TYPE_FORGET){
			title_text.setText(R.string.forget_email_title);
		}
		
		// Runs the check once for the initial field, which leaves the button disabled until a
		// valid address is typed.
		veriEmail();
	}
	
	
	/**
	 * Disables the button when the trimmed text is empty or fails validateEmail and enables it
	 * otherwise; the final disable is reached only if reading the field throws.
	 */
	private void veriEmail() {
		try
		{
			String phone = email_editview.getText().toString().trim();
			
			if(TextUtils.isEmpty(phone) || !validateEmail(phone))
			{
				changeBtnState(true);
				return;
			}else
			{
				changeBtnState(false);
				return;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		changeBtnState(true);
	}
	
	
	
	/**
	 * Besides swapping the background, blocking clicks and focus keeps a disabled button from
	 * reaching onClick.
	 */
	private void changeBtnState(boolean isDisble) {
		if(isDisble)
		{
			commit_btn.setBackgroundResource(R.drawable.valid_email_input_commit_btn_disable_bg);
			commit_btn.setClickable(false);
			commit_btn.setFocusable(false);
		}else
		{
			commit_btn.setBackgroundResource(R.drawable.valid_email_input_commit_btn_bg);
			commit_btn.setClickable(true);
			commit_btn.setFocusable(true);
		}
	}
	
	@Override
	protected void onStop() {
		try {
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; if no view has focus, getCurrentFocus
			// returns null and the call throws, which the empty catch absorbs.
			email_editview.setCursorVisible(false);
			((InputMethodManager) getSystemService("input_method"))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {

		}
		super.onStop();
	}

	

	@Override
	public void onClick(View v) {
		if (v == email_editview) {
			email_editview.setCursorVisible(true);
		} else if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == commit_btn) {
			// While a request is pending, a further tap only shows the waiting message again.
			if (!isSending) {
				isSending = true;
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
				// The text is sent as typed, without the trim that veriEmail applied before
				// validating.
				String email = "" + email_editview.getText().toString();

				sendData(this, email, type, new Callback() {

					@Override
					public void onCompleted(boolean isSuccess, String err) {
						// sendData posts this callback to the UI thread, so the flag and dialog
						// are touched only there.
						isSending = false;
						if (isSuccess) {
							// A server message in err takes precedence over the stock success
							// text.
							if (!TextUtils.isEmpty(err)) {
								waitingDialog.setDisplay(handler, err, true);
							} else {
								waitingDialog.setDisplay(handler, getString(R.string.send_success), true);
							}

							// The result screen gets the same type and address so it can show them
							// and resend; its finish code is handled in onActivityResult.
							Intent intent = new Intent(ValidEmailInputAct.this, ValidEmailResultAct.class);
							intent.putExtra(INTENT_KEY_TYPE, type);
							
							intent.putExtra(CodeConst.Intent_Key_EMAIL,"" + email_editview.getText().toString());
							startActivityForResult(intent, RegRequestCode);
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
	
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			veriEmail();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	
	public static boolean validateEmail(String string) {
		boolean isValid = false;
		try {
			String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(string);
			isValid = matcher.matches();
		} catch (Exception e) {
		}
		return isValid;
	}
	/**
	 * Used both as the request code for the result screen and as the result code that screen
	 * returns from its end button.
	 */
	public static int RegRequestCode = 45;
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code, so only a result screen closed via its
		// end button finishes this one; backing out of it returns here.
		if (resultCode == RegRequestCode) {
			// In the reset flow, ForgetAct.RegRequestCode is passed up as this activity's own
			// result.
			if (type == TYPE_FORGET) {
				setResult(ForgetAct.RegRequestCode);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}

	}

	/**
	 * isSucces is true only when the server answered errno 1; err carries the server's "err" text,
	 * which may be empty.
	 */
	public interface Callback {
		public void onCompleted(boolean isSucces, String err);
	}

	/**
	 * context must be an Activity because of the cast used to reach the UI thread. Any exception,
	 * including network or JSON failures, leaves isSuccess false and err as read so far.
	 */
	public static void sendData(final Context context, final String email, final int type, final Callback callback) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				String err = "";
				boolean isSuccess = false;

				try {

					if (type == TYPE_BINDING) {

						// Binding re-authenticates with the stored account, so the saved password
						// is encrypted with the RSA public key before sending.
						User user = User.getUser(context);

						// The stored password is sent RSA-encrypted and Base64-encoded
						PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
						Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						cipher.init(Cipher.ENCRYPT_MODE, publicKey);
						byte[] plaintext = user.getPassword().getBytes("UTF-8");
						byte[] output = cipher.doFinal(plaintext);
						String pwd_rsa = Base64Utils.encode(output);

						Map<String, String> params = new HashMap<>();
						params.put("user_name", user.user_name);
						params.put("password", pwd_rsa);
						params.put("return_url", "http://www.app.example");
						params.put("_post_type", "appAjax");
						params.put("email", email);

						String resultStr = HttpUtil.doPost("https://www.app.example/account/ajax/change_email/", params);

						JSONObject jo = new JSONObject(resultStr);
						err = JsonUtils.getString(jo, "err");

						try {
							int errno = jo.getInt("errno");

							// On success the new address is saved into the stored user so later
							// reads see it.
							if (errno == 1) {
								isSuccess = true;
								user.email=email;
								User.updateUser(context, user);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (type == TYPE_FORGET) {
						// The reset request needs only the address.
						Map<String, String> params = new HashMap<>();
						params.put("email", email);
						String resultStr = HttpUtil.doPost("https://www.app.example/account/ajax/mobile_request_find_password/",
								params);
						JSONObject jo = new JSONObject(resultStr);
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
				// With a null callback the request still runs but its outcome is dropped.
				if (callback != null) {

					final boolean isSuccess_fianl = isSuccess;
					final String err_final = err;
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onCompleted(isSuccess_fianl, err_final);
						}
					});
				}

			}
		}).start();
	}
	
	
}
