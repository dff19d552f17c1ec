/*
 * Base activity that, when a subclass has set titlebar_shadow, resizes it to
 * LayoutConst.titlebar_shadow_height through reLayoutTitlebarShadow.
 */
package phone.com.belvilio.act;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import phone.com.belvilio.constant.LayoutConst;

public class BaseAct extends FragmentActivity {

	protected View titlebar_shadow;
	
	protected void reLayoutTitlebarShadow() {
		if (titlebar_shadow != null) {
			ViewGroup.LayoutParams lp = titlebar_shadow.getLayoutParams();
			lp.height = LayoutConst.titlebar_shadow_height;
			titlebar_shadow.setLayoutParams(lp);
		}
	}
}
