/*
 * Manages a "load more" footer inflated from list_item_more. setListView attaches it to a
 * ListView, and show and hide switch its progress bar and text between VISIBLE and GONE while
 * recording the state for isShowing.
 */
package phone.com.belvilio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaberio.quaberio.R;

public class EndlessSupport {
	
	private View mFooterView;
	private ProgressBar mProgressBar;
	private TextView mMoreContent;
	private boolean mIsShowing = false;

	public EndlessSupport(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout's own layout_ attributes on its root element are not
		// applied.
		mFooterView = inflater.inflate(R.layout.list_item_more, null);
		mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.more_progressbar);
		mMoreContent = (TextView) mFooterView.findViewById(R.id.more_content);
	}

	public void setListView(ListView listView) {
		// The footer is added as not selectable and stays attached; hide() only makes its children
		// GONE, so the footer row itself remains in the list.
		listView.addFooterView(mFooterView, null, false);
		listView.setFooterDividersEnabled(false);
	}

	public void show() {
		setFooterVisibility(true);
	}

	public void hide() {
		setFooterVisibility(false);
	}

	public void setFooterVisibility(boolean visibility) {
		mIsShowing = visibility;
		mProgressBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
		mMoreContent.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public boolean isShowing() {
		return mIsShowing;
	}

}
