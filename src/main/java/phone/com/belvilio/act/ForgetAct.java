/*
 * Offers two entry points into the forget flow: phone verification through VeriPhoneAct, or email
 * input through ValidEmailInputAct. Both are started with their TYPE_FORGET type and with
 * RegRequestCode as the request code. When either one comes back with a result code equal to
 * RegRequestCode, this screen closes too; the back view simply closes it.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class ForgetAct extends CommonAct implements View.OnClickListener {
	/**
	 * 881 serves both as the request code for the two child screens and as the result code that
	 * onActivityResult waits for.
	 */
	public static int RegRequestCode=881;
	private MyTextView title_text;
	private View back_view;
	private View forget_phone_img;
	private View forget_email_img;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		forget_phone_img = findViewById(R.id.forget_phone_img);
		forget_phone_img.setOnClickListener(this);
		forget_email_img = findViewById(R.id.forget_email_img);
		forget_email_img.setOnClickListener(this);

		// The whole container tree is rescaled in one LayoutUtils.doResize call, rather than each
		// widget being sized separately.
		LayoutUtils.doResize(ForgetAct.this, (ViewGroup) findViewById(R.id.container));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode. A child has to call setResult with 881 for
		// this screen to close; a cancel or any other code leaves it open.
		if(resultCode==RegRequestCode){
			ForgetAct.this.finish();
			ForgetAct.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back_view) {
			ForgetAct.this.finish();
			// Uses the same back transition as the finish in onActivityResult.
			ForgetAct.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == forget_phone_img) {

			Intent intent = new Intent(ForgetAct.this, VeriPhoneAct.class);
			intent.putExtra(VeriPhoneAct.INTENT_KEY_TYPE, VeriPhoneAct.TYPE_FORGET);
			startActivityForResult(intent, RegRequestCode);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (v == forget_email_img) {
			Intent intent = new Intent(ForgetAct.this, ValidEmailInputAct.class);
			intent.putExtra(ValidEmailInputAct.INTENT_KEY_TYPE, ValidEmailInputAct.TYPE_FORGET);
			startActivityForResult(intent, RegRequestCode);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
}
