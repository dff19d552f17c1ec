// Stand-in for the Umeng feedback FeedbackAgent (com.umeng.fb), written from its callers (FbFragment, MyFragment, SettingAct).
// A small working replacement: the default conversation and the user's contact are kept on the phone in shared preferences.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps feedback state on the phone in one shared preferences file, which Conversation also uses:
 * the default conversation id, made once as a random UUID, and the user's contact map saved as a
 * JSON string.
 */
public class FeedbackAgent {

	private static final String KEY_DEFAULT_CONVERSATION_ID = "default_conversation_id";
	private static final String KEY_USER_CONTACT = "user_contact";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/**
	 * 返回默认会话；第一次调用时新建一个并记住它的id
	 */
	public Conversation getDefaultConversation() {
		SharedPreferences sp = getPreferences();
		String id = sp.getString(KEY_DEFAULT_CONVERSATION_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEFAULT_CONVERSATION_ID, id).commit();
		}
		return new Conversation(context, id);
	}

	/**
	 * @return 保存的用户信息，从未设置过时为null
	 */
	public UserInfo getUserInfo() {
		String json = getPreferences().getString(KEY_USER_CONTACT, null);
		if (json == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		try {
			JSONObject object = new JSONObject(json);
			Map<String, String> contact = new HashMap<String, String>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				contact.put(key, object.getString(key));
			}
			info.setContact(contact);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 在本机保存用户信息
	 */
	public void setUserInfo(UserInfo info) {
		SharedPreferences.Editor editor = getPreferences().edit();
		if (info == null || info.getContact() == null) {
			editor.remove(KEY_USER_CONTACT).commit();
			return;
		}
		editor.putString(KEY_USER_CONTACT, new JSONObject(info.getContact()).toString()).commit();
	}

	/**
	 * 把用户信息交给反馈服务器。这里没有服务器，用户信息已由setUserInfo保存在本机，无事可做
	 */
	public void updateUserInfo() {
	}

	private SharedPreferences getPreferences() {
		return context.getSharedPreferences(Conversation.SP_NAME, Context.MODE_PRIVATE);
	}
}
