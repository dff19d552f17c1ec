// Stand-in for the OnTagClickListener of the me.kaede.tagview library, written from its callers (MySaleSearchAct).
package me.kaede.tagview;

public interface OnTagClickListener {

	/**
	 * @param position 标签在TagView中的位置，从0开始
	 */
	void onTagClick(Tag tag, int position);
}
