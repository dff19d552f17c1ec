package phone.com.belvilio.MyUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.quaberio.quaberio.R;

import java.util.List;

/**
 * A to Z list adapter over SortModel rows already sorted by PinyinComparator, laid out like the
 * express list (express_choose_item): the first row of each letter shows the letter above it,
 * then the logo and the name.
 */
public class SortAdapter extends BaseAdapter implements SectionIndexer {

	private Context mContext;
	private List<SortModel> list;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * Replaces the shown list (e.g. by a filtered one) and redraws.
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
				R.layout.express_choose_item, position);
		SortModel model = list.get(position);
		// 该字母的第一行显示字母分组
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.getView(R.id.indexContainer).setVisibility(View.VISIBLE);
			holder.setText(R.id.index, model.getSortLetters());
		} else {
			holder.getView(R.id.indexContainer).setVisibility(View.GONE);
		}
		holder.setText(R.id.name, model.getName());
		holder.setImageByVolley(R.id.logo, model.getLogo());
		return holder.getConvertView();
	}

	/**
	 * The section of a row: the char of its first sort letter, e.g. 'B'.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * The first row whose sort letter is this section, or -1 when no row has it.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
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
