// Stand-in for the TagCloudView of the me.next.tagview library, written from its callers (ClassifyChooseAct): a view that shows
// one TextView per given tag, wrapping onto new lines, and reports the position of the clicked tag.
package me.next.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TagCloudView extends ViewGroup {

	/**
	 * 标签点击回调
	 */
	public interface OnTagClickListener {
		/**
		 * @param position 被点击的标签在setTags所给列表中的位置
		 */
		void onTagClick(int position);
	}

	// 标签之间的间距、标签内边距和圆角，dp；文字大小，sp
	private static final float TAG_SPACING_DP = 8f;
	private static final float TAG_PADDING_H_DP = 10f;
	private static final float TAG_PADDING_V_DP = 4f;
	private static final float TAG_RADIUS_DP = 4f;
	private static final float TAG_TEXT_SIZE_SP = 13f;
	private static final int TAG_TEXT_COLOR = Color.parseColor("#666666");
	private static final int TAG_BORDER_COLOR = Color.parseColor("#DDDDDD");

	private OnTagClickListener onTagClickListener;

	public TagCloudView(Context context) {
		super(context);
	}

	/**
	 * attrs is handed only to ViewGroup and none of the library's tcv attributes are read, so text
	 * colour, size, background and single-line settings given in a layout XML are ignored in this
	 * stub, unlike the library's TagCloudView, which applies them; every tag gets the fixed look
	 * set up in setTags.
	 */
	public TagCloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 用给定的文字替换当前所有标签
	 */
	public void setTags(List<String> tags) {
		removeAllViews();
		if (tags == null) {
			return;
		}
		for (int i = 0; i < tags.size(); i++) {
			final int position = i;
			TextView tagText = new TextView(getContext());
			tagText.setText(tags.get(i));
			tagText.setTextColor(TAG_TEXT_COLOR);
			tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAG_TEXT_SIZE_SP);
			tagText.setGravity(Gravity.CENTER);
			tagText.setSingleLine(true);
			tagText.setPadding(dp(TAG_PADDING_H_DP), dp(TAG_PADDING_V_DP), dp(TAG_PADDING_H_DP), dp(TAG_PADDING_V_DP));

			GradientDrawable background = new GradientDrawable();
			background.setColor(Color.WHITE);
			background.setCornerRadius(dp(TAG_RADIUS_DP));
			background.setStroke(Math.max(1, dp(1f)), TAG_BORDER_COLOR);
			tagText.setBackgroundDrawable(background);

			tagText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onTagClickListener != null) {
						onTagClickListener.onTagClick(position);
					}
				}
			});
			addView(tagText);
		}
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	/**
	 * 从左到右排列标签，一行放不下时换行
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int spacing = dp(TAG_SPACING_DP);
		int maxLineWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lineWidth > 0 && lineWidth + spacing + w > maxLineWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight + spacing;
				lineWidth = w;
				lineHeight = h;
			} else {
				lineWidth += (lineWidth > 0 ? spacing : 0) + w;
				lineHeight = Math.max(lineHeight, h);
			}
		}
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;
		setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int spacing = dp(TAG_SPACING_DP);
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
