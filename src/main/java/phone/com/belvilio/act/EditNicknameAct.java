/*
 * Lets the signed-in user change their nickname. The text field is checked on every edit, and the
 * commit button is enabled only for a non-empty trimmed name of at most 20 characters. Tapping
 * commit shows a waiting dialog and calls sendData. sendData posts the name with the RSA-encrypted
 * stored password on a background thread, saves the new name locally on success, and reports back
 * through Callback on the UI thread. The isSending flag stops a second tap from starting another
 * request before that callback runs.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
 * 编辑昵称
 */
public class EditNicknameAct extends CommonAct implements View.OnClickListener {

	public static int RegRequestCode = 45;
	
	private WaitingDialog waitingDialog;

	private MyTextView title_text;

	private MyEditText editview;

	private MyTextView commit, edit_nickname_limit_tip;

	private View back_view;

	private User user;

	/**
	 * Created with the activity, so the delayed cursor and finish runnables run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * True from the moment a request starts until its callback arrives; a commit tap during that
	 * time only shows the waiting dialog again.
	 */
	private boolean isSending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isSending = false;

		setContentView(R.layout.edit_nickname);

		waitingDialog = new WaitingDialog(this);
		
		user = User.getUser(this);

		title_text = (MyTextView) findViewById(R.id.title_text);

		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		
		editview = (MyEditText) findViewById(R.id.editview);
		// Touching the field shows the cursor after a 500 ms delay; returning false lets the edit
		// text still handle the touch itself.
		editview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.postDelayed(new Runnable() {
					public void run() {
						editview.setCursorVisible(true);
					}
				}, 500);
				return false;
			}
		});
		// Each layout pass hides the cursor again; the touch listener's delayed runnable brings it
		// back afterward.
		editview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				editview.setCursorVisible(false);
			}
		});
		editview.setCursorVisible(false);
		editview.addTextChangedListener(mTextWatcher);

		commit = (MyTextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);

		edit_nickname_limit_tip = (MyTextView) findViewById(R.id.edit_nickname_limit_tip);

		// Prefills the current nickname; setText fires the text watcher, which runs veriEdit, and
		// the explicit call below covers the case where nothing was set.
		if (user != null && !TextUtils.isEmpty(user.nick_name)) {
			editview.setText(user.nick_name);
		}

		LayoutUtils.doResize(this, (ViewGroup)findViewById(R.id.container));

		veriEdit();
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			veriEdit();
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Recomputes the tip and the button state from the trimmed text. Example: "  Tom  " trims to 3
	 * characters, so the grey tip shows and the button is enabled; a 21-character name turns the
	 * tip red and disables the button, as does an empty or all-space field. Any exception leaves
	 * the button disabled.
	 */
	private void veriEdit() {
		try {
			boolean max = false;
			String edit = editview.getText().toString().trim();
			if (!TextUtils.isEmpty(edit) && (edit.length() > 20)) {
				max = true;
				edit_nickname_limit_tip.setText(R.string.edit_nickname_limit);
				edit_nickname_limit_tip.setTextColor(Color.parseColor("#FF0000"));
			} else {
				edit_nickname_limit_tip.setText(R.string.edit_nickname_limit_tip);
				edit_nickname_limit_tip.setTextColor(Color.parseColor("#999999"));
			}

			if (TextUtils.isEmpty(edit) || max) {
				changeBtnState(true);
			} else {
				changeBtnState(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			changeBtnState(true);
		}
	}

	/**
	 * Disabled is shown as semi-transparent white text and made unclickable and unfocusable;
	 * enabled restores opaque white and both flags.
	 */
	private void changeBtnState(boolean isDisble) {
		if (isDisble) {
			commit.setTextColor(Color.parseColor("#88FFFFFF"));
			commit.setClickable(false);
			commit.setFocusable(false);
		} else {
			commit.setTextColor(Color.WHITE);
			commit.setClickable(true);
			commit.setFocusable(true);
		}
	}

	@Override
	protected void onStop() {
		// Hides the cursor and the keyboard when the screen leaves view; if no view has focus,
		// getCurrentFocus returns null and the exception is swallowed, so super.onStop is still
		// reached.
		try {
			editview.setCursorVisible(false);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(EditNicknameAct.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}

		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v == editview) {
			editview.setCursorVisible(true);
		} else if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == commit) {
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(EditNicknameAct.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Exception e) {}

			// A request is already running: show the waiting dialog again and send nothing.
			if (isSending) {
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
				return;
			}

			isSending = true;

			waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);

			// The trimmed text is sent, matching the length check.
			String nickname = editview.getText().toString().trim();
			sendData(EditNicknameAct.this, nickname, new Callback() {
				@Override
				public void onCompleted(boolean isSuccess, String err) {
					// Cleared first so that a failed attempt can be retried.
					isSending = false;

					// In both outcomes, a server message in err takes priority over the generic
					// text.
					if (isSuccess) {
						if (!TextUtils.isEmpty(err)) {
							waitingDialog.setDisplay(handler, err, true);
						} else {
							waitingDialog.setDisplay(handler, getString(R.string.send_success), true);
						}

						// The 500 ms delay leaves the confirmation visible before the screen
						// closes with a result code for the caller.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								setResult(EditInfoAct.RegRequestCode);
								finish();
								overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
							}
						}, 500);
					} else {
						if (!TextUtils.isEmpty(err)) {
							waitingDialog.setDisplay(handler, err, true);
						} else {
							waitingDialog.setDisplay(handler, getString(R.string.send_err), true);
						}
					}
				}
			});
		}
	}

	public interface Callback {
		public void onCompleted(boolean isSuccess, String err);
	}

	/**
	 * Runs the request on a new thread and, when callback is non-null, delivers the result on the
	 * UI thread, so context must be an Activity or the cast fails. The stored password is
	 * encrypted with the RSA public key loaded from CodeConst.PWD_RSA using PKCS#1 padding, then
	 * encoded with Base64Utils before posting.
	 */
	public static void sendData(final Context context, final String nickname, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String err = "";
				boolean isSuccess = false;
				String s = "";

				try {
					User user = User.getUser(context);
					PublicKey publicKey = RSAUtils.loadPublicKey(CodeConst.PWD_RSA);
					Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				    byte[] plaintext = user.getPassword().getBytes("UTF-8");
					byte[] output = cipher.doFinal(plaintext);
					String pwd_rsa = Base64Utils.encode(output);
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_name", user.user_name);
					params.put("password", pwd_rsa);
					params.put("nick_name", nickname);
					params.put("_post_type", "appAjax");

					s = HttpUtil.doPost("https://api.shop.example/account/ajax/change_nickname/", params);

					// Success requires errno equal to 1, and only then is the new nickname saved
					// into the locally stored User. Any exception in encryption, the request or
					// parsing leaves isSuccess false, and err keeps whatever was read before the
					// failure.
					JSONObject jo = new JSONObject(s);
					err = JsonUtils.getString(jo, "err");

					try {
						int errno = jo.getInt("errno");
						if (errno == 1) {
							isSuccess = true;
							
							user.nick_name = nickname;
							User.updateUser(context, user);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Copied to final locals because the anonymous Runnable can capture only final
				// variables.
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
