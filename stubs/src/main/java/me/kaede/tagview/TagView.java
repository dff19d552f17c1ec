// Stand-in for the TagView of the me.kaede.tagview library, written from its callers (MySaleSearchAct): a view that shows one
// TextView per added Tag, in the Tag's colours and sizes, wrapping onto new lines, and reports which tag was clicked.
package me.kaede.tagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TagView extends ViewGroup {

	// 标签之间的间距和标签内边距，dp
	private static final float TAG_SPACING_DP = 8f;
	private static final float TAG_PADDING_H_DP = 12f;
	private static final float TAG_PADDING_V_DP = 5f;

	private OnTagClickListener onTagClickListener;

	public TagView(Context context) {
		super(context);
	}

	/**
	 * attrs is handed only to ViewGroup and no tag attributes are read from it, so spacing,
	 * padding and colours set in a layout XML have no effect in this stub, whereas the library's
	 * TagView reads its own XML attributes; here only the fields of each added Tag and the fixed
	 * dp values above are used.
	 */
	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTag(final Tag tag) {
		TextView tagText = new TextView(getContext());
		tagText.setText(tag.text);
		tagText.setTextColor(tag.tagTextColor);
		tagText.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.tagTextSize);
		tagText.setGravity(Gravity.CENTER);
		tagText.setSingleLine(true);
		tagText.setPadding(dp(TAG_PADDING_H_DP), dp(TAG_PADDING_V_DP), dp(TAG_PADDING_H_DP), dp(TAG_PADDING_V_DP));

		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, shape(tag, tag.layoutColorPress));
		background.addState(new int[] {}, shape(tag, tag.layoutColor));
		tagText.setBackgroundDrawable(background);

		tagText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onTagClickListener != null) {
					onTagClickListener.onTagClick(tag, indexOfChild(v));
				}
			}
		});
		addView(tagText);
	}

	public void removeAllTags() {
		removeAllViews();
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		this.onTagClickListener = listener;
	}

	private GradientDrawable shape(Tag tag, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(tag.radius));
		if (tag.layoutBorderSize > 0) {
			drawable.setStroke(Math.max(1, dp(tag.layoutBorderSize)), tag.layoutBorderColor);
		}
		return drawable;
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
