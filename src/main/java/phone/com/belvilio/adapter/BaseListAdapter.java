/*
 * Base adapter for lists whose rows live in mList. Both constructors share one path. refresh
 * replaces or extends the rows and then tells the list to redraw. The count and item lookups read
 * mList with range checks.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：数据放在 mList 中，子类只需实现 getView。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;

	public BaseListAdapter(Context context) {
		this(context, null);
	}

	/**
	 * A non-null list is kept as the backing list itself, so refresh changes the caller's list
	 * too.
	 */
	public BaseListAdapter(Context context, List<T> list) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// 传入 null 时使用空列表，refresh 可以直接往里追加
		this.mList = list != null ? list : new ArrayList<T>();
	}

	/**
	 * 刷新数据：append 为 false 时先清空，再追加 list
	 */
	public void refresh(List<T> list, boolean append) {
		// With append false the old rows go first, so the call replaces the content; 3 rows then
		// refresh(two, true) gives 5.
		if (!append) {
			mList.clear();
		}
		// A null list only clears (append false) or keeps the rows; notifyDataSetChanged runs
		// either way.
		if (list != null) {
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions such as -1 or size give null instead of throwing.
		return (mList != null && position >= 0 && position < mList.size()) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are inserted or removed.
		return position;
	}
}
