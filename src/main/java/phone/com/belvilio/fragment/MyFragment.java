/*
 * Builds a profile tab that shows either a login prompt or the signed-in user's nickname and
 * avatar, and sends taps to the login, profile editing, settings, store rating and feedback
 * screens. onCreateView inflates the layout and setupSubviews binds the views and their click
 * listeners. updateData then reads the stored user, switches which views are visible and loads the
 * avatar. updateData needs the views bound by setupSubviews; if they are still unset, the
 * resulting exception is caught and only printed. onClick opens each screen and then plays a
 * transition animation on the host activity.
 */
package phone.com.belvilio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilio.mmutils.MyAsyncImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.act.EditInfoAct;
import phone.com.belvilio.act.LoginAct;
import phone.com.belvilio.act.SettingAct;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.fb.ConversationDetailActivity;
import phone.com.belvilio.util.LayoutUtils;
import phone.com.belvilio.view.MyTextView;

public class MyFragment extends ModelFragment implements View.OnClickListener{
	public static final String Key="MyFragment";
	/**
	 * Host activity captured in onCreateView; onClick casts it to Activity to play transitions.
	 */
	private Context ctx;
	
	private MyAsyncImageLoader asyncImageLoader;
	
	private View login_tv;
	private View edit;
	private View avar;
	private MyTextView name_tv;
	private View setting;
	private View rate;
	private View feedback;
	
	private Handler handler=new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ctx=getActivity();	
		// Inflated with no parent, so the layout root's own layout parameters are not applied
		// here.
		main_container = inflater.inflate(R.layout.fragment_my, null);
		asyncImageLoader=new MyAsyncImageLoader();
		return main_container;
		
	}

	
	public void updateData() {
		  try{
			  // A null user means nobody is signed in, which switches the screen into the
			  // logged-out state.
			  User user=User.getUser(ctx);
			  if(user==null){
				  edit.setVisibility(View.GONE);
				  login_tv.setVisibility(View.VISIBLE);
				  name_tv.setVisibility(View.GONE);
				  avar.setBackgroundResource(R.drawable.my_user_icon_def);//背景
			  }else{
				  edit.setVisibility(View.VISIBLE);//修改出现
				  login_tv.setVisibility(View.GONE);
				  name_tv.setVisibility(View.VISIBLE);//可见
				  // An empty nickname leaves whatever text the view already held.
				  if(!TextUtils.isEmpty(user.nick_name)){
					  name_tv.setText(user.nick_name);//用户昵称赋值
				  }
				  // An empty URL or the default avatar marker gets the bundled signed-in
				  // placeholder instead of a network load.
				  if(TextUtils.isEmpty(user.url)||user.url.equals(User.AVAR_DEF)){
					  avar.setBackgroundResource(R.drawable.my_user_icon_logined_def);//固定值，背景赋值
				  }else{
					  
					  // The loader may return a ready bitmap at once; otherwise the callback sets
					  // the avatar later. The last argument joins the URL, a ratio suffix and the
					  // user's update time.
					  Bitmap bmp=asyncImageLoader.getRatioImage(0, -1, true, user.url, new MyAsyncImageLoader.MyImageCallback() {
						
						@Override
						public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
									if(imageBitmap!=null&&!imageBitmap.isRecycled()){
										// Marks the bitmap with the baseline density of 160 before
										// wrapping it in a drawable.
										imageBitmap.setDensity(160);
										Drawable d=new BitmapDrawable(imageBitmap);
										avar.setBackgroundDrawable(d);
									}
						}
					}, user.url+"_ratio_"+user.getUpdateTime());
					  // Covers the case where the image was available at once; a recycled bitmap
					  // is skipped because it can no longer be drawn.
					  if(bmp!=null&&!bmp.isRecycled()){
							bmp.setDensity(160);
							Drawable d=new BitmapDrawable(bmp);
							avar.setBackgroundDrawable(d);
						}
				  }
				  
			  }
		  }catch (Exception e) {
			  e.printStackTrace();
		}
	}
	@Override
	protected void setupSubviews() {
		super.setupSubviews();
		login_tv = main_container.findViewById(R.id.login_tv);
		login_tv.setOnClickListener(this);						//点击响应
		edit = main_container.findViewById(R.id.edit);			//修改tv  ID
		edit.setOnClickListener(this);							//点击响应
		setting = main_container.findViewById(R.id.setting);	//设置tv  ID
		setting.setOnClickListener(this);						//点击响应
		rate = main_container.findViewById(R.id.rate);			//评价tv  ID
		rate.setOnClickListener(this);							//点击响应
		feedback = main_container.findViewById(R.id.feedback);	//反馈tv  ID
		feedback.setOnClickListener(this);						//点击响应
		name_tv=(MyTextView) main_container.findViewById(R.id.name_tv);
		avar=main_container.findViewById(R.id.avar);
		
		// Applied to the whole inflated tree once every view has been looked up.
		LayoutUtils.doResize(ctx, (ViewGroup)main_container);
	}

	@Override
	protected void setupActions() {
	}

	@Override
	protected void initData() {
		// Fills the profile area from the stored user.
		updateData();
	}

	@Override
	protected void loadData() {
		super.loadData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in setupSubviews.
		if(v==login_tv){
			Intent intent=new Intent(ctx, LoginAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.down_plus, R.anim.stand);
		}else if(v==edit){//编辑用户资料
			Intent intent=new Intent(ctx, EditInfoAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}else if(v==setting){//设置界面
			Intent intent=new Intent(ctx, SettingAct.class);
			ctx.startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out );
		}else if (v==rate) {
			boolean isIntentSafe = false;
			// Tries a store app first through the market scheme; queryIntentActivities reports
			// whether any installed activity can handle it.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + ctx.getPackageName()));
			PackageManager packageManager = ctx.getPackageManager();
			List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
			isIntentSafe = activities.size() > 0;
			// With no handler for the market scheme, falls back to the web store page through a
			// chooser so a browser can open it.
			if (!isIntentSafe) {// 调用浏览器
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+ ctx.getPackageName()));
				Intent wrapperIntent = Intent.createChooser(intent,CodeConst.context.getString(R.string.setting_market_to_score));
				ctx.startActivity(wrapperIntent);
			} else {
				Intent wrapperIntent = Intent.createChooser(intent,	CodeConst.context.getString(R.string.setting_please_choose_market_to_score));
				// Started through the fragment rather than the context, then animated on the host
				// activity.
				startActivity(wrapperIntent);
				getActivity().overridePendingTransition(R.anim.down_plus, R.anim.stand);
			}
		} else if (v == feedback) {
			Intent intent=new Intent();
			intent.setClass(getActivity(), ConversationDetailActivity.class);//反馈中心
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			// The default conversation's id is passed so the feedback screen opens that thread.
			String id = agent.getDefaultConversation().getId();
			intent.putExtra("conversation_id", id);
			startActivity(intent);
			((Activity)ctx).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}


	
}
