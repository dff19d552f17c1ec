// Stand-in for the Umeng feedback UserInfo (com.umeng.fb.model), written from its callers (FbFragment).
package com.umeng.fb.model;

import java.util.Map;

/**
 * 反馈用户的联系方式
 */
public class UserInfo {

	private Map<String, String> contact;

	/**
	 * @return 联系方式，未设置时为null
	 */
	public Map<String, String> getContact() {
		return contact;
	}

	public void setContact(Map<String, String> contact) {
		this.contact = contact;
	}
}
