/*
 * Serializable result of a package operation. It carries the operation name, the int codes result
 * and al, the ship number, the origion_req text, and the PackageBean it concerns, which is null
 * until assigned.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class PackageOpResultBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 出参
	public static final String Key_operation = "operation";
	public static final String Key_ship_num = "ship_num";
	public static final String Key_result = "result";
	public static final String Key_al = "al";
	public static final String Key_origion_req = "origion_req";


	public String operation = "";
	public int result; // 返回结果
	public int al; // 应用升级提示
	public String ship_num = ""; // 运单号
	public String origion_req = ""; // 原始请求标识
	
	public PackageBean object = null;

}
