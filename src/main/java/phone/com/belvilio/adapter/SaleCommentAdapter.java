/*
 * Binds each row of a sale's comment list: avatar, shortened nickname and text, a like toggle with
 * its count, and a nested list of the comments it refers to. A tap on the like box first updates
 * the comment's like data locally through CommentHelper and redraws the list, then passes the
 * comment id to the hosting SaleCommentAct. A tap on the row or on a nested comment passes a reply
 * target (id and nickname) to that activity. The current user's uid is read once, at construction,
 * and is used both to check likes and to change them.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.act.SaleCommentAct;
import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.util.CommentHelper;
import phone.com.belvilio.util.ImageLoaderManager;
import phone.com.belvilio.util.TextUtil;
import phone.com.belvilio.view.FixedListView;

public class SaleCommentAdapter extends BaseListAdapter<Comment> {

	/**
	 * Stays null when User.getUser returns no user; it is then handed to CommentHelper as is.
	 */
	private String uid = null;

	public SaleCommentAdapter(Context context) {
		super(context);
		User user = User.getUser(context);
		if (user != null) {
			uid = user.uid;
		}
	}

	@Override
	public long getItemId(int position) {
		// A null item reports id -1.
		Comment bean = (Comment) getItem(position);
		return bean != null ? bean.getId() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Child views are looked up only for newly inflated rows; recycled rows get their
		// ViewHolder back from the view tag.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.list_sale_comment_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.avatarIv = (NetworkImageView) view.findViewById(R.id.avatarIv);
			holder.likeIv = (ImageView) view.findViewById(R.id.likeIv);
			holder.likeBox = view.findViewById(R.id.likeBox);
			holder.nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
			holder.detailTv = (TextView) view.findViewById(R.id.detailTv);
			holder.countTv = (TextView) view.findViewById(R.id.countTv);
			holder.refCommentListView = (FixedListView) view.findViewById(R.id.refCommentListView);
			holder.wrapper = view.findViewById(R.id.wrapper);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		final Comment bean = mList.get(position);
		if (bean != null) {
			holder.nicknameTv.setText(TextUtil.truncate2(bean.getNick_name(), 10, "..."));
			holder.detailTv.setText(TextUtil.truncate2(bean.getDetail(), 40, "..."));
			String imgUrl = bean.getHead_img();
			// With no avatar URL, setting a null URL clears any image left over from a recycled
			// row, so the default icon shows.
			if (imgUrl != null) {
				ImageLoaderManager.getInstance().loadImage(holder.avatarIv, imgUrl, R.drawable.my_user_icon_def,
						R.drawable.my_user_icon_def);
			} else {
				holder.avatarIv.setDefaultImageResId(R.drawable.my_user_icon_def);
				holder.avatarIv.setImageUrl(null, null);
			}
			boolean hasLike = CommentHelper.checkUserHasLikeThisComment(uid, bean);
			holder.likeIv.setSelected(hasLike);
			holder.likeBox.setSelected(hasLike);
			// A new listener is made on each bind, so it always holds the bean for the current
			// position.
			holder.likeBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean != null) {
						// The box's selected state was set from hasLike during binding, so it
						// tells whether the user liked the comment before this tap.
						if (!v.isSelected()) {
							// == 如果当前未赞 ==
							// 本地直接更新数据
							CommentHelper.addCommentLikeUser(bean, uid);
						} else {
							// == 如果当前已赞 ==
							// 本地直接更新数据
							CommentHelper.removeCommentLikeUser(bean, uid);
						}
						// The local change and redraw come before the activity call, so the new
						// count and selection appear without waiting for that call.
						notifyDataSetChanged();
						likeComment(bean.getId());
					}
				}
			});
			int likeCount = CommentHelper.getLikeUsersCount(bean);
			// A count of zero shows no text rather than "0".
			holder.countTv.setText(likeCount > 0 ? String.valueOf(likeCount) : null);
			final List<Comment> refComments = bean.getRef_comments();
			if (refComments != null && refComments.size() > 0) {
				// A new sub-adapter is built on every bind, and its constructor may collapse the
				// list again. A list expanded with showCompleteList therefore returns to short
				// form whenever this row is bound again, for example after a like redraws the
				// list.
				final SaleRefCommentAdapter subAdapter = new SaleRefCommentAdapter(mContext, refComments);
				holder.refCommentListView.setAdapter(subAdapter);
				holder.refCommentListView.setVisibility(View.VISIBLE);
				holder.refCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Comment item = (Comment) subAdapter.getItem(position);
						// A null item is the "show more" placeholder row of the short list, so
						// tapping it expands the nested list.
						if (item == null) {
							subAdapter.showCompleteList();
						} else {
							replyTo(item.getId(), item.getNick_name());
						}
					}
				});
			} else {
				// Without references, the nested list is emptied and hidden so a recycled row
				// shows none of its old entries.
				holder.refCommentListView.removeAllViews();
				holder.refCommentListView.setVisibility(View.GONE);
			}
			holder.wrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bean != null) {
						replyTo(bean.getId(), bean.getNick_name());
					}
				}
			});
		}
		return view;
	}

	/**
	 * Does nothing unless the adapter's context is a SaleCommentAct.
	 */
	private void replyTo(long refCommentId, String nickname) {
		if (mContext != null && mContext instanceof SaleCommentAct) {
			((SaleCommentAct) mContext).replyTo(refCommentId, nickname);
		}
	}

	private void likeComment(long commentId) {
		if (mContext != null && mContext instanceof SaleCommentAct) {
			((SaleCommentAct) mContext).likeComment(commentId);
		}
	}

	/**
	 * Caches a row's child views so they are looked up once per inflated row.
	 */
	private static class ViewHolder {
		NetworkImageView avatarIv;
		ImageView likeIv;
		View likeBox;
		TextView nicknameTv;
		TextView detailTv;
		TextView countTv;
		FixedListView refCommentListView;
		View wrapper;
	}
}
