/*
 * Builds a grid tile by inflating R.layout.home_grid_item into itself, sizing its image and
 * container through DensityUtil.tranSize, and filling the title text and image from XML
 * attributes. The constructor must run before setImage or setTitle, because those methods use the
 * child views it looks up.
 */
package phone.com.belvilio.merge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.quaberio.quaberio.R;

import phone.com.belvilio.view.MyTextView;

public class HomeGridItem extends RelativeLayout implements View.OnClickListener {
    private MyTextView title;
    private MyTextView num;
    private View container;
    private ImageView image;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static interface Callback {

    }
    private Callback callback;
    @Override
    public void onClick(View v) {

    }

    public void setImage(int resid) {
        // This sets the ImageView background, not its source, so a drawable set from XML with
        // setImageDrawable stays and this one is drawn behind it.
        image.setBackgroundResource(resid);
    }

    public void setTitle(String titleText) {
        if (title != null) {
            title.setText(titleText);
        }
    }

    public void refreshLayout() {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        } else if (vg instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        }
    }

    public HomeGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this with attach set to true puts the layout's children under this view, so
        // findViewById below can find them. The casts to RelativeLayout.LayoutParams depend on
        // those children sitting in a RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.home_grid_item, this, true);

        title = (MyTextView)findViewById(R.id.title);
        title.setTextSize(DensityUtil.tranSize(38));
        image = (ImageView)findViewById(R.id.image);
        RelativeLayout.LayoutParams image_lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
        image_lp.width = DensityUtil.tranSize(124);
        image_lp.height = DensityUtil.tranSize(118);

        num = (MyTextView)findViewById(R.id.num);

        container = findViewById(R.id.container);
        RelativeLayout.LayoutParams container_lp = (RelativeLayout.LayoutParams) container.getLayoutParams();
        container_lp.height = DensityUtil.tranSize(210);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HomeGridItem, 0, 0);

        // Attributes are read by position in R.styleable.HomeGridItem: index 0 as text and index 1
        // as a drawable. A missing text gives null, and a missing drawable is skipped.
        String title_text = array.getString(0);
        if (title != null) {
            title.setText(title_text);
        }

        Drawable rightDrawable = array.getDrawable(1);
        if (rightDrawable != null) {
            image.setImageDrawable(rightDrawable);
        }
        // After recycle the TypedArray goes back to the framework and must not be read again.
        array.recycle();
    }
}
