/*
 * Serializable tracking result. It holds delivery flags, the newest state, ret and errmsg, the
 * company type, the transit company, and the express and company ids as text, plus a list of
 * TracingData steps. Key_ constants name each field.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PackageTracingBean implements Serializable  {

	private static final long serialVersionUID = 1L;
	
	public static final String Key_a_delivered = "a_delivered";
	public static final String Key_delivered = "delivered";
	public static final String Key_newst = "newst";
	public static final String Key_ret = "ret";
	public static final String Key_errmsg = "errmsg";
	public static final String Key_companytype = "companytype";
	
	public static final String Key_transitcompany = "transitcompany";
	public static final String Key_expressid = "expressid";
	public static final String Key_transitcompanyid = "transitcompanyid";
	public static final String Key_trackinglistdata = "trackinglistdata";
	
	public String a_delivered = "";
	public String delivered = "";
	public String newst = "";
	public String ret = "";
	public String errmsg = "";
	public String companytype = "";
	
	public String transitcompany = "";
	public String expressid = "";
	public String transitcompanyid = "";
	/**
	 * Unlike the string fields this stays null, so readers must check it before iterating.
	 */
	public ArrayList<TracingData> trackinglistdata;
	
	
	/**
	 * One step of a tracking history, with both its time and its status defaulting to empty
	 * strings.
	 */
	public static class TracingData implements Serializable {
		private static final long serialVersionUID = 1L;
		public static final String Key_time = "time";
		public static final String Key_status = "status";
		
		public String time = "";
		public String status = "";
		
	}
}
