package com.umeng.fb.example;

import android.app.Activity;
import android.os.Bundle;

import cn.belvilio.ummengfb.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id comes from the cn.belvilio.ummengfb R class, not this package.
		setContentView(R.layout.umeng_fb_activity_main);
	}

}
