// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth), written from its callers (QQUtils).
package com.tencent.tauth;

public interface IUiListener {

	/**
	 * @param response 成功时的结果，是一个org.json.JSONObject
	 */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
