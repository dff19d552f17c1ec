/*
 * Title-less activity that shows the message extra of a push intent in a text view and closes when
 * the confirm view is tapped. It reads the same extra keys that Notifier puts on its intent.
 */
package com.belvilio.mmutils.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import utils.com.mediapad.R;

/**
 * 推送默认提示框
 */
public class DefaultPushAct extends Activity {

	private View okView;
	private TextView push_text;

	private String message = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.push_default);

		push_text = (TextView) findViewById(R.id.push_text);
		okView = (View) findViewById(R.id.p_clear_confirm);
		Intent intent = getIntent();
		intent.getStringExtra(PushConst.KEY_id);
		intent.getStringExtra(PushConst.KEY_action_type);
		message = intent.getStringExtra(PushConst.KEY_message);
		intent.getStringExtra(PushConst.KEY_issueID);
		intent.getStringExtra(PushConst.KEY_title);
		intent.getStringExtra(PushConst.KEY_json_url);

		// The concatenation turns a missing message extra into the text "null".
		push_text.setText("" + message);

		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
