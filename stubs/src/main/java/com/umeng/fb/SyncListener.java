// Stand-in for the Umeng feedback SyncListener (com.umeng.fb), written from its callers (FbFragment).
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

	/**
	 * @param replyList 本次同步收到的开发者回复
	 */
	void onReceiveDevReply(List<Reply> replyList);

	/**
	 * @param replyList 本次同步发出的用户回复
	 */
	void onSendUserReply(List<Reply> replyList);
}
