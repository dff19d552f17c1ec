/*
 * Serializable list result holding errcode, a list of MessageBean that starts empty rather than
 * null, three doubles named jp, de and us, and upStatus. The Key_ constants hold key names as
 * text.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String Key_errcode = "errcode";
	public static final String Key_data = "data";
	public static final String Key_exchage = "exchage";
	public static final String Key_jp = "jp";
	public static final String Key_de = "de";
	public static final String Key_us = "us";	
	public static final String Key_upStatus = "upStatus";
	
	
	
	public int errcode;
	public ArrayList<MessageBean> data = new ArrayList<MessageBean>();
	public double jp;
	public double de;
	public double us;
	public int upStatus;
	
}
