/*
 * Shows a five-page swipe guide in a ViewPager. Every page is inflated from guide_item and the
 * list is handed to GuidePagerAdapter. Only the last page gets its start button made visible and
 * gets resized by LayoutUtils. The page counter text is kept current on scroll-state changes, but
 * it is hidden in onCreate.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import phone.com.belvilio.adapter.GuidePagerAdapter;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * 导航页面
 */
public class GuideActivity extends Activity  implements ViewPager.OnPageChangeListener {
	private GuidePagerAdapter vpAdapter;
	private ViewPager vp;
	private List<View> views;
	private MyTextView index_text;
	private Handler handler = new Handler();
	Message ms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		index_text = (MyTextView) findViewById(R.id.index_text);
		// The counter stays GONE here, even though initViews and onPageScrollStateChanged keep
		// writing its text.
		index_text.setVisibility(View.GONE);
		// Runs before initViews, and the pager pages are inflated afterwards without a parent, so
		// this pass cannot reach them; the last page gets its own doResize call.
		LayoutUtils.doResize(GuideActivity.this, (ViewGroup) findViewById(R.id.container));
		initViews();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View what_new_view1 = inflater.inflate(R.layout.guide_item, null);
		View what_new_view2 = inflater.inflate(R.layout.guide_item, null);
		View what_new_view3 = inflater.inflate(R.layout.guide_item, null);
		View what_new_view4 = inflater.inflate(R.layout.guide_item, null);
		View what_new_view5 = inflater.inflate(R.layout.guide_item, null);

		// This local is captured by the Runnable below, so it must stay effectively final.
		Button iv_start_guide = (Button) what_new_view5.findViewById(R.id.iv_start_guide);
		// The post runs after onCreate returns, so the last page's start button becomes visible
		// on the next loop turn.
		handler.post(new Runnable() {
			@Override
			public void run() {
				iv_start_guide.setVisibility(View.VISIBLE);
			}
		});

		views = new ArrayList<View>();
		views.add(what_new_view1);
		views.add(what_new_view2);
		views.add(what_new_view3);
		views.add(what_new_view4);
		views.add(what_new_view5);

		// LayoutUtils.doResize is applied here only to the fifth page; pages one to four get no
		// such call.
		LayoutUtils.doResize(GuideActivity.this, (ViewGroup) what_new_view5);

		vpAdapter = new GuidePagerAdapter(views, this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		try {
			// The counter is one-based: index 0 of 5 pages reads 1/5. Any exception is swallowed,
			// so a failure leaves the previous text in place.
			index_text.setText((vp.getCurrentItem() + 1) + "/" + views.size());
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		try {
			index_text.setText((vp.getCurrentItem() + 1) + "/" + views.size());
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}
}
