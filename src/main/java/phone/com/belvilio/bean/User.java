/*
 * Serializable user record kept under the key SP_KEY_USER. getUser reads it back through
 * ObjectSpUtils, and updateUser either saves it with a fresh updateTime or blanks the key when
 * given null.
 */
package phone.com.belvilio.bean;

import android.content.Context;

import com.belvilio.mmutils.MMUtils;
import com.belvilio.mmutils.ObjectSpUtils;

import java.io.Serializable;

import phone.com.belvilio.util.Base64Coder;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private static String SP_KEY_USER = "SP_KEY_USER";
	public static String AVAR_DEF = "AVAR_DEF";
	public int valid_email;
	public String uid = "";
	public String user_name = "";
	public String mobile = "";
	public String email = "";
	public String nick_name = "";
	public String url = AVAR_DEF;    // 头像
	private String password = ""; //base64 编码保存
	public boolean isLogin = false;
	private long updateTime;
	
	public static User getUser(Context context)
	{
		return (User)ObjectSpUtils.readObject(context, SP_KEY_USER);
	}
	
	public static void updateUser(Context context, User user)
	{
		if(user == null)
		{
			// This writes an empty string over the key instead of removing it, and commits at
			// once.
			MMUtils.editor.putString(SP_KEY_USER, "").commit();
		}
		else
		{
			// The time is stamped just before saving, so getUpdateTime gives the time of the last
			// save in milliseconds.
			user.updateTime = System.currentTimeMillis();
			ObjectSpUtils.saveObject(context, SP_KEY_USER, user);
		}
	}
	
	public String getPassword(){
		// Decoding happens on each read and encoding on each write in setPassword, so the two
		// methods must stay paired.
		String pwd = Base64Coder.decodeString(password);
		return pwd;
	}
	public void setPassword(String password){
		this.password = Base64Coder.encodeString(password);
	}
	
	public long getUpdateTime(){
		return updateTime;
	}
}
