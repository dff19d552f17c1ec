/*
 * Lets a user create a tracked package or edit an existing one. It reads the package, its type and
 * the modify flag from the launching intent, fills the form, and keeps the shared packageBean in
 * step with edits to the waybill field and with carriers returned from the carrier chooser.
 * judgeOK decides both the title bar action color and whether a save goes ahead. On save it checks
 * the local store under MMUtils.writeLock for a package with the same waybill. It then either
 * offers to open that package for editing, or stores this one, uploads it for a logged-in user,
 * broadcasts a list refresh and opens the tracing screen.
 */
package phone.com.belvilio.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.mmutils.DensityUtil;
import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.MyAsyncImageLoader;
import com.belvilio.mmutils.NetUtils;
import com.quaberio.quaberio.R;

import phone.com.belvilio.bean.ExpressBean;
import phone.com.belvilio.bean.PackageBean;
import phone.com.belvilio.bean.PackageOpResultBean;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.db.PackageDao;
import phone.com.belvilio.dialog.TopTipDialog;
import phone.com.belvilio.merge.TitleBar;
import phone.com.belvilio.util.AppUtils;
import phone.com.belvilio.util.ExpressUtils;
import phone.com.belvilio.view.MyEditText;
import phone.com.belvilio.view.MyTextView;

public class AddPackageAct extends CommonAct implements View.OnClickListener {

	/**
	 * Intent extra keys. DATA carries a serialized PackageBean to edit, TYPE the package type used
	 * only when creating a package (default 1), and FROM_MODIFY whether the screen came from an
	 * edit entry.
	 */
	public static final String DATA = "data";
	public static final String TYPE = "type";
	public static final String FROM_MODIFY = "from_modify";

	private TitleBar titleBar;

	private RelativeLayout express_container;
	private ImageView express_logo;
	private ImageView express_arrow;
	private MyTextView express_name;
	private MyTextView express_desc;

	private LinearLayout waybillNumber_container;
	private MyTextView waybillNumber_tip;// 物流单号
	private MyEditText waybillNumber;

	private LinearLayout name_container;
	private MyTextView name_tip;// 包裹名
	private MyEditText name;

	private LinearLayout push_container;
	private MyTextView push_tip;// 推送
	private ImageView push;// 推送开关
	private MyTextView push_close_tip;// 关闭后无法实时收到物流动态

	private MyTextView delete;//删除包裹

	/**
	 * Push switch state: 1 is on and any other value is off. It is copied from an edited package
	 * in loadData and written into packageBean on save.
	 */
	private int notify = 1;

	/**
	 * The package being created or edited; it is non-null once loadData has run. Its waybillNumber
	 * follows the waybill field on every keystroke, and its carrier fields are replaced by
	 * onActivityResult.
	 */
	public PackageBean packageBean;
	/**
	 * A value of 1 means international, with an oversea and/or transport carrier; any other value
	 * means domestic. It is applied only to a newly created package.
	 */
	public int type;
	/**
	 * Last carrier beans returned by the chooser; only their name and exid are copied into
	 * packageBean.
	 */
	public ExpressBean expressOversea = null;// 国外快递
	public ExpressBean expressTransport = null;// 国内快递
	public ExpressBean expressDomestic = null;// 国内快递

	public boolean fromModify = false;//从修改处进入
	/**
	 * The waybill the package had when the screen opened; save compares it with the current
	 * waybill to detect a change.
	 */
	public String formerWaybill = "";//原运单号

	private MyAsyncImageLoader myAsyncImageLoader;

	/**
	 * Matches the chooser's result in onActivityResult.
	 */
	public static final int REQUEST_CODE_EXPRESS_CHOOSE = 1234;

