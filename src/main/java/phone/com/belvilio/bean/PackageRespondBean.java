/*
 * Serializable reply for a package, holding result as text, an int notify, the origion_req text,
 * and a PackageBean that is null until assigned.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class PackageRespondBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 出参
	public static final String Key_result = "result";
	public static final String Key_notify = "notify";
	public static final String Key_origion_req = "origion_req";

	public String result = ""; // 返回结果
	public int notify; // 是否提醒
	public String origion_req = ""; // 原始请求标识
	public PackageBean object = null;

}
