/*
 * Shows one product described by a PriceRemindBean passed in the starting intent, and lets the
 * user set a target price, a type flag and a notify switch before saving. onCreate binds every
 * view and listener first and calls loadData last, because loadData writes into those views and
 * may call onClick. The type buttons set isPriceTypeOnlySelf, and the commit branch of onClick
 * turns it into the bean's type. Commit validates the price, writes the bean to the local database
 * under MMUtils.writeLock, starts an upload, broadcasts a refresh action and finishes with
 * RESULT_OK.
 */
package phone.com.belvilio.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.quaberio.quaberio.R;

import phone.com.belvilio.bean.PriceRemindBean;
import phone.com.belvilio.bean.PriceRemindOpResultBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PriceRemindDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;

/**
 * 消息界面的“添加折扣”页面
 */
public class MsgAddDiscountAct extends CommonAct implements View.OnClickListener {
	/**
	 * activity的requestcode
	 */
	public static final int REQUEST_CODE = 1820;
	/**
	 * 标题
	 */
	private MyTextView title_text;
	/**
	 * 返回
	 */
	private View back_view;
	/**
	 * 提交
	 */
	private MyTextView commit;
	/**
	 * 商品图标
	 */
	private ImageView list_item_img;
	/**
	 * 商品图片圆环状转动对话框
	 */
	private ProgressBar list_item_img_progressbar;
	/**
	 * 哪家网站
	 */
	private MyTextView list_item_tag;
	/**
	 * 商品标题
	 */
	private MyTextView list_item_title;
	/**
	 * 商品价格
	 */
	private MyTextView list_item_content;
	/**
	 * 价格单位
	 */
	private MyTextView price_currency;
	/**
	 * 价格输入框
	 */
	private MyEditText price_num;
	/**
	 * 价格类型：自己与别人
	 */
	private MyTextView price_type_self_and_other;
	/**
	 * 价格类型：只要自己
	 */
	private MyTextView price_type_self;
	/**
	 * Starts false, so "self and other" is the default choice; loadData switches it to true only
	 * when the incoming bean has type 1, and commit writes true as type 1 and false as type 0.
	 */
	private boolean isPriceTypeOnlySelf = false;
	/**
	 * 异步加载商品图片
	 */
	private MyAsyncImageLoader asyncImageLoader;
	/**
	 * push开关
	 */
	private ImageView push;
	/**
	 * push图片上级容器
	 */
	private View push_container;
	/**
	 * 延时显示光标的handler
	 */
	private Handler handler = new Handler();
	/**
	 * 传入的要修改的Bean
	 */
	private PriceRemindBean priceRemindBean;
	/**
	 * 是否是修改
	 */
	private boolean fromModify = false;
	/**
	 * 是否是修改的intent key
	 */
	public static final String FROM_MODIFY = "from_modify";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_add_discount);
		asyncImageLoader = new MyAsyncImageLoader();
		// The extra is keyed by the bean's class name, and loadData reads its fields with no null
		// check, so every caller must put a bean under that key.
		priceRemindBean = (PriceRemindBean) getIntent().getSerializableExtra(PriceRemindBean.class.getName());
		fromModify = getIntent().getBooleanExtra(FROM_MODIFY, false);
		title_text = (MyTextView) findViewById(R.id.title_text);
		back_view = findViewById(R.id.back_view);
		back_view.setOnClickListener(this);
		commit = (MyTextView) findViewById(R.id.commit);
		commit.setOnClickListener(this);
		// the item
		list_item_img = (ImageView) findViewById(R.id.list_item_img);
		list_item_img_progressbar = (ProgressBar) findViewById(R.id.list_item_img_progressbar);
		list_item_tag = (MyTextView) findViewById(R.id.list_item_tag);
		list_item_title = (MyTextView) findViewById(R.id.list_item_title);
		list_item_content = (MyTextView) findViewById(R.id.list_item_content);
		// input
		price_currency = (MyTextView) findViewById(R.id.price_currency);
		price_num = (MyEditText) findViewById(R.id.price_num);
		price_num.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The cursor is shown 500 ms after a touch, so the global layout listener below,
				// which hides it on each layout pass, does not undo it while layout settles;
				// returning false lets the edit text still handle the touch itself.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						price_num.setCursorVisible(true);
					}
				}, 500);
				return false;
			}
		});
		price_num.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				price_num.setCursorVisible(false);
			}
		});
		price_num.setCursorVisible(false);
		price_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Trimmed input decides the colour: "" or "   " gives gray, anything else white;
				// commit ignores taps while the trimmed text is empty.
				if ("".equals(s.toString().trim())) {
					commit.setTextColor(Color.GRAY);
				} else {
					commit.setTextColor(Color.WHITE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// select
		price_type_self_and_other = (MyTextView) findViewById(R.id.price_type_self_and_other);
		price_type_self_and_other.setOnClickListener(this);
		price_type_self = (MyTextView) findViewById(R.id.price_type_self);
		price_type_self.setOnClickListener(this);

		push_container = findViewById(R.id.push_container);
		push = (ImageView) findViewById(R.id.push);
		push.setOnClickListener(this);

		// 最后缩放
		LayoutUtils.doResize(this, (ViewGroup) findViewById(R.id.container));
		// 加载数据
		loadData();
	}

	/**
	 * 根据传入的price remind bean的信息加载出商品信息
	 */
	private void loadData() {
		// 标题
		list_item_title.setText(priceRemindBean.name);
		// This colour is only provisional, because the later price_num.setText fires the text
		// watcher added in onCreate and resets it from the price text.
		if ("".equals(priceRemindBean.name)) {
			commit.setTextColor(Color.GRAY);
		} else {
			commit.setTextColor(Color.WHITE);
		}
		// 网站
		if (priceRemindBean.url != null) {
			String website = priceRemindBean.url;
			int start = 0;
			if (website.contains("https://www.")) {
				start = "https://www.".length();
			} else if (website.contains("https://")) {
				start = "https://".length();
			} else if (website.contains("http://www.")) {
				start = "http://www.".length();
			} else if (website.contains("http://")) {
				start = "http://".length();
			}
			int end = website.indexOf("/", start);
			if (end < 0) {
				end = website.length();
			}
			website = website.substring(start, end);
			list_item_tag.setText(website);
		}
		// 这时的价格
		list_item_content.setText(priceRemindBean.symbol + " " + priceRemindBean.nowprice);
		// 图片url
		String imageUrl = "";
		// Only the first picture is used; a null or empty list leaves imageUrl empty, and no image
		// load is started.
		if (priceRemindBean.prodpics != null && !priceRemindBean.prodpics.isEmpty()) {
			imageUrl = priceRemindBean.prodpics.get(0);
		}
		if (imageUrl != null && !"".equals(imageUrl)) {
			list_item_img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The callback hides the progress bar even when the bitmap it gets is null or
			// recycled, so the spinner stops on a failed load.
			Bitmap bmp = asyncImageLoader.loadBitmap(imageUrl, new MyAsyncImageLoader.MyImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
					if (imageBitmap != null && !imageBitmap.isRecycled()) {
						list_item_img.setImageBitmap(imageBitmap);
					}
					list_item_img_progressbar.setVisibility(View.GONE);
				}
			});

			// 如果bmp不为空，说明不需要异步加载
			if (bmp != null && !bmp.isRecycled()) {
				list_item_img.setImageBitmap(bmp);
				list_item_img_progressbar.setVisibility(View.GONE);
			}
		}

		// 单位
		price_currency.setText(priceRemindBean.symbol + " ");
		// 价格
		price_num.setText(" " + priceRemindBean.price);

		// 用户登录与否
		User user = User.getUser(this);
		// The push switch is shown only when a user is logged in.
		if (user != null) {
			push_container.setVisibility(View.VISIBLE);
		} else {
			push_container.setVisibility(View.GONE);
		}
		if (priceRemindBean.notify == 1) {
			push.setImageResource(R.drawable.setting_switch_blue);
		} else {
			push.setImageResource(R.drawable.setting_switch_gray);
		}
		// type 1 means only self: select that button and set the flag.
		if (priceRemindBean.type == 1) {
			// Reuses the click branch, so the button styling and the flag change together.
			onClick(price_type_self);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		try {
			price_num.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can return null, and the empty catch absorbs the resulting exception
			// so onStop still calls super.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == price_num) {
			price_num.setCursorVisible(true);
		} else if (v == back_view) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v == commit) {
			// Commit does nothing while the trimmed input is empty.
			String remindPrice = price_num.getText().toString().trim();
			if (!"".equals(remindPrice)) {

				try {
					// The parse only checks the format, and the trimmed string is what gets
					// stored. For example, "12.5" passes, but "12,5" shows the error tip and
					// returns with the screen still open.
					Double.parseDouble(remindPrice);
				} catch (Exception e) {
					TopTipDialog topTipDialog = new TopTipDialog(this, false, getString(R.string.price_format_error));
					topTipDialog.show();
					return;
				}

				priceRemindBean.price = remindPrice;
				// 首次添加，记录下添加的时间
				if (!fromModify) {
					// These are seconds since the epoch, as text, written to both ts and query_ts;
					// when modifying, the bean keeps its existing timestamps.
					String timestamp = (System.currentTimeMillis() / 1000) + "";
					priceRemindBean.ts = timestamp;
					priceRemindBean.query_ts = timestamp;
				}

				// 仅仅自己
				if (isPriceTypeOnlySelf) {
					priceRemindBean.type = 1;
				} else {
					priceRemindBean.type = 0;
				}
				// 设置用户
				User user = User.getUser(this);
				if (user != null) {
					priceRemindBean.userid = user.uid;
				}

				// 写入数据库
				synchronized (MMUtils.writeLock) {
					PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, false);
					priceRemindDao.addOrUpdate(priceRemindBean);
					priceRemindDao.close();
				}
				// 上传服务器
				if (user != null) {
					// The row is marked uploaded, by the bean's id, only when the server result is
					// 0; any other result leaves it as it is.
					AppUtils.addPriceRemindBeanToServerInThread(priceRemindBean, user.uid, new AppUtils.PriceRemindOpCallback() {

						@Override
						public void onResult(PriceRemindOpResultBean result) {
							if (result.result == 0) {
								// 更新数据库
								synchronized (MMUtils.writeLock) {
									PriceRemindDao priceRemindDao = new PriceRemindDao(CodeConst.context, false);
									priceRemindDao.setUploaded(priceRemindBean.id);
									priceRemindDao.close();
								}
							}
						}
					});
				} else {
					// Without a login the upload is sent with user id "0" and its result is
					// ignored, so the local row is never marked uploaded from here.
					AppUtils.addPriceRemindBeanToServerInThread(priceRemindBean, "0", new AppUtils.PriceRemindOpCallback() {

						@Override
						public void onResult(PriceRemindOpResultBean result) {

						}
					});
				}

				// 广播发送一条刷新消息
				Intent intent = new Intent("action_price_remind_refresh");
				sendBroadcast(intent);
				// The result is set before finish so the caller started with REQUEST_CODE receives
				// RESULT_OK.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			}
		} else if (v == price_type_self_and_other) {
			// The styles are swapped only when the choice actually changes, while the flag is set
			// every time, so repeated taps are harmless.
			if (isPriceTypeOnlySelf) {
				price_type_self.setBackgroundResource(R.drawable.msg_add_discount_btn_selector);
				price_type_self.setTextColor(getResources().getColor(R.color.title_color));

				price_type_self_and_other.setBackgroundResource(R.drawable.msg_add_discount_btn_selected);
				price_type_self_and_other.setTextColor(Color.WHITE);
			}
			isPriceTypeOnlySelf = false;
		} else if (v == price_type_self) {
			if (!isPriceTypeOnlySelf) {
				price_type_self_and_other.setBackgroundResource(R.drawable.msg_add_discount_btn_selector);
				price_type_self_and_other.setTextColor(getResources().getColor(R.color.title_color));

				price_type_self.setBackgroundResource(R.drawable.msg_add_discount_btn_selected);
				price_type_self.setTextColor(Color.WHITE);
			}
			isPriceTypeOnlySelf = true;
		} else if (v == push) {
			// Any notify value other than 1 counts as off, so it switches to 1; the change is held
			// only on the bean and reaches the database only through commit.
			if (priceRemindBean.notify == 1) {
				priceRemindBean.notify = 0;
				push.setImageResource(R.drawable.setting_switch_gray);
			} else {
				priceRemindBean.notify = 1;
				push.setImageResource(R.drawable.setting_switch_blue);
			}
		}
	}

}
