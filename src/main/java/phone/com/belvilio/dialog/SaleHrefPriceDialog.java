/*
 * Centered dialog holding a two-page pager under two tab buttons. A tab click sets the page. The
 * page-change listener then restyles both tabs, so highlighting follows swipes as well as clicks.
 * The pager adapter is built in initUI from the values held by the dialog's fields.
 */
package phone.com.belvilio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quaberio.quaberio.R;

import phone.com.belvilio.adapter.SaleHrefPriceDialogPagerAdapter;
import phone.com.belvilio.bean.SaleHrefBean;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;
import phone.com.belvilio.view.MyViewPager;

public class SaleHrefPriceDialog extends Dialog implements View.OnClickListener {
	private Context ctx;
	private MyTextView sale_href_price_dialog_desc_btn;
	private MyTextView sale_href_price_dialog_history;
	private MyViewPager viewpager;
	private SaleHrefPriceDialogPagerAdapter adapter;
	/**
	 * Empty defaults until the constructor or show(itemid, ...) sets them.
	 */
	private String itemid = "";
	private SaleHrefBean saleHrefBean;
	private String price = "";
	private String type = "";

	private CommonCallback commonCallback;

	public SaleHrefPriceDialog(Context context, String itemid,
			SaleHrefBean saleHrefBean, String price, String type) {
		super(context, R.style.SaleHrefPriceDialog);
		ctx = context;
		this.itemid = itemid;
		this.saleHrefBean = saleHrefBean;
		this.price = price;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_href_price_dialog);
		setupWindows();
		initUI();
		setCanceledOnTouchOutside(true);
	}

	public void setupWindows() {
		Window win = getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setWindowAnimations(R.style.SaleHrefPriceDialogWindowAnim);
		lp.gravity = Gravity.CENTER;
		win.setAttributes(lp);
	}

	private void initUI() {
		sale_href_price_dialog_desc_btn = (MyTextView) findViewById(R.id.sale_href_price_dialog_desc_btn);
		sale_href_price_dialog_desc_btn.setOnClickListener(this);
		sale_href_price_dialog_history = (MyTextView) findViewById(R.id.sale_href_price_dialog_history);
		sale_href_price_dialog_history.setOnClickListener(this);
		viewpager = (MyViewPager) findViewById(R.id.viewpager);
		// The listener is registered before the adapter is set, so it sees every page change after
		// setup.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 0 gives the description tab its selected background and white text. Any
				// other position gives that styling to the history tab, and the other tab returns
				// to its selector with title color.
				if (position == 0) {
					sale_href_price_dialog_desc_btn
							.setBackgroundResource(R.drawable.sale_href_price_dialog_desc_btn_selected);
					sale_href_price_dialog_desc_btn.setTextColor(Color.WHITE);

					sale_href_price_dialog_history
							.setBackgroundResource(R.drawable.sale_href_price_dialog_history_btn_selector);
					sale_href_price_dialog_history.setTextColor(ctx
							.getResources().getColor(R.color.title_color));
				} else {
					sale_href_price_dialog_desc_btn
							.setBackgroundResource(R.drawable.sale_href_price_dialog_desc_btn_selector);
					sale_href_price_dialog_desc_btn.setTextColor(ctx
							.getResources().getColor(R.color.title_color));

					sale_href_price_dialog_history
							.setBackgroundResource(R.drawable.sale_href_price_dialog_history_btn_selected);
					sale_href_price_dialog_history.setTextColor(Color.WHITE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Dialog.onCreate runs during the first show(), after show(itemid, ...) has set itemid.
		// The adapter gets the values current at that moment, and later calls only change the
		// field.
		adapter = new SaleHrefPriceDialogPagerAdapter(ctx, itemid,
				saleHrefBean, price, type, viewpager);
		viewpager.setAdapter(adapter);
		LayoutUtils.doResize(ctx, (ViewGroup) findViewById(R.id.container));

	}

	@Override
	public void onClick(View v) {
		// Only the page is set here; the tab styles change through onPageSelected.
		if (v == sale_href_price_dialog_desc_btn) {
			viewpager.setCurrentItem(0);
		} else if (v == sale_href_price_dialog_history) {
			viewpager.setCurrentItem(1);
		}
	}

	/**
	 * Stores the item id and callback before showing, so the first creation sees the new item id.
	 */
	public void show(String itemid, CommonCallback commonCallback) {
		this.itemid = itemid;
		this.commonCallback = commonCallback;
		super.show();
	}

	public interface CommonCallback {

	}

}
