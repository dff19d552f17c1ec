/*
 * Subclass of WXEntryActivityParent whose setWeChatAPPID override fills the inherited APP_ID from
 * CodeConst.WEIXIN_APP_ID.
 */
package com.quaberio.quaberio.wxapi;

import com.belvilio.mmutils.share.wechat.WXEntryActivityParent;

import phone.com.belvilio.constant.CodeConst;

public class WXEntryActivity extends WXEntryActivityParent {

	@Override
	public void setWeChatAPPID() {
		APP_ID = CodeConst.WEIXIN_APP_ID;
	}

}
