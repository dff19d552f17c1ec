/*
 * Serializable record of one tracked package. It holds the package name, timestamp, zone type,
 * waybill number, the domestic, oversea and transport names with their exid values, the latest
 * state and its time, and the notify and uploaded flags. Key_ constants give each of these fields
 * a key name as text, but the last four fields have no key constant.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class PackageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_OVERSEA = 1;
	public static final int TYPE_DOMESTIC = 2;

	public static final String Key_packageName = "packageName";
	public static final String Key_timestamp = "timestamp";
	public static final String Key_packageType = "packageType";
	public static final String Key_waybillNumber = "waybillNumber";
	public static final String Key_domestic_name = "domestic_name";
	public static final String Key_domestic_exid = "domestic_exid";
	public static final String Key_oversea_name = "oversea_name";
	public static final String Key_oversea_exid = "oversea_exid";
	public static final String Key_transport_name = "transport_name";
	public static final String Key_transport_exid = "transport_exid";
	public static final String Key_latest_state = "latest_state";
	public static final String Key_latest_state_time = "latest_state_time";
	public static final String Key_notify = "notify";
	public static final String Key_uploaded = "uploaded";


	
	public String packageName = ""; // 包裹名称
	public String timestamp = ""; //包裹时间戳
	/**
	 * This holds TYPE_OVERSEA or TYPE_DOMESTIC, and nothing here rejects any other int.
	 */
	public int packageType = TYPE_OVERSEA; // 包裹所在分区，1:海外，2:国内
	public String waybillNumber = ""; // 运单号
	public String domestic_name = ""; // 国内物流
	public String domestic_exid = "";
	public String oversea_name = ""; // 海外物流
	public String oversea_exid = "";
	public String transport_name = ""; // 运输地点名称
	public String transport_exid = "";
	public String latest_state = "";
	public String latest_state_time = "";
	/**
	 * notify starts at 1 and uploaded starts at 0, so a fresh package is set to remind and counts
	 * as not yet sent to the server.
	 */
	public int notify = 1; // 是否提醒
	public int uploaded = 0; // 已上传至服务端
	
	public String delivered = "0";
	public String time = "";
	public String status = "";
	public String logourl = "";
}
