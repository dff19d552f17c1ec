/*
 * Lists the comments that a comment refers to, numbering each by its position in the given list.
 * With five or more, it starts with a four-row short list: the first two comments, a null
 * placeholder drawn as a "show more" row, and the last comment. showCompleteList switches to the
 * full list. getList chooses which list backs the count, the items and the row views.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.util.TextUtil;

public class SaleRefCommentAdapter extends BaseListAdapter<Comment> {

	/**
	 * Built only when the data reaches the threshold; otherwise it stays null and mShowShortList
	 * stays false.
	 */
	private List<Comment> mShortList = null;
	private static final int SHORT_LIST_THRESHOLD = 5;
	private boolean mShowShortList = false;

	public SaleRefCommentAdapter(Context context, List<Comment> data) {
		super(context, data);
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				// Sets the floor on the given Comment objects themselves, numbered from 0; it is
				// shown plus one.
				data.get(i).setFloor(i);
			}
			// For example, 7 comments give [c0, c1, null, c6], shown as floors 1 and 2, a "show
			// more" row, then floor 7.
			if (data.size() >= SHORT_LIST_THRESHOLD) {
				mShowShortList = true;
				mShortList = new ArrayList<Comment>();
				mShortList.add(data.get(0));
				mShortList.add(data.get(1));
				mShortList.add(null);
				mShortList.add(data.get(data.size() - 1));
			}
		}

	}

	@Override
	public long getItemId(int position) {
		Comment bean = (Comment) getItem(position);
		// The placeholder and any out-of-range position report id -1.
		return bean != null ? bean.getId() : -1;
	}

	@Override
	public int getCount() {
		// In short mode this is 4, whatever the full size.
		return getList() != null ? getList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null both out of range and for the placeholder, which SaleCommentAdapter's click
		// handler treats as a request to expand.
		return (getList() != null && position >= 0 && position < getList().size()) ? getList().get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_sale_ref_comment_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
			holder.detailTv = (TextView) view.findViewById(R.id.detailTv);
			holder.floorTv = (TextView) view.findViewById(R.id.floorTv);
			holder.showMoreTv = (TextView) view.findViewById(R.id.showMoreTv);
			holder.commentBox = view.findViewById(R.id.commentBox);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// Both visibilities are set on every bind because a recycled row may have shown the other
		// kind of row before.
		Comment bean = getList().get(position);
		if (bean != null) {
			holder.commentBox.setVisibility(View.VISIBLE);
			holder.showMoreTv.setVisibility(View.GONE);
			holder.nicknameTv.setText(TextUtil.truncate2(bean.getNick_name(), 10, "..."));
			holder.detailTv.setText(TextUtil.truncate2(bean.getDetail(), 40, "..."));
			holder.floorTv.setText(String.valueOf(bean.getFloor() + 1));
		} else {
			holder.commentBox.setVisibility(View.GONE);
			holder.showMoreTv.setVisibility(View.VISIBLE);
		}
		return view;
	}

	public List<Comment> getList() {
		return mShowShortList ? mShortList : mList;
	}

	/**
	 * Switches one way only; nothing here turns short mode back on.
	 */
	public void showCompleteList() {
		mShowShortList = false;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView nicknameTv;
		TextView detailTv;
		TextView floorTv;
		TextView showMoreTv;
		View commentBox;
	}
}
