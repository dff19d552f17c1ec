package phone.com.belvilio.SwipeMenuListView;

import android.content.Context;

/**
 * The menu a SwipeMenuCreator fills for a swiped list row. Nothing in the app adds items to it
 * yet, so it only carries the Context the menu's views would be made with.
 */
public class SwipeMenu {

	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
