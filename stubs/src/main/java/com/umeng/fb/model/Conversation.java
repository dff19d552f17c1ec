// Stand-in for the Umeng feedback Conversation (com.umeng.fb.model), written from its callers (FbFragment, FbListAdapter,
// MyFragment, SettingAct). A small working replacement: the replies stay on the phone, in shared preferences, per conversation
// id. There is no server and no developer, so sync only marks the user's new replies as sent.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one conversation's replies in memory and mirrors them as a JSON array under
 * "conversation_" plus the id, in the preferences file FeedbackAgent also uses. The constructor
 * loads that array, and adding a reply, or a sync that marks any reply sent, rewrites the whole
 * array.
 */
public class Conversation {

	/**
	 * 保存会话和用户信息的shared preferences文件名
	 */
	public static final String SP_NAME = "umeng_fb_local";
	private static final String KEY_CONVERSATION_PREFIX = "conversation_";

	private final Context context;
	private final String id;
	private final List<Reply> replyList = new ArrayList<Reply>();

	/**
	 * 打开id对应的会话，读出保存在本机的回复
	 */
	public Conversation(Context context, String id) {
		this.context = context;
		this.id = id;
		load();
	}

	public String getId() {
		return id;
	}

	/**
	 * @return 会话中的全部回复，按时间先后；之后新增的回复也会出现在这个列表中
	 */
	public List<Reply> getReplyList() {
		return replyList;
	}

	/**
	 * 添加一条文字回复
	 */
	public void addUserReply(String content) {
		addUserReply(content, UUID.randomUUID().toString(), "text_reply", -1f);
	}

	/**
	 * 添加一条回复
	 * 
	 * @param content 文字内容，图片回复为""
	 * @param replyId 回复的标识；图片回复的本地图片以它命名
	 * @param contentType "text_reply"、"image_reply"或"audio_reply"
	 * @param audioDuration 语音时长，其他类型为-1
	 */
	public void addUserReply(String content, String replyId, String contentType, float audioDuration) {
		Reply reply = new Reply();
		reply.type = "user_reply";
		reply.content_type = contentType;
		reply.content = content;
		reply.created_at = System.currentTimeMillis();
		reply.reply_id = replyId;
		replyList.add(reply);
		save();
	}

	/**
	 * 发出尚未发出的用户回复。结果在主线程上交给listener：先是这次发出的回复，再是收到的开发者回复（总是空的）
	 */
	public void sync(final SyncListener listener) {
		final List<Reply> sentReplies = new ArrayList<Reply>();
		for (Reply reply : replyList) {
			if (!reply.sent) {
				reply.sent = true;
				sentReplies.add(reply);
			}
		}
		if (!sentReplies.isEmpty()) {
			save();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(sentReplies);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}

	private void load() {
		String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_CONVERSATION_PREFIX + id, null);
		if (json == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				Reply reply = new Reply();
				reply.type = item.optString("type");
				reply.content_type = item.optString("content_type");
				reply.content = item.optString("content");
				reply.created_at = item.optLong("created_at");
				reply.reply_id = item.optString("reply_id");
				reply.sent = item.optBoolean("sent");
				replyList.add(reply);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replyList) {
				JSONObject item = new JSONObject();
				item.put("type", reply.type);
				item.put("content_type", reply.content_type);
				item.put("content", reply.content);
				item.put("created_at", reply.created_at);
				item.put("reply_id", reply.reply_id);
				item.put("sent", reply.sent);
				array.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_CONVERSATION_PREFIX + id, array.toString()).commit();
	}
}
