/*
 * Pager adapter over ready-made guide page views whose start button hands the next step to a
 * Callback. The constructor wires every page's iv_start_guide once, up front. The pager then adds
 * and removes those same view objects as pages come and go, with each view serving as its own page
 * key.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

import java.util.List;

/**
 * 跳转前导航页的适配器：页面上的开始按钮（iv_start_guide）交给 Callback 决定下一个界面。
 */
public class GuideHrefPagerAdapter extends PagerAdapter {

	/**
	 * Implemented by the hosting screen to open whatever follows the guide.
	 */
	public interface Callback {
		public void gotoNextAct();
	}

	private List<View> views;
	private Activity activity;
	private Callback callback;

	public GuideHrefPagerAdapter(List<View> views, Activity activity, Callback callback) {
		this.views = views;
		this.activity = activity;
		this.callback = callback;
		// A null list gives a pager with no pages; pages without the button are skipped.
		if (views != null) {
			for (View view : views) {
				View iv_start_guide = view.findViewById(R.id.iv_start_guide);
				if (iv_start_guide != null) {
					iv_start_guide.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A null callback leaves the button doing nothing.
							if (GuideHrefPagerAdapter.this.callback != null) {
								GuideHrefPagerAdapter.this.callback.gotoNextAct();
							}
						}
					});
				}
			}
		}
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view itself as the key, so identity comparison is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The same view object is added again each time, so destroyItem must have removed it
		// first; adding a view that still has a parent throws.
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
