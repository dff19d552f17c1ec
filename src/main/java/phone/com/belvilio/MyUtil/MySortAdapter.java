package phone.com.belvilio.MyUtil;

import android.content.Context;
import android.widget.SectionIndexer;

import java.util.List;

/**
 * A to Z list adapter over SortModel rows already sorted by PinyinComparator. A section is the
 * first character of a row's sort letters ('A' to 'Z' or '#'), so SideBar can jump to the first
 * row of a letter. The row itself is filled by the subclass's convert().
 */
public abstract class MySortAdapter extends CommonAdapter<SortModel> implements
		SectionIndexer {

	public MySortAdapter(Context context, List<SortModel> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	/**
	 * Replaces the shown list (e.g. by a filtered one) and redraws.
	 */
	public void updateListView(List<SortModel> list) {
		this.mDatas = list;
		notifyDataSetChanged();
	}

	/**
	 * The section of a row: the char of its first sort letter, e.g. 'B'.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return mDatas.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first row whose sort letter is this section, or -1 when no row has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mDatas.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
