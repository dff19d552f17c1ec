/*
 * Shows the details of one ExpressBean handed over through the intent: its title, logo, URL,
 * description, quick-add tip, supported regions, phone number, email and qq. onCreate sets the
 * layout and then setupView looks up and sizes every widget through DensityUtil.tranSize. Only
 * after that does loadData fill the widgets from the bean, so that order must hold. A tap on the
 * URL opens InnerHrefAct, a tap on the phone number goes to CommonUtils.call, and the title bar's
 * left action closes the screen.
 */
package phone.com.belvilio.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.merge.TitleBar;
import phone.com.belvilio.util.CommonUtils;
import phone.com.belvilio.view.MyTextView;

public class ExpressDetailAct extends CommonAct implements View.OnClickListener {
	/**
	 * Extra key under which the caller must put a Serializable ExpressBean. loadData reads it back
	 * with no fallback.
	 */
	public static final String DATA="data";
	private TitleBar titleBar;
	private RelativeLayout top_container;
	private ImageView logo;
	/**
	 * Created in onCreate before loadData uses it to fetch the logo.
	 */
	private MyAsyncImageLoader myAsyncImageLoader;
	
	private MyTextView url;
	private MyTextView quickAddTip;
	private MyTextView introduce_tip;
	private MyTextView introduce;
	private MyTextView summary_tip;
	private LinearLayout support_line_container;
	private MyTextView support_line_tip;
	private MyTextView support_line;
	private LinearLayout phonenumber_container;
	private MyTextView phonenumber_tip;
	private MyTextView phonenumber;
	private LinearLayout email_container;
	private MyTextView email_tip;
	private MyTextView email;
	private LinearLayout qq_container;
	private MyTextView qq_tip;
	private MyTextView qq;
	/**
	 * Set once in loadData from the intent and not changed after that.
	 */
	private ExpressBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_detail_act);
		myAsyncImageLoader = new MyAsyncImageLoader();
		setupView();
		// Must come after setupView, because loadData writes into the widget fields that setupView
		// assigns.
		loadData();
	}
	private void loadData(){
		// If the DATA extra is absent, the cast yields null and the next line throws, so every
		// caller has to supply it.
		bean=(ExpressBean) getIntent().getSerializableExtra(DATA);
		titleBar.setTitle(bean.name);
		// The logo is set on two paths: from the bitmap that loadBitmap returns directly, and from
		// the callback when the image is delivered later. Both paths skip null and recycled
		// bitmaps, so setImageBitmap is only called with a usable one.
		Bitmap bitmap=myAsyncImageLoader.loadBitmap(bean.logourl, new MyAsyncImageLoader.MyImageCallback() {
			
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if(null!=bitmap&&!bitmap.isRecycled())
					logo.setImageBitmap(bitmap);
			}
		});
		if(null!=bitmap&&!bitmap.isRecycled())
			logo.setImageBitmap(bitmap);
		
		url.setText(bean.url);
		// A null or empty description falls back to the no_introduce string resource.
		if(null!=bean.desc&&!"".equals(bean.desc))
			introduce.setText(bean.desc);
		else
			introduce.setText(getResources().getString(R.string.no_introduce));
		
		// Only the exact string "1" shows the quick-add tip. Null or any other value hides it with
		// GONE, which also frees its space.
		if("1".equals(bean.quickadd))
			quickAddTip.setVisibility(View.VISIBLE);
		else
			quickAddTip.setVisibility(View.GONE);
		// Each region flag that equals the lowercase string "true" appends its label and two
		// spaces, in the fixed order Japan, Europe, America, Australia. For example, with jp and
		// au set the text is the Japan label followed by the Australia label. With no flags set,
		// the text stays empty.
		String country="";
		if("true".equals(bean.jp))
			country+="日本  ";
		if("true".equals(bean.eu))
			country+="欧洲  ";
		if("true".equals(bean.am))
			country+="美国  ";
		if("true".equals(bean.au))
			country+="澳洲  ";
		support_line.setText(country);
		
		email.setText(bean.email);
		qq.setText(bean.qq);
		// Concatenating with an empty string turns the phone number into text, whatever its
		// declared type.
		phonenumber.setText(""+bean.phonenumber);
	}
	/**
	 * Looks up each widget and rescales it: heights, widths, margins, paddings and text sizes are
	 * design values passed through DensityUtil.tranSize. The layout params are changed in place
	 * before the first layout pass, so no setLayoutParams call follows. Each cast assumes the
	 * view's parent type in express_detail_act and throws ClassCastException if that type is
	 * different.
	 */
	private void setupView() {
		titleBar = (TitleBar) findViewById(R.id.title);
		titleBar.refreshLayout();
		// Only the left action does anything; the two right actions are left empty.
		titleBar.setCallback(new TitleBar.Callback() {
			@Override
			public void OnActionRightTwo() {
			}
			@Override
			public void OnActionRight() {
			}
			
			@Override
			public void OnActionLeft() {
				ExpressDetailAct.this.finish();
				// Plays the back transition, the reverse of the push_right_in/push_left_out pair
				// used when onClick opens InnerHrefAct.
				ExpressDetailAct.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		});
		top_container = (RelativeLayout) findViewById(R.id.top_container);
		LinearLayout.LayoutParams top_container_lp = (LinearLayout.LayoutParams) top_container.getLayoutParams();
		top_container_lp.height = DensityUtil.tranSize(275);

		logo = (ImageView) findViewById(R.id.logo);
		RelativeLayout.LayoutParams logo_lp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		logo_lp.width = DensityUtil.tranSize(120);
		logo_lp.height = DensityUtil.tranSize(120);
		logo_lp.topMargin = DensityUtil.tranSize(45);
		logo_lp.bottomMargin = DensityUtil.tranSize(20);
		
		url=(MyTextView) findViewById(R.id.url);
		// url and phonenumber are the only views that get this activity as their click listener,
		// matching the two branches of onClick.
		url.setOnClickListener(this);
		url.setTextSize(DensityUtil.tranSize(28));
		
		quickAddTip = (MyTextView) findViewById(R.id.quickAddTip);
		quickAddTip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams quickAddTip_lp = (LinearLayout.LayoutParams) quickAddTip.getLayoutParams();
		quickAddTip_lp.height = DensityUtil.tranSize(80);
		
		introduce_tip = (MyTextView) findViewById(R.id.introduce_tip);
		introduce_tip.setTextSize(DensityUtil.tranSize(24));
		LinearLayout.LayoutParams introduce_tip_lp = (LinearLayout.LayoutParams) introduce_tip.getLayoutParams();
		introduce_tip_lp.height = DensityUtil.tranSize(50);
		introduce_tip.setPadding(DensityUtil.tranSize(30), 0, DensityUtil.tranSize(30), 0);
		
		introduce = (MyTextView) findViewById(R.id.introduce);
		introduce.setTextSize(DensityUtil.tranSize(30));
		introduce.setPadding(DensityUtil.tranSize(30), DensityUtil.tranSize(36), DensityUtil.tranSize(30), DensityUtil.tranSize(36));
		
		summary_tip = (MyTextView) findViewById(R.id.summary_tip);
		summary_tip.setTextSize(DensityUtil.tranSize(24));
		LinearLayout.LayoutParams summary_tip_lp = (LinearLayout.LayoutParams) summary_tip.getLayoutParams();
		summary_tip_lp.height = DensityUtil.tranSize(50);
		summary_tip.setPadding(DensityUtil.tranSize(30), 0, DensityUtil.tranSize(30), 0);
		
		// The four info rows follow one pattern: an 88-unit row height, and a label with a 30-unit
		// left margin and a 185-unit width, so the values line up in a single column.
		support_line_container = (LinearLayout) findViewById(R.id.support_line_container);
		LinearLayout.LayoutParams support_line_container_lp = (LinearLayout.LayoutParams) support_line_container.getLayoutParams();
		support_line_container_lp.height = DensityUtil.tranSize(88);
		
		support_line_tip  = (MyTextView) findViewById(R.id.support_line_tip);
		support_line_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams support_line_tip_lp = (LinearLayout.LayoutParams) support_line_tip.getLayoutParams();
		support_line_tip_lp.leftMargin = DensityUtil.tranSize(30);
		support_line_tip_lp.width = DensityUtil.tranSize(185);
		
		support_line = (MyTextView) findViewById(R.id.support_line);
		support_line.setTextSize(DensityUtil.tranSize(30));
		
		phonenumber_container = (LinearLayout) findViewById(R.id.phonenumber_container);
		LinearLayout.LayoutParams phonenumber_container_lp = (LinearLayout.LayoutParams) phonenumber_container.getLayoutParams();
		phonenumber_container_lp.height = DensityUtil.tranSize(88);
		
		phonenumber_tip = (MyTextView) findViewById(R.id.phonenumber_tip);
		phonenumber_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams phonenumber_tip_lp = (LinearLayout.LayoutParams) phonenumber_tip.getLayoutParams();
		phonenumber_tip_lp.leftMargin = DensityUtil.tranSize(30);
		phonenumber_tip_lp.width = DensityUtil.tranSize(185);
		
		phonenumber = (MyTextView) findViewById(R.id.phonenumber);
		phonenumber.setTextSize(DensityUtil.tranSize(30));
		phonenumber.setOnClickListener(this);
		
		email_container = (LinearLayout) findViewById(R.id.email_container);
		LinearLayout.LayoutParams email_container_lp = (LinearLayout.LayoutParams) email_container.getLayoutParams();
		email_container_lp.height = DensityUtil.tranSize(88);
		
		email_tip = (MyTextView) findViewById(R.id.email_tip);
		email_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams email_tip_lp = (LinearLayout.LayoutParams) email_tip.getLayoutParams();
		email_tip_lp.leftMargin = DensityUtil.tranSize(30);
		email_tip_lp.width = DensityUtil.tranSize(185);
		
		email = (MyTextView) findViewById(R.id.email);
		email.setTextSize(DensityUtil.tranSize(30));
		
		qq_container = (LinearLayout) findViewById(R.id.qq_container);
		LinearLayout.LayoutParams qq_container_lp = (LinearLayout.LayoutParams) qq_container.getLayoutParams();
		qq_container_lp.height = DensityUtil.tranSize(88);
		
		qq_tip = (MyTextView) findViewById(R.id.qq_tip);
		qq_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams qq_tip_lp = (LinearLayout.LayoutParams) qq_tip.getLayoutParams();
		qq_tip_lp.leftMargin = DensityUtil.tranSize(30);
		qq_tip_lp.width = DensityUtil.tranSize(185);
		
		qq = (MyTextView) findViewById(R.id.qq);
		qq.setTextSize(DensityUtil.tranSize(30));
	}
	@Override
	public void onClick(View v) {
		// Both branches read the value back from the displayed text rather than from bean, and ""+
		// turns the CharSequence returned by getText into a String.
		if(v==url){
			Intent intent=new Intent(ExpressDetailAct.this,InnerHrefAct.class);
			intent.putExtra(InnerHrefAct.Intent_Key_url, ""+url.getText());
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}else if(v==phonenumber){
			CommonUtils.call(ExpressDetailAct.this, ""+phonenumber.getText());
		}
		
	}
}
