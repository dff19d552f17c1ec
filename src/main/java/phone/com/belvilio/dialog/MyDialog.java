/*
 * Dialog placed at pixel offsets x and y from the window's top-left, with one of two entry
 * animations chosen by animOrientation.
 */
package phone.com.belvilio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.quaberio.quaberio.R;

public class MyDialog extends Dialog {
    private Context context = null;
    
    /**
     * Values for setAnimOrientation. Any other value skips both branches in windowDeploy and
     * leaves the window animation unchanged.
     */
    public static final int ANIM_FROM_LEFT_TOP = 0;
    public static final int ANIM_FROM_BOTTOM = 1;
    
    private int animOrientation = ANIM_FROM_LEFT_TOP;
    
    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MyDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }
    
    public void setAnimOrientation(int v){
        animOrientation = v;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The window is set up before show(), and a tap outside closes this dialog.
     */
    public void showDialog(int x, int y) {
        setCanceledOnTouchOutside(true);
        windowDeploy(x, y);
        show();
    }
    
    public void windowDeploy(int x, int y){
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_window_bg);
        if(animOrientation==ANIM_FROM_LEFT_TOP){
            window.setWindowAnimations(R.style.WindowAnim);
        }else if(animOrientation == ANIM_FROM_BOTTOM){
            window.setWindowAnimations(R.style.WindowAnim_from_bottom);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = x;
        params.y = y;
        // With LEFT|TOP gravity, x and y are offsets from the left and top edges, so (100, 200)
        // puts the corner 100 px right and 200 px down.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        window.setAttributes(params);
    }
}
