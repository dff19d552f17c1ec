/*
 * Shows the address a message was sent to and offers to open its web mail, resend, get help or
 * finish. It reads the flow type and address from the intent ValidEmailInputAct starts it with,
 * and resends through that class's static sendData behind the same in-flight guard. Finishing
 * through the end button returns ValidEmailInputAct.RegRequestCode so the input screen closes as
 * well; the back button finishes without setting a result.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.dialog.WaitingDialog;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class ValidEmailResultAct extends CommonAct implements View.OnClickListener {

	public static int RegRequestCode = 45;

	private WaitingDialog waitingDialog;
	private Handler handler = new Handler();
	private MyTextView email_text;
	private View back_view, end_btn, help, goto_valid, resend_btn;
	private String email = "";

	private boolean isSending = false;

	private int type = ValidEmailInputAct.TYPE_BINDING;

	private MyTextView title_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valid_email_result);
		type = getIntent().getIntExtra(ValidEmailInputAct.INTENT_KEY_TYPE, ValidEmailInputAct.TYPE_BINDING);
		waitingDialog = new WaitingDialog(this);
		email = getIntent().getStringExtra(CodeConst.Intent_Key_EMAIL);
		title_text = (MyTextView) findViewById(R.id.title_text);

		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		email_text = (MyTextView) findViewById(R.id.email_text);
		email_text.setText(email);
		goto_valid = findViewById(R.id.goto_valid);
		goto_valid.setOnClickListener(this);

		end_btn = findViewById(R.id.end_btn);
		end_btn.setOnClickListener(this);
		resend_btn = findViewById(R.id.resend_btn);
		resend_btn.setOnClickListener(this);
		help = findViewById(R.id.help);
		help.setOnClickListener(this);

		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
	}

	@Override
	public void onClick(View v) {
		if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == goto_valid) {
			try {
				if (email.contains("@outlook")) {
					Uri uri = Uri.parse("http://mail.live.com");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					// Open the web mail of the address's domain
					String emailUrl = "http://mail." + email.substring(email.lastIndexOf("@") + 1);
					Uri uri = Uri.parse(emailUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			} catch (Exception e) {

			}
		} 
		else if (v == end_btn) {
				// ValidEmailInputAct.onActivityResult waits for this result code before finishing
				// itself.
				setResult(ValidEmailInputAct.RegRequestCode);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		
		} 
		else if (v == resend_btn) {
			// Same single-request guard as the input screen: while a request is pending, taps only
			// reshow the waiting message, and the callback clears the flag on the UI thread.
			if (!isSending) {
				isSending = true;
				waitingDialog.setDisplay(handler, getString(R.string.send_waiting), false);
				ValidEmailInputAct.sendData(this, email, type, new ValidEmailInputAct.Callback() {

					@Override
					public void onCompleted(boolean isSuccess, String err) {
						// Unlike the input screen, success here only shows a message and stays on
						// this screen.
						isSending = false;
						if (isSuccess) {
							if (!TextUtils.isEmpty(err)) {
								waitingDialog.setDisplay(handler, err, true);
							} else {
								waitingDialog.setDisplay(handler, getString(R.string.send_success), true);
							}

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

		} else if (v == help) {
			// The help page opens in CommonHrefAct, which receives its address under the "url"
			// extra.
			Intent intent = new Intent(this, CommonHrefAct.class);
			intent.putExtra("url", CodeConst.getEmailHelpUrl());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
}
