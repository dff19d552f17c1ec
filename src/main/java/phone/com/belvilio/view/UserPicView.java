/*
 * An ImageView that draws exactly as its parent class does. setBitmap stores a bitmap in a field
 * and requests a redraw, while the onDraw override only delegates to the superclass.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UserPicView extends ImageView {

	private Bitmap bitmap;

	public UserPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UserPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserPicView(Context context) {
		super(context);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}
}
