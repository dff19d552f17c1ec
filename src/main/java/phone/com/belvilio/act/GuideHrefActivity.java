/*
 * Runs the same kind of pager guide as GuideActivity, but with two pages built from
 * guide_href_item, and it keeps the incoming intent's extras until the guide ends. The
 * PriceRemindBean and data_url extras are read in onCreate. The other two are read from getIntent
 * only when the adapter calls gotoNextAct. This activity never hides the page counter.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import phone.com.belvilio.adapter.GuideHrefPagerAdapter;
import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

/**
 * A two-page guide that ends by opening SaleHrefAct. It forwards the PriceRemindBean, data_url,
 * category_type and link_url extras it received.
 */
public class GuideHrefActivity extends Activity  implements ViewPager.OnPageChangeListener {
	private GuideHrefPagerAdapter vpAdapter;
	private ViewPager vp;
	private List<View> views;
	private MyTextView index_text;
	private Handler handler = new Handler();
	/**
	 * Null when the caller sent no bean; gotoNextAct then leaves that extra out.
	 */
	private PriceRemindBean mPriceRemindBean;
	Message ms;
	/**
	 * Overwritten in onCreate by the data_url extra, which may be null. TextUtils.isEmpty treats
	 * null and empty alike.
	 */
	private String url="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		mPriceRemindBean = (PriceRemindBean) getIntent().getSerializableExtra(PriceRemindBean.class.getName());
		url= getIntent().getStringExtra("data_url");
		index_text = (MyTextView) findViewById(R.id.index_text);
		LayoutUtils.doResize(GuideHrefActivity.this, (ViewGroup) findViewById(R.id.container));
		initViews();
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View what_new_view1 = inflater.inflate(R.layout.guide_href_item, null);
		View what_new_view2 = inflater.inflate(R.layout.guide_href_item, null);

		// As in GuideActivity, only the last page's start button is made visible, on the loop turn
		// after onCreate.
		Button iv_start_guide = (Button) what_new_view2.findViewById(R.id.iv_start_guide);
		handler.post(new Runnable() {
			@Override
			public void run() {
				iv_start_guide.setVisibility(View.VISIBLE);
			}
		});

		views = new ArrayList<View>();
		views.add(what_new_view1);
		views.add(what_new_view2);

		LayoutUtils.doResize(GuideHrefActivity.this, (ViewGroup) what_new_view2);

		// The adapter drives the exit: gotoNextAct is the only path in this class that leaves for
		// SaleHrefAct.
		vpAdapter = new GuideHrefPagerAdapter(views, this,new GuideHrefPagerAdapter.Callback() {
			@Override
			public void gotoNextAct() {
				Intent intent=new Intent(GuideHrefActivity.this, SaleHrefAct.class);
				if(null!=mPriceRemindBean)
					intent.putExtra(PriceRemindBean.class.getName(), mPriceRemindBean);
				// data_url is forwarded only when non-empty, so SaleHrefAct then finds no key at
				// all rather than an empty value.
				if(!TextUtils.isEmpty(url))
					intent.putExtra("data_url", url);
				// SaleDetailAct's category and link reach SaleHrefAct through the guide as well
				intent.putExtra(CodeConst.category_type, getIntent().getStringExtra(CodeConst.category_type));
				// Both extras are copied even when the incoming intent lacks them; putExtra then
				// stores null under the key.
				intent.putExtra(SaleHrefAct.LINK_URL, getIntent().getStringExtra(SaleHrefAct.LINK_URL));
				startActivity(intent);
				// The stand animation is used for both enter and exit. Finishing right after
				// startActivity keeps this guide off the back stack.
				overridePendingTransition(R.anim.stand, R.anim.stand);
				GuideHrefActivity.this.finish();
			}
		});
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);

		try {
			// On the first page this shows 1/2: the current index plus one, over the page count.
			index_text.setText((vp.getCurrentItem() + 1) + "/" + views.size());
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		try {
			// Refreshed whenever a drag or settle changes the scroll state; onPageSelected does
			// nothing.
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
