/*
 * A LinearLayout that creates a child view for every adapter item at once, with no recycling.
 * setAdapter moves the data observer to the new adapter and rebuilds, and each later onChanged
 * from the adapter rebuilds all children through initViews. A click on a child is forwarded to the
 * OnItemClickListener with that child's index.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class FixedListView extends LinearLayout {
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	public int bottomMargin = 2;

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		onItemClickListener = l;
	}

	public FixedListView(Context context) {
		super(context);
	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean registered = false;

	public void setAdapter(BaseAdapter adapter) {
		// The old adapter is unregistered first so its changes stop rebuilding this view. The
		// registered flag prevents a second unregister, and any failure there is caught and
		// printed.
		if (this.adapter != null && registered) {
			try {
				this.adapter.unregisterDataSetObserver(mDataSetObserver);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			registered = false;
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(mDataSetObserver);
			registered = true;
		}
		initViews();
	}

	private DataSetObserver mDataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			super.onChanged();
			initViews();
		}

	};

	private void initViews() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			System.out.println("addView: " + i);
			// convertView is always null, so every rebuild creates new views.
			View view = this.adapter.getView(i, null, this);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			// bottomMargin applies only to views without LayoutParams; a view that already has
			// LinearLayout.LayoutParams keeps its own margins, and other LayoutParams types make
			// the cast above throw.
			if(lp==null){
				lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = bottomMargin;
			}
			final int index = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The adapter field is read at click time, and the id falls back to -1 if
						// it is null. The parent and view arguments are passed as null.
						long id = adapter != null ? adapter.getItemId(index) : -1;
						onItemClickListener.onItemClick(null, null, index, id);
					}
				}
			});
			this.addView(view, lp);
		}
	}
}
