// Stand-in for the Tag of the me.kaede.tagview library, written from its callers (MySaleSearchAct).
package me.kaede.tagview;

import android.graphics.Color;

/**
 * TagView中的一个标签：文字和它的颜色、大小。尺寸以dp为单位，文字大小以sp为单位
 */
public class Tag {

	public String text;
	public int tagTextColor = Color.BLACK;
	public float tagTextSize = 14f;
	public int layoutColor = Color.WHITE;
	public int layoutColorPress = Color.LTGRAY;
	public int layoutBorderColor = Color.LTGRAY;
	public float layoutBorderSize = 0f;
	public float radius = 0f;

	public Tag(String text) {
		this.text = text;
	}
}
