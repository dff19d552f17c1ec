/*
 * Lists hot comments on top of BaseListAdapter, which supplies mInflater, mList and getItem. Each
 * row shows the commenter's avatar, nickname and text. The like icon is marked selected when
 * CommentHelper finds the uid read at construction among the comment's likers, and the like count
 * is shown beside it.
 */
package phone.com.belvilio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberio.quaberio.R;

import java.util.List;

import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.util.CommentHelper;
import phone.com.belvilio.util.ImageLoaderManager;
import phone.com.belvilio.util.TextUtil;

public class HotCommentAdapter extends BaseListAdapter<Comment> {

    /**
     * Stays null when no user is stored. It is read only once, so a later login or logout does not
     * reach this adapter.
     */
    private String uid = null;

    public HotCommentAdapter(Context context, List<Comment> data) {

        super(context, data);

        User user = User.getUser(context);
        if (user != null) {
            uid = user.uid;
        }
    }

    @Override
    public long getItemId(int position) {

        Comment bean = (Comment) getItem(position);
        // Uses the comment's own id, or -1 for a null entry.
        return bean != null ? bean.getId() : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_hot_comment_item, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.avatarIv = (NetworkImageView) convertView.findViewById(R.id.avatarIv);
            holder.likeIv = (ImageView) convertView.findViewById(R.id.likeIv);
            holder.likeBox = convertView.findViewById(R.id.likeBox);
            holder.nicknameTv = (TextView) convertView.findViewById(R.id.nicknameTv);
            holder.detailTv = (TextView) convertView.findViewById(R.id.detailTv);
            holder.countTv = (TextView) convertView.findViewById(R.id.countTv);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        Comment bean = mList.get(position);

        if (bean != null) {
            // Nickname and text are shortened by TextUtil.truncate2 with limits 10 and 40 and
            // "..." as the marker.
            holder.nicknameTv.setText(TextUtil.truncate2(bean.getNick_name(), 10, "..."));
            holder.detailTv.setText(TextUtil.truncate2(bean.getDetail(), 40, "..."));
            String imgUrl = bean.getHead_img();
            if (imgUrl != null) {
                ImageLoaderManager.getInstance().loadImage(holder.avatarIv, imgUrl, R.drawable.my_user_icon_def, R.drawable.my_user_icon_def);
            } else {
                // Without a URL the avatar falls back to the default picture and any earlier URL
                // is cleared, so a recycled row does not show another user's picture.
                holder.avatarIv.setDefaultImageResId(R.drawable.my_user_icon_def);
                holder.avatarIv.setImageUrl(null, null);
            }

            boolean hasLike = CommentHelper.checkUserHasLikeThisComment(uid, bean);
            holder.likeIv.setSelected(hasLike);

            int likeCount = CommentHelper.getLikeUsersCount(bean);
            // A count of zero clears the text instead of showing 0.
            holder.countTv.setText(likeCount > 0 ? String.valueOf(likeCount) : null);
        }

        return convertView;
    }

    private static class ViewHolder {

        NetworkImageView avatarIv;
        View likeBox;
        ImageView likeIv;
        TextView nicknameTv;
        TextView detailTv;
        TextView countTv;
    }
}
