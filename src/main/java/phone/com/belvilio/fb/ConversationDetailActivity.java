/*
 * Hosts a single FbFragment in the layout's container and closes with a slide-out transition when
 * Back is pressed.
 */
package phone.com.belvilio.fb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.quaberio.quaberio.R;

public class ConversationDetailActivity extends FragmentActivity {
    private FbFragment mFbFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.umeng_fb_activity_main);

        mFbFragment = new FbFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.container, mFbFragment).commit();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Only the first Back event is handled, so holding the key does not call finish again. The
        // custom animation replaces the default close transition, and the event is reported as
        // consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            boolean retValue = true;
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return retValue;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
