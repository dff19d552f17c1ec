// Stand-in for the Umeng feedback Reply (com.umeng.fb.model), written from its callers (FbListAdapter, FbFragment).
package com.umeng.fb.model;

/**
 * 会话中的一条回复
 */
public class Reply {

	/**
	 * 用户的回复为"user_reply"，开发者的回复为"dev_reply"
	 */
	public String type;
	/**
	 * "text_reply"、"image_reply"或"audio_reply"
	 */
	public String content_type;
	/**
	 * 文字内容，图片回复为""
	 */
	public String content;
	/**
	 * 创建时间，毫秒
	 */
	public long created_at;
	/**
	 * 回复的标识，图片回复的本地图片以它命名
	 */
	public String reply_id;

	// 是否已在一次同步中发出
	boolean sent;
}
