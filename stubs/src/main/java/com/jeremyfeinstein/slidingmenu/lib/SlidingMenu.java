// Stand-in for the SlidingMenu view (com.jeremyfeinstein.slidingmenu.lib), written from its callers (MyViewPager, which only
// tests whether a parent is a SlidingMenu).
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
