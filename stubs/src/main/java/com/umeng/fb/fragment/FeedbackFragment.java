// Stand-in for the Umeng feedback FeedbackFragment (com.umeng.fb.fragment), written from its callers (ConversationListActivity):
// a bare support Fragment. Only the two-pane branch would add it, and no layout has that branch's detail container.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FeedbackFragment extends Fragment {

	private static final String KEY_CONVERSATION_ID = "conversation_id";

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(KEY_CONVERSATION_ID, conversationId);
		fragment.setArguments(args);
		return fragment;
	}
}
