/*
 * Builds a title bar with a left action, two right actions, a right-hand text and a centre title
 * that shows either text or an image, all inflated from R.layout.title_bar. The constructor reads
 * XML attributes by index: texts, drawables, whether each action container gets this as its click
 * listener, and boolean flags that pick a fixed size for each action kind. refreshLayout applies
 * LayoutConst heights, paddings and font sizes, then calls the reLayout methods, which turn those
 * flags into a width and height on each icon's RelativeLayout params. onClick passes taps on the
 * three containers to Callback.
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

import phone.com.belvilio.constant.LayoutConst;
import phone.com.belvilio.view.MyTextView;

public class TitleBar extends RelativeLayout implements View.OnClickListener {
    /**
     * onClick calls these methods for taps on the left container, the right container and the
     * second right container.
     */
    public static interface Callback {
        public void OnActionLeft();
        public void OnActionRight();
        public void OnActionRightTwo();
    }
    private View action_right_two_container;
    private View container;
    private MyTextView titleView;
    private MyTextView action_right_text;
    private View action_left_container;
    private View action_right_container;
    private ImageView actionLeft;
    private ImageView actionRight;
    private ImageView actionRightTwo;
    private ImageView title_image;
    /**
     * The changeActionLeftTo methods keep exactly one left flag true. XML attributes can set more
     * than one; reLayoutActionLeft then checks menu, back and user in that order, so the user size
     * wins.
     */
    private boolean isActionLeftUser = false;
    private boolean isActionLeftMenu = false;
    private boolean isActionLeftBack = false;

    /**
     * Only the constructor sets these right flags, from XML attributes; reLayoutActionRight and
     * reLayoutActionRightTwo read them.
     */
    private boolean isActionRightSetting = false;
    private boolean isActionRightShare = false;
    private boolean isActionRightTwoSave = false;
    private boolean isActionRightSearch = false;
    private boolean isActionRightNavigation = false;



    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBgColor(int color) {
        container.setBackgroundColor(color);
    }

    /**
     * Shows the image in place of the text title. The image size is forced to the LayoutConst
     * title image dimensions, and the text is set GONE so it takes no space.
     */
    public void setTitleImage(int resid) {
        title_image.setBackgroundResource(resid);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title_image.getLayoutParams();
        lp.width = LayoutConst.titlebar_image_width;
        lp.height = LayoutConst.titlebar_image_height;
        title_image.setLayoutParams(lp);
        title_image.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
    }

    /**
     * A null title leaves both views unchanged. Any non-null string, even an empty one, switches
     * back from the image to the text title.
     */
    public void setTitle(String title) {
        if (title != null) {
            titleView.setText(title);
            title_image.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setActionLeftImage(int resid) {
        actionLeft.setImageResource(resid);
    }

    public void setActionRightImage(int resid) {
        actionRight.setImageResource(resid);
    }

    /**
     * 添加view到右侧
     */
    public void addViewToRight(View v) {
        ((ViewGroup)action_right_container).addView(v);
    }

    /**
     * Needs the view to be attached, because it reads getParent and getLayoutParams. Only a
     * RelativeLayout or LinearLayout parent gets the LayoutConst height; with any other parent the
     * height stays, but the paddings, icon sizes and fonts below are still applied.
     */
    public void refreshLayout() {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
            lp.height = LayoutConst.titlebar_height;
            setLayoutParams(lp);
        } else if (vg instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
            lp.height = LayoutConst.titlebar_height;
            setLayoutParams(lp);
        }
        // 左右padding
        action_left_container.setPadding(
                LayoutConst.titlebar_actionLeft_padding_left_right,
                0,
                LayoutConst.titlebar_actionLeft_padding_left_right,
                0
        );
        // 重新布局左按钮
        reLayoutActionLeft();


        action_right_container.setPadding(
                LayoutConst.titlebar_actionRight_padding_left_right,
                0,
                LayoutConst.titlebar_actionRight_padding_left_right,
                0
        );
        reLayoutActionRight();


        // The second right container reuses the right action padding constant, so both right slots
        // get the same horizontal padding.
        action_right_two_container.setPadding(
                LayoutConst.titlebar_actionRight_padding_left_right,
                0,
                LayoutConst.titlebar_actionRight_padding_left_right,
                0
        );
        reLayoutActionRightTwo();


        // 设置字体大小

        titleView.setTextSize(LayoutConst.titlebar_title_font_size); // 标题
        // The title font size comes from LayoutConst, while the right-hand text uses a fixed 30
        // passed through DensityUtil.tranSize.
        action_right_text.setTextSize(DensityUtil.tranSize(30));
    }

    /**
     * Clears the other two left flags so that reLayoutActionLeft applies only the user size, then
     * swaps the background drawable. The icon's image source is left unchanged.
     */
    public void changeActionLeftToUser() {
        // 改变标志位
        isActionLeftMenu = false;
        isActionLeftBack = false;
        isActionLeftUser = true;
        // 重新布局
        reLayoutActionLeft();
        // 设置背景
        actionLeft.setBackgroundResource(R.drawable.titlebar_user);
    }

    /**
     * Same order as changeActionLeftToUser: set the flags, resize, then apply the menu background.
     */
    public void changeActionLeftToMenu() {
        // 改变标志位
        isActionLeftMenu = true;
        isActionLeftBack = false;
        isActionLeftUser = false;
        // 重新布局
        reLayoutActionLeft();
        // 设置背景
        actionLeft.setBackgroundResource(R.drawable.titlebar_menu);
    }

    /**
     * Same order again, with the back size and background.
     */
    public void changeActionLeftToBack() {
        // 改变标志位
        isActionLeftMenu = false;
        isActionLeftBack = true;
        isActionLeftUser = false;
        // 重新布局
        reLayoutActionLeft();
        // 设置背景
        actionLeft.setBackgroundResource(R.drawable.titlebar_back);
    }

    /**
     * 重新布局
     */
    public void reLayoutActionLeft() {
        // The params are changed in place. When no left flag is true, width and height keep
        // whatever values they already had.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionLeft.getLayoutParams();
        if(isActionLeftMenu) {
            lp.width = LayoutConst.titlebar_menu_width;
            lp.height = LayoutConst.titlebar_menu_height;
        }
        if(isActionLeftBack) {
            lp.width = LayoutConst.titlebar_back_width;
            lp.height = LayoutConst.titlebar_back_height;
        }
        if(isActionLeftUser) {
            lp.width = LayoutConst.titlebar_user_width;
            lp.height = LayoutConst.titlebar_user_height;
        }
    }

    /**
     * 显示右边的文字，图片不显示
     */
    public void showActionRightText() {
        // Hides both right icons and shows the text. showActionRight brings back only the first
        // icon, so actionRightTwo stays GONE until a caller shows it through getActionRightTwo.
        if (actionRight != null) {
            actionRight.setVisibility(View.GONE);
        }
        if (actionRightTwo != null) {
            actionRightTwo.setVisibility(View.GONE);
        }
        if (action_right_text != null) {
            action_right_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示右边图标
     */
    public void showActionRight() {
        if (action_right_text != null) {
            action_right_text.setVisibility(View.GONE);
        }
        if (actionRight != null) {
            actionRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Explicit sizes bypass the flags. A later call to reLayoutActionLeft() or refreshLayout
     * overwrites them whenever a left flag is true.
     */
    public void reLayoutActionLeft(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionLeft.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }


    private void reLayoutActionRight() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionRight.getLayoutParams();
        // Checks run in the order setting, share, search, navigation, and each one overwrites the
        // previous. With several flags true, the last true one decides; for example, share plus
        // search gives DensityUtil.tranSize(43) for both width and height.
        if(isActionRightSetting) {
            lp.width = LayoutConst.titlebar_setting_width;
            lp.height = LayoutConst.titlebar_setting_height;
        }
        if (isActionRightShare) {
            lp.width = DensityUtil.tranSize(50);
            lp.height = DensityUtil.tranSize(50);
        }

        if (isActionRightSearch) {
            lp.width = DensityUtil.tranSize(43);
            lp.height = DensityUtil.tranSize(43);
        }

        if (isActionRightNavigation) {
            lp.width = DensityUtil.tranSize(50);
            lp.height = DensityUtil.tranSize(50);
        }
    }

    private void reLayoutActionRightTwo() {
        // Only the save flag sets a size here. Without it the second icon keeps its size from the
        // layout file or from an explicit overload.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionRightTwo.getLayoutParams();
        if(isActionRightTwoSave) {
            lp.width = DensityUtil.tranSize(50);
            lp.height = DensityUtil.tranSize(50);
        }
    }

    /**
     * As with the left overload, a later refreshLayout overwrites these values when one of the
     * right flags is true.
     */
    public void reLayoutActionRight(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionRight.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    /**
     * A later refreshLayout overwrites these values when isActionRightTwoSave is true.
     */
    public void reLayoutActionRightTwo(int width, int height) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionRightTwo.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    /**
     * Changes only the right margin; width and height are untouched, so this can be combined with
     * the size overloads.
     */
    public void reLayoutActionRightTwo(int rightMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionRightTwo.getLayoutParams();
        lp.rightMargin = rightMargin;
    }

    public void reLayoutActionRight(int rightMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) actionRight.getLayoutParams();
        lp.rightMargin = rightMargin;
    }


    public void setActionRightContainerPadding(int left, int top, int right, int bottom) {
        action_right_container.setPadding(left, top, right, bottom);
    }

    public void setActionRightTwoContainerPadding(int left, int top, int right, int bottom) {
        action_right_two_container.setPadding(left, top, right, bottom);
    }

    /**
     * The clicked view is matched by identity against the three containers, the only views in this
     * class that get this as their listener. With no callback set, the tap is ignored, so
     * setCallback can be called at any time.
     */
    @Override
    public void onClick(View v) {
        if (callback != null) {
            if (v == action_left_container) {
                callback.OnActionLeft();
            } else if (v == action_right_container) {
                callback.OnActionRight();
            } else if (v == action_right_two_container) {
                callback.OnActionRightTwo();
            }
        }
    }

    /**
     * GONE removes the container from layout, so siblings placed relative to it can shift; VISIBLE
     * brings it back.
     */
    public void hideOrShowActionRight(boolean isHide) {
        if (action_right_container != null) {
            if (isHide) {
                action_right_container.setVisibility(View.GONE);
            } else {
                action_right_container.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideOrShowActionRightTwo(boolean isHide) {
        if (action_right_two_container != null) {
            if (isHide) {
                action_right_two_container.setVisibility(View.GONE);
            } else {
                action_right_two_container.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A disabled view gets no clicks, so this turns off the second right action without removing
     * its listener.
     */
    public void setRightTwoActionEnabled(boolean enabled) {
        if (action_right_two_container != null) {
            action_right_two_container.setEnabled(enabled);
        }
    }

    /**
     * The constructor's setOnClickListener makes the container clickable; passing false here stops
     * clicks while the listener stays registered.
     */
    public void setRightTwoActionClickabled(boolean clickabled) {
        if (action_right_two_container != null) {
            action_right_two_container.setClickable(clickabled);
        }
    }

    public ImageView getActionRight() {
        return actionRight;
    }

    public ImageView getActionRightTwo() {
        return actionRightTwo;
    }

    public MyTextView getAction_right_text() {
        return action_right_text;
    }

    public void setRightActionEnabled(boolean enabled) {
        if (action_right_container != null) {
            action_right_container.setEnabled(enabled);
        }
    }

    public MyTextView getTitleView() {
        return titleView;
    }

    /**
     * Replaces only the reference. The inflated title view stays on screen, and later calls to
     * setTitle, setTitleImage and refreshLayout act on the view passed in.
     */
    public void setTitleView(MyTextView titleView) {
        this.titleView = titleView;
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching the layout to this puts its children under the bar, and every findViewById
        // below depends on ids from that layout.
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);

        container = findViewById(R.id.container);
        titleView = (MyTextView)findViewById(R.id.title_name);
        action_left_container = findViewById(R.id.action_left_container);
        actionLeft = (ImageView)findViewById(R.id.title_action_left);
        action_right_container = findViewById(R.id.action_right_container);
        actionRight = (ImageView)findViewById(R.id.title_action_right);
        title_image = (ImageView)findViewById(R.id.title_image);
        action_right_two_container = findViewById(R.id.action_right_two_container);
        actionRightTwo = (ImageView)findViewById(R.id.title_action_right_two);
        action_right_text = (MyTextView) findViewById(R.id.action_right_text);




        // Attributes are read by position in R.styleable.TitleBar, not by name: indexes 0 and 1
        // are texts, 2 to 5 are drawables, 6 to 8 are click switches that default to true, and 9
        // to 16 are size flags that default to false. Reordering the styleable shifts every index.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);

        String title = array.getString(0);
        if (title != null) {
            titleView.setText(title);
        }
        String action_right_text_string = array.getString(1);
        if (action_right_text_string != null) {
            action_right_text.setText(action_right_text_string);
        }

        Drawable leftDrawable = array.getDrawable(2);
        if (leftDrawable != null) {
            actionLeft.setImageDrawable(leftDrawable);
        }


        // Because the default is true, the container gets this listener unless the attribute is
        // set to false.
        boolean left_clickable = array.getBoolean(6, true);
        if (left_clickable == true) {
            action_left_container.setOnClickListener(this);
        }

        // Only the flags are stored here. The sizes they select are applied later, when
        // refreshLayout runs the reLayout methods.
        isActionRightSetting = array.getBoolean(14, false);
        isActionRightShare = array.getBoolean(15,false);
        isActionRightSearch = array.getBoolean(13,false);

        isActionLeftMenu = array.getBoolean(9, false);
        isActionLeftUser = array.getBoolean(11,false);
        isActionLeftBack = array.getBoolean(10,false);

        isActionRightTwoSave = array.getBoolean(16, false);
        isActionRightNavigation = array.getBoolean(12, false);


        Drawable rightDrawable = array.getDrawable(3);
        if (rightDrawable != null) {
            actionRight.setImageDrawable(rightDrawable);
        }


        boolean right_clickable = array.getBoolean(7, true);
        if (right_clickable == true) {
            action_right_container.setOnClickListener(this);
        }

        Drawable rightTwoDrawable = array.getDrawable(4);
        if (rightTwoDrawable != null) {
            actionRightTwo.setImageDrawable(rightTwoDrawable);
        }

        boolean right_two_clickable = array.getBoolean(8, true);
        if (right_two_clickable == true) {
            action_right_two_container.setOnClickListener(this);
        }

        Drawable titleImageDrawable = array.getDrawable(5);
        if (titleImageDrawable != null) {
            title_image.setImageDrawable(titleImageDrawable);
        }

        // After recycle the TypedArray goes back to the framework and must not be read again.
        array.recycle();
    }

}
