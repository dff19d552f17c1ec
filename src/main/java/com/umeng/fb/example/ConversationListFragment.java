/*
 * Each row's id is kept in mConversationIds at the same index as its title in mAdapter, so a click
 * position maps straight to an id. Both lists are rebuilt on every onResume, after onCreate has
 * made the adapter. The host is reached through mCallbacks, which points at the activity only
 * between onAttach and onDetach.
 */
package com.umeng.fb.example;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈会话列表。目前只有默认会话（FeedbackAgent.getDefaultConversation()），每行显示会话最后一条回复，
 * 没有回复时显示会话 id。点击一行时把会话 id 交给宿主 Activity（Callbacks.onItemSelected）。
 */
public class ConversationListFragment extends ListFragment {

	public interface Callbacks {
		public void onItemSelected(String id);
	}

	/**
	 * 宿主没有实现 Callbacks 时（或已 detach）使用，点击不做任何事
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * Never null, so onListItemClick can call it without a check.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	private List<String> mConversationIds = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activated row layout is what lets CHOICE_MODE_SINGLE from setActivateOnItemClick
		// keep the clicked row highlighted.
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
				android.R.id.text1, new ArrayList<String>());
		setListAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到列表时重新读取，显示最新的回复
		loadConversations();
	}

	/**
	 * 读取会话列表（只有默认会话）
	 */
	private void loadConversations() {
		// Both lists are cleared before refilling, so repeated resumes don't pile up duplicate
		// rows and indexes stay aligned.
		mConversationIds.clear();
		mAdapter.clear();
		Conversation conversation = new FeedbackAgent(getActivity()).getDefaultConversation();
		if (conversation != null) {
			mConversationIds.add(conversation.getId());
			mAdapter.add(getTitle(conversation));
		}
		mAdapter.notifyDataSetChanged();
	}

	private String getTitle(Conversation conversation) {
		List<Reply> replyList = conversation.getReplyList();
		// A conversation whose last reply has empty content also falls back to its id, not just
		// one with no replies.
		if (replyList != null && replyList.size() > 0) {
			Reply last = replyList.get(replyList.size() - 1);
			if (!TextUtils.isEmpty(last.content)) {
				return last.content;
			}
		}
		return conversation.getId();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Callbacks) {
			mCallbacks = (Callbacks) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		mCallbacks.onItemSelected(mConversationIds.get(position));
	}

	/**
	 * 双栏布局时打开：点击的行保持选中状态
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// Needs the fragment's view to exist, since getListView() fails before it is created.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}
}
