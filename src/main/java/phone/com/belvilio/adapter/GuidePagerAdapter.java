/*
 * Pager adapter over ready-made guide pages whose start button leaves the guide for MainActivity.
 * The constructor binds the click on each page's iv_start_guide once. goHome then starts
 * MainActivity with the zoom transition and finishes the guide activity. Page views are added and
 * removed as the pager scrolls, each view standing as its own key.
 */
package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.act.MainActivity;

/**
 * 导航页适配器：每页是一个现成的 View，页面上的开始按钮（iv_start_guide）进入主界面并关闭导航页。
 */
public class GuidePagerAdapter extends PagerAdapter {
	private List<View> views;
	private Activity activity;

	public GuidePagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
		// With a null list there are no pages and no bindings.
		if (views != null) {
			// 按钮是否显示由导航页决定，这里只给每页的开始按钮绑定点击
			for (View view : views) {
				View iv_start_guide = view.findViewById(R.id.iv_start_guide);
				if (iv_start_guide != null) {
					iv_start_guide.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							goHome();
						}
					});
				}
			}
		}
	}

	/**
	 * 进入主界面，导航页结束
	 */
	private void goHome() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		// overridePendingTransition has to follow startActivity to apply to this switch.
		activity.overridePendingTransition(R.anim.zooin, R.anim.zoomout);
		// Finishing takes the guide off the back stack, so Back from the main screen does not
		// return here.
		activity.finish();
	}

	@Override
	public int getCount() {
		return views != null ? views.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are reused, never inflated here; removal in destroyItem is what lets the same view
		// be added again.
		View view = views.get(position);
		container.addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
