// Stand-in for the Umeng feedback FeedbackFragment (com.umeng.fb.fragment), written from its callers (ConversationListActivity):
// a support Fragment that shows one conversation's replies as a simple list.
package com.umeng.fb.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.image.a;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.c;

import java.util.List;

public class FeedbackFragment extends Fragment {

	private static final String KEY_CONVERSATION_ID = "conversation_id";

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(KEY_CONVERSATION_ID, conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Conversation conversation = new Conversation(context, getArguments().getString(KEY_CONVERSATION_ID));
		ListView listView = new ListView(context);
		listView.setAdapter(new ReplyAdapter(context, conversation.getReplyList()));
		return listView;
	}

	/**
	 * 文字回复显示为一行文字，图片回复显示本地图片
	 */
	static class ReplyAdapter extends BaseAdapter {
		private static final int TYPE_TEXT = 0;
		private static final int TYPE_IMAGE = 1;

		private final Context context;
		private final List<Reply> replies;

		ReplyAdapter(Context context, List<Reply> replies) {
			this.context = context;
			this.replies = replies;
		}

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return "image_reply".equals(replies.get(position).content_type) ? TYPE_IMAGE : TYPE_TEXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Reply reply = replies.get(position);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			if (getItemViewType(position) == TYPE_IMAGE) {
				ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setPadding(padding, padding, padding, padding);
				int size = context.getResources().getDisplayMetrics().widthPixels / 2;
				a.a().a(c.b(context, reply.reply_id), imageView, size);
				return imageView;
			}
			TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(reply.content);
			return textView;
		}
	}
}
