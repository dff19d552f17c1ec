/*
 * Holds one message: the Key_ constants name its fields as text, UNREAD and READED are values for
 * readflag, and TYPE_ values choose the type, which starts as express. Equality and hashing rest
 * on mid alone, so sets and maps treat two beans with the same mid as one message, whatever their
 * other fields hold.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String Key_mid = "mid";
	public static final String Key_userid = "userid";
	public static final String Key_nickname = "nickname";
	public static final String Key_username = "username";
	public static final String Key_message = "message";
	public static final String Key_type = "type";
	public static final String Key_ts = "ts";
	public static final String Key_flag = "flag";
	public static final String Key_update_ts = "update_ts";
	public static final String Key_readflag = "readflag";
	
	public static final String UNREAD = "0"; // 未读
	public static final String READED = "1"; //已读
	public static final String TYPE_EXPRESS = "express";
	public static final String TYPE_PRICE = "price";
	
	public String userid = "";
	public String nickname = "";
	public String username = "";
	public String message = "";
	public String type = TYPE_EXPRESS;
	public String ts = "";
	public String flag = "";
	public String update_ts = "";
	public String readflag = "";
	public Object messageObject = null;
	public String mid;	

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MessageBean)) return false;
		MessageBean mb = (MessageBean)o;
		// Two null mids count as equal, so in a set every message without a mid collapses into a
		// single entry.
		return mid == null ? mb.mid == null : mid.equals(mb.mid); //消息ID相同算一条消息
	}

	@Override
	public int hashCode() {
		return mid == null ? 0 : mid.hashCode();
	}
	
}
