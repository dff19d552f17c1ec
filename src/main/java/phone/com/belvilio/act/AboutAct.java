/*
 * Shows the app's name and version and opens the open-source license page in CommonHrefAct. Both
 * the back view and the license row go through the single onClick, which tells them apart by
 * comparing view identity.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

import phone.com.belvilio.MyApp;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * 关于：应用图标、名称、版本号，以及开源软件声明（在 CommonHrefAct 中打开 CodeConst.getLicenseUrl()）。
 */
public class AboutAct extends CommonAct implements View.OnClickListener {

	private View back_view;
	private MyTextView about_name;
	private MyTextView about_version;
	private View about_license;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);

		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);

		about_name = (MyTextView) findViewById(R.id.about_name);
		about_name.setText(R.string.app_name);
		about_version = (MyTextView) findViewById(R.id.about_version);
		// The version line is the about_act_version format string filled with MyApp.versionName.
		about_version.setText(getString(R.string.about_act_version, MyApp.versionName));

		about_license = findViewById(R.id.about_license);
		about_license.setOnClickListener(this);

		// Runs after all views are found and filled, so the whole container is resized at once.
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
	}

	@Override
	public void onClick(View v) {
		if (v == back_view) {
			finish();
			// Closing uses the reverse of the slide the license page opens with below.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == about_license) {
			Intent intent = new Intent(this, CommonHrefAct.class);
			// CommonHrefAct receives the page to load and its title as the "url" and "title"
			// extras.
			intent.putExtra("url", CodeConst.getLicenseUrl());
			intent.putExtra("title", getString(R.string.about_act_license));
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
}