	/**
	 * Created on the main thread; it runs the delayed cursor toggles posted by the touch
	 * listeners.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setupView must run before loadData, because loadData writes into the views found there.
		// The extras are read in between so loadData sees them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_package_act);
		myAsyncImageLoader = new MyAsyncImageLoader();
		setupView();
		packageBean = (PackageBean) this.getIntent().getSerializableExtra(DATA);
		type = this.getIntent().getIntExtra(TYPE, 1);
		fromModify = this.getIntent().getBooleanExtra(FROM_MODIFY, false);
		loadData();
	}
	
	@Override
	protected void onStop() {
		// Hides both cursors and the soft keyboard when the screen stops. getCurrentFocus()
		// returns null when nothing has focus; the catch absorbs that and any other failure so
		// super.onStop still runs.
		try {
			waybillNumber.setCursorVisible(false);
			name.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) this.getSystemService(AddPackageAct.this.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
		super.onStop();
	}

	private void loadData() {
		// A non-null bean means edit mode. Otherwise a blank bean is created that carries only the
		// requested type.
		if (this.packageBean != null) {
			// 用户从修改入口进入该页
			waybillNumber.setText(packageBean.waybillNumber);
			name.setText(packageBean.packageName);
			formerWaybill = packageBean.waybillNumber;

			notify = packageBean.notify;// 得到该包裹推送功能的开关配置
		} else {
			// 新建包裹
			packageBean = new PackageBean();
			packageBean.packageType = type;
		}

		if (1 == packageBean.packageType) {// 国际快递
			express_name.setText(R.string.remind_add_package_express_type_oversea);
		} else {// 国内快递
			express_name.setText(R.string.remind_add_package_express_type_domestic);
		}

		setExpress();

		// White means a save is possible and gray means it is not. A tap on the gray action still
		// reaches OnActionRight, which then does nothing.
		if (judgeOK()) {
			titleBar.getAction_right_text().setTextColor(Color.WHITE);
		} else {
			titleBar.getAction_right_text().setTextColor(Color.GRAY);
		}

		//推送选项
		//未登录时，不显示推送
		//已登录时，看推送开关的状态
		User user = User.getUser(this);
		// Push controls are shown only to a logged-in user, but notify is still saved with the
		// package either way.
		if (user != null) {
			push_container.setVisibility(View.VISIBLE);
			push_close_tip.setVisibility(View.VISIBLE);
		} else {
			push_container.setVisibility(View.GONE);
			push_close_tip.setVisibility(View.GONE);
		}
		if (notify == 1) {
			push.setImageResource(R.drawable.setting_switch_blue);
		} else {
			push.setImageResource(R.drawable.setting_switch_gray);
		}
		
		if (fromModify) {//只有修改功能，才显示删除按钮
			delete.setVisibility(View.VISIBLE);
		} else {
			delete.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the carrier logo and the description line. For an international package the transport
	 * carrier's logo wins over the oversea one, and lookups use ExpressUtils' cache-only method.
	 * The description joins names with two trailing spaces each; for example, oversea "A" and
	 * transport "B" give "A  B  ".
	 */
	private void setExpress() {
		String express_logo_url = "";
		String desc = "";

		if (1 == packageBean.packageType) {//国际
			if (packageBean.transport_exid != null && !"".equals(packageBean.transport_exid)) {//有国内快递的exid则取之
				ExpressBean eb = ExpressUtils.getExpressBeanByIdCacheOnly(packageBean.transport_exid);
				if (eb != null) {
					express_logo_url = eb.logourl;
				}
			} else if (packageBean.oversea_exid != null && !"".equals(packageBean.oversea_exid)) {//有国际快递exid
				ExpressBean eb = ExpressUtils.getExpressBeanByIdCacheOnly(packageBean.oversea_exid);
				if (eb != null) {
					express_logo_url = eb.logourl;
				}
			}
			desc += (packageBean.oversea_name + "  ");
			desc += (packageBean.transport_name + "  ");
		} else {//国内
			if (packageBean.domestic_exid != null && !"".equals(packageBean.domestic_exid)) {
				ExpressBean eb = ExpressUtils.getExpressBeanByIdCacheOnly(packageBean.domestic_exid);
				if (eb != null) {
					express_logo_url = eb.logourl;
				}
			}
			desc += (packageBean.domestic_name + "  ");
		}

		// A bitmap returned at once is shown immediately, and the callback sets the logo when one
		// arrives later. Both paths skip null or recycled bitmaps.
		Bitmap chanelBitmap = myAsyncImageLoader.loadBitmap(express_logo_url, new MyAsyncImageLoader.MyImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (imageBitmap != null && !imageBitmap.isRecycled()) {
					express_logo.setImageBitmap(imageBitmap);
				}
			}
		});
		if (chanelBitmap != null && !chanelBitmap.isRecycled()) {
			express_logo.setImageBitmap(chanelBitmap);
		}
		
		express_desc.setText(desc);
	}

	/**
	 * True only when the waybill is non-empty and a matching carrier exid is set. For type 1 that
	 * is the oversea or the transport exid; for any other type it is the domestic exid. For
	 * example, type 1 with waybill "X", oversea_exid "" and transport_exid "7" gives true. The
	 * waybill is not trimmed, so a lone space counts as present.
	 */
	private boolean judgeOK() {
		// 在有运单号，和相应的选择快递的情况下，可以添加包裹
		boolean ok = false;
		if (packageBean.waybillNumber == null || "".equals(packageBean.waybillNumber)) {
			//运单号为空
			ok = false;
		} else {
			//运单号不为空
			if (1 == packageBean.packageType) {
				//国际
				if ((packageBean.oversea_exid != null && !"".equals(packageBean.oversea_exid))//国外的快递
						|| (packageBean.transport_exid != null && !"".equals(packageBean.transport_exid))) {//国内的快递
					ok = true;
				}
			} else {
				//国内
				if (packageBean.domestic_exid != null && !"".equals(packageBean.domestic_exid)) {
					ok = true;
				}
			}
		}
		return ok;
	}

	private void setupView() {
		titleBar = (TitleBar) findViewById(R.id.title);
		titleBar.refreshLayout();
		titleBar.setCallback(new TitleBar.Callback() {

			@Override
			public void OnActionRight() {
				// Save only runs when judgeOK passes. The package name is trimmed; the waybill is
				// stored as typed.
				if (judgeOK()) {
					//保存
					String packagename = name.getText().toString().trim();
					packageBean.packageName = packagename;
					if (!fromModify) {
						// A new package gets the current time in milliseconds as a string; an
						// edited one keeps its original timestamp.
						packageBean.timestamp = System.currentTimeMillis() + "";//修改页，不修改该时间戳；新增页，才给该时间戳封赋值
					}
					packageBean.notify = notify;// 推送选项的开关状态存入该包裹的配置

					boolean containFlag = false;//表示包裹是否重复（同运单号的包裹存在），false不重复,true重复
					if (fromModify) {// 从修改进入的该页
						// An unchanged waybill skips the duplicate lookup entirely.
						if (formerWaybill != null && formerWaybill.equals(packageBean.waybillNumber)) {
							// 运单号没有修改，肯定不存在该运单号的包裹吧
							containFlag = false;
						} else {
							// 运单号修改了
							//把本地的该账号下的“原运单号”的包裹删除
							synchronized (MMUtils.writeLock) {
								// With a changed waybill, a stored match blocks the save and leads
								// to the duplicate dialog. Otherwise the record under the old
								// waybill is removed, and addOrUpdate below stores the package
								// under the new one. Each DAO use opens a PackageDao inside
								// MMUtils.writeLock and closes it before leaving the block.
								PackageDao packageDao = new PackageDao(CodeConst.context, false);
								containFlag = packageDao.isStored(packageBean);
								if (!containFlag) {
									//如果没有重复的包裹，才删除
									packageDao.delete(formerWaybill);
								}
								packageDao.close();
							}
						}
					} else {// 新增, 查询本地库，是否有同运单号的包裹
						// 补充了单号后，来查询是否已经有该单号包裹存在
						synchronized (MMUtils.writeLock) {
							PackageDao packageDao = new PackageDao(CodeConst.context, true);
							containFlag = packageDao.isStored(packageBean);
							packageDao.close();
						}
					}
					// The positive button loads the stored package with this waybill and reopens
					// this screen in modify mode for it, finishing the current one. The negative
					// button only closes the dialog and leaves the form as it is.
					if (containFlag) {
						// 有同运单号的包裹存在
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddPackageAct.this);
						alertDialog.setTitle(R.string.remind_add_package_repeat_dialog_title);
						alertDialog.setMessage(R.string.remind_add_package_repeat_dialog_content);
						alertDialog.setPositiveButton(R.string.remind_add_package_repeat_dialog_positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PackageBean temp = null;
								// 查询本地库，拿出同运单号的包裹信息，跳去修改
								synchronized (MMUtils.writeLock) {
									PackageDao packageDao = new PackageDao(CodeConst.context, true);
									temp = packageDao.getPackageBean(packageBean.waybillNumber);
									packageDao.close();
								}
								// If the lookup returns null, nothing happens and the dialog just
								// closes.
								if (temp != null) {
									Intent intent = new Intent(AddPackageAct.this, AddPackageAct.class);
									intent.putExtra(AddPackageAct.DATA, temp);
									intent.putExtra(AddPackageAct.FROM_MODIFY, true);
									startActivity(intent);
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
								}
							}
						});
						alertDialog.setNegativeButton(R.string.remind_add_package_repeat_dialog_negative, null);
						alertDialog.show();
					} else {
						// 没有同运单号的包裹人，则添加新的包裹，跳去物流跟踪，并把包裹信息也传递过去
						// 添加或更新
						synchronized (MMUtils.writeLock) {
							// The local store is written first, so the package exists locally even
							// if the upload fails or the user is logged out.
							PackageDao packageDao = new PackageDao(CodeConst.context, false);
							packageDao.addOrUpdate(packageBean);
							packageDao.close();
						}
						
						// 推送到服务器
						User user = User.getUser(AddPackageAct.this);
						if (user != null) {
							//已登录
							AppUtils.addPackageBeanToServerInThread(packageBean, user.uid, new AppUtils.PackageOpCallback() {
								@Override
								public void onResult(PackageOpResultBean pobb) {
									if (pobb.result == 0) {
										synchronized (MMUtils.writeLock) {
											PackageDao packageDao = new PackageDao(CodeConst.context, false);
											packageDao.setUploaded(packageBean.waybillNumber);
											packageDao.close();
										}
									}
								}
							});
						}

						//通知包裹列表刷新
						Intent intent1 = new Intent("action_package_refresh");
						sendBroadcast(intent1);

						// 跳去物流跟踪页
						Intent intent = new Intent(AddPackageAct.this, PackageTracingAct.class);
						intent.putExtra("PackageTracingAct_data", packageBean);
						intent.putExtra("PackageTracingAct_data_from_modify", fromModify);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.stand);
					}
				}
			}

			@Override
			public void OnActionLeft() {
				finish();
				overridePendingTransition(R.anim.stand, R.anim.push_right_out);
			}

			@Override
			public void OnActionRightTwo() {

			}
		});
		titleBar.showActionRightText();

		// Each view's size, margins and text size below are overwritten in code through
		// DensityUtil.tranSize.
		express_container = (RelativeLayout) findViewById(R.id.express_container);
		LinearLayout.LayoutParams express_container_lp = (LinearLayout.LayoutParams) express_container.getLayoutParams();
		express_container_lp.height = DensityUtil.tranSize(150);
		express_container_lp.topMargin = DensityUtil.tranSize(30);

		express_logo = (ImageView) findViewById(R.id.express_logo);
		RelativeLayout.LayoutParams express_logo_lp = (RelativeLayout.LayoutParams) express_logo.getLayoutParams();
		express_logo_lp.width = DensityUtil.tranSize(100);
		express_logo_lp.height = DensityUtil.tranSize(100);
		express_logo_lp.leftMargin = DensityUtil.tranSize(25);
		express_logo_lp.rightMargin = DensityUtil.tranSize(50);

		express_arrow = (ImageView) findViewById(R.id.express_arrow);
		RelativeLayout.LayoutParams express_arrow_lp = (RelativeLayout.LayoutParams) express_arrow.getLayoutParams();
		express_arrow_lp.width = DensityUtil.tranSize(82);
		express_arrow_lp.height = DensityUtil.tranSize(82);
		express_arrow.setPadding(DensityUtil.tranSize(25), DensityUtil.tranSize(25), DensityUtil.tranSize(25), DensityUtil.tranSize(25));

		// The chooser is given the package type under the key "type". Its answer comes back to
		// onActivityResult under REQUEST_CODE_EXPRESS_CHOOSE.
		express_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddPackageAct.this, ExpressChooseAct.class);
				intent.putExtra("type", packageBean.packageType);
				startActivityForResult(intent, REQUEST_CODE_EXPRESS_CHOOSE);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		});

		express_name = (MyTextView) findViewById(R.id.express_name);
		express_name.setTextSize(DensityUtil.tranSize(30));

		express_desc = (MyTextView) findViewById(R.id.express_desc);
		express_desc.setTextSize(DensityUtil.tranSize(26));
		LinearLayout.LayoutParams express_desc_lp = (LinearLayout.LayoutParams) express_desc.getLayoutParams();
		express_desc_lp.topMargin = DensityUtil.tranSize(24);

		waybillNumber_container = (LinearLayout) findViewById(R.id.waybillNumber_container);
		LinearLayout.LayoutParams waybillNumber_container_lp = (LinearLayout.LayoutParams) waybillNumber_container.getLayoutParams();
		waybillNumber_container_lp.height = DensityUtil.tranSize(88);

		waybillNumber_tip = (MyTextView) findViewById(R.id.waybillNumber_tip);
		waybillNumber_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams waybillNumber_tip_lp = (LinearLayout.LayoutParams) waybillNumber_tip.getLayoutParams();
		waybillNumber_tip_lp.leftMargin = DensityUtil.tranSize(25);
		waybillNumber_tip_lp.width = DensityUtil.tranSize(156);

		waybillNumber = (MyEditText) findViewById(R.id.waybillNumber);
		// Returning false leaves the touch unconsumed, so the field still takes focus normally.
		// After 500 ms only this field shows a cursor.
		waybillNumber.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event){
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						name.setCursorVisible(false);
						waybillNumber.setCursorVisible(true);
					}
				}, 500);
				return false;
            }
        });
		// The cursor stays hidden until the field is touched.
		waybillNumber.setCursorVisible(false);
		waybillNumber.setTextSize(DensityUtil.tranSize(22));
		waybillNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The raw text is copied into the bean on every change, and the save color is
				// re-evaluated.
				packageBean.waybillNumber = s.toString();
				if (judgeOK()) {
					titleBar.getAction_right_text().setTextColor(Color.WHITE);
				} else {
					titleBar.getAction_right_text().setTextColor(Color.GRAY);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		name_container = (LinearLayout) findViewById(R.id.name_container);
		LinearLayout.LayoutParams name_container_lp = (LinearLayout.LayoutParams) name_container.getLayoutParams();
		name_container_lp.height = DensityUtil.tranSize(88);

		name_tip = (MyTextView) findViewById(R.id.name_tip);
		name_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams name_tip_lp = (LinearLayout.LayoutParams) name_tip.getLayoutParams();
		name_tip_lp.leftMargin = DensityUtil.tranSize(25);
		name_tip_lp.width = DensityUtil.tranSize(156);

		name = (MyEditText) findViewById(R.id.name);
		name.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event){
            	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						name.setCursorVisible(true);
						waybillNumber.setCursorVisible(false);
					}
				}, 500);
				return false;
            }
        });
		// Hides both cursors on each global layout pass of this view's tree; the delayed touch
		// runnables then show the cursor again in the touched field.
		name.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		     @Override
		     public void onGlobalLayout() {
		    	 name.setCursorVisible(false);
				 waybillNumber.setCursorVisible(false);
		     }
		 });
		name.setTextSize(DensityUtil.tranSize(22));

		push_container = (LinearLayout) findViewById(R.id.push_container);
		LinearLayout.LayoutParams push_container_lp = (LinearLayout.LayoutParams) push_container.getLayoutParams();
		push_container_lp.height = DensityUtil.tranSize(88);
		push_container_lp.topMargin = DensityUtil.tranSize(32);

		push_tip = (MyTextView) findViewById(R.id.push_tip);
		push_tip.setTextSize(DensityUtil.tranSize(30));
		LinearLayout.LayoutParams push_tip_lp = (LinearLayout.LayoutParams) push_tip.getLayoutParams();
		push_tip_lp.leftMargin = DensityUtil.tranSize(25);
		push_tip_lp.width = DensityUtil.tranSize(156);

		push = (ImageView) findViewById(R.id.push);
		LinearLayout.LayoutParams push_lp = (LinearLayout.LayoutParams) push.getLayoutParams();
		push_lp.width = DensityUtil.tranSize(120);
		push_lp.height = DensityUtil.tranSize(60);
		// Flips notify between 1 and 0 and swaps the switch image to match. The value is only
		// persisted on save.
		push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notify == 1) {
					notify = 0;
					push.setImageResource(R.drawable.setting_switch_gray);
				} else {
					notify = 1;
					push.setImageResource(R.drawable.setting_switch_blue);
				}
			}
		});

		push_close_tip = (MyTextView) findViewById(R.id.push_close_tip);
		push_close_tip.setTextSize(DensityUtil.tranSize(22));
		LinearLayout.LayoutParams push_close_tip_lp = (LinearLayout.LayoutParams) push_close_tip.getLayoutParams();
		push_close_tip_lp.topMargin = DensityUtil.tranSize(15);
		push_close_tip_lp.leftMargin = DensityUtil.tranSize(25);

		delete = (MyTextView) findViewById(R.id.delete);
		delete.setTextSize(DensityUtil.tranSize(30));
		RelativeLayout.LayoutParams delete_lp = (RelativeLayout.LayoutParams) delete.getLayoutParams();
		delete_lp.height = DensityUtil.tranSize(88);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(AddPackageAct.this);
				alertDialog.setTitle(R.string.package_list_delete_dialog_title);
				StringBuffer sb = new StringBuffer();
				// The confirmation message is the resource text followed directly by the package
				// name.
				sb.append(getResources().getString(R.string.package_list_delete_dialog_content)).append(packageBean.packageName);
				alertDialog.setMessage(sb.toString());
				alertDialog.setPositiveButton(R.string.package_list_delete_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							//删除本地
							synchronized (MMUtils.writeLock) {
								// The local record is deleted first, and success is reported
								// before any server call. When offline, a network error tip
								// follows the success tip and the server is not contacted from
								// here.
								PackageDao packageDao = new PackageDao(CodeConst.context, false);
								packageDao.delete(packageBean);
								packageDao.close();
							}
							
							TopTipDialog topTipDialog = new TopTipDialog(AddPackageAct.this, true, "删除成功");
							topTipDialog.show();

							if (! NetUtils.checkNetWorkStatus(AddPackageAct.this)) {
								TopTipDialog topTipDialog1 = new TopTipDialog(AddPackageAct.this, false, CodeConst.context.getString(R.string.toast_network_error));
								topTipDialog1.show();
							} else {
								// 从服务器删除
								User user = User.getUser(AddPackageAct.this);
								if (user != null) {
									// 已登录
									AppUtils.deletePackageBeanToServerInThread(packageBean, user.uid, new AppUtils.PackageOpCallback() {
										// The server result is ignored.
										@Override
										public void onResult(PackageOpResultBean pobb) {
										}
									});
								}
							}
							
							//通知包裹列表刷新
							Intent intent1 = new Intent("action_package_refresh");
							sendBroadcast(intent1);

							// Finishes without a transition override, unlike the other exits.
							finish();
						} catch (Exception e){
							TopTipDialog topTipDialog = new TopTipDialog(AddPackageAct.this, false, "删除失败");
							topTipDialog.show();
						}
					}
				});
				alertDialog.setNegativeButton(R.string.package_list_delete_dialog_negative, null);
				alertDialog.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the chooser is handled; a cancel leaves the carrier fields
		// untouched.
		if (REQUEST_CODE_EXPRESS_CHOOSE == requestCode && resultCode == Activity.RESULT_OK) {// 从选择快递页，回来后的操作
			// An absent carrier extra clears its name and exid to "", so judgeOK and setExpress
			// treat that carrier as unset.
			if (1 == packageBean.packageType) {
				expressOversea = (ExpressBean) data.getSerializableExtra("data_expressOversea");
				expressTransport = (ExpressBean) data.getSerializableExtra("data_expressTransport");
				// 将因选择国内，国外快递而决定的包裹名，以及选择的快递的exid，存入packageBean对象
				if (expressOversea != null) {
					packageBean.oversea_name = expressOversea.name;
					packageBean.oversea_exid = expressOversea.exid;
				} else {
					packageBean.oversea_name = "";
					packageBean.oversea_exid = "";
				}
				if (expressTransport != null) {
					packageBean.transport_name = expressTransport.name;
					packageBean.transport_exid = expressTransport.exid;
				} else {
					packageBean.transport_name = "";
					packageBean.transport_exid = "";
				}

			} else {
				expressDomestic = (ExpressBean) data.getSerializableExtra("data_expressDomestic");
				if (expressDomestic != null) {
					packageBean.domestic_name = expressDomestic.name;
					packageBean.domestic_exid = expressDomestic.exid;
				} else {
					packageBean.domestic_name = "";
					packageBean.domestic_exid = "";
				}
			}
			// Redraws the logo and description, then recolors the save action for the new
			// carriers.
			setExpress();
			
			if (judgeOK()) {
				titleBar.getAction_right_text().setTextColor(Color.WHITE);
			} else {
				titleBar.getAction_right_text().setTextColor(Color.GRAY);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v == waybillNumber) {
			waybillNumber.setCursorVisible(true);
		} else if (v == name) {
			name.setCursorVisible(true);
		}
	}
}
