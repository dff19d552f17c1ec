/*
 * Base activity that receives the result of a WeChat login. Subclasses must set APP_ID in
 * setWeChatAPPID, which onCreate calls first, and the incoming intent is then handed to
 * WeixinUtils with this activity as the event handler. A successful SendAuth response with a
 * non-empty code is broadcast only to this app's package, under WeixinOauthUtils' action and extra
 * key. Every outcome finishes the activity.
 */
package com.belvilio.mmutils.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belvilio.mmutils.share.WeixinUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;

/**
 * 微信登录
 */
public abstract class WXEntryActivityParent extends Activity implements IWXAPIEventHandler {

	// 微信开放平台的APP_ID，由子类在setWeChatAPPID中设置
	protected String APP_ID = null;

	WeixinUtils weixinUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setWeChatAPPID();
		
		// APP_ID为空时提示并关闭
		if (APP_ID==null || "".equals(APP_ID)) {
			Toast.makeText(this, "微信登录失败:相关key为空", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		if(weixinUtils==null){
			weixinUtils=new WeixinUtils(WXEntryActivityParent.this, APP_ID);

		}
		weixinUtils.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp){

			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			// errCode 0 means success; any other code, and an empty token on success, show the
			// failure toast instead of broadcasting.
			switch (authResp.errCode) {
				case 0:
					String code = authResp.token;
					if(code==null || "".equals(code)){
						loginError();
						return;
					}
					Intent intent = new Intent(WeixinOauthUtils.ACTION_WECHAT_LOGIN_CODE_GOTTEN);
					intent.setPackage(getPackageName());
					intent.putExtra(WeixinOauthUtils.DATA_WECHAT_LOGIN_CODE, code);
					sendBroadcast(intent);
					finish();
					break;
				default:
					loginError();
					break;
			}
		} else {
			finish();
		}
	}

	private void loginError(){
		Toast.makeText(this, "微信登录失败", Toast.LENGTH_LONG).show();
		finish();
	}
	public abstract void setWeChatAPPID();

}
