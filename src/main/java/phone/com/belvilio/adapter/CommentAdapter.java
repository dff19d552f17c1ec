package phone.com.belvilio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberio.quaberio.R;

import java.util.ArrayList;
import java.util.List;

import phone.com.belvilio.act.CommentAct;
import phone.com.belvilio.act.SaleDetailAct;
import phone.com.belvilio.bean.Article;
import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.UserComment;
import phone.com.belvilio.constant.CodeConst;
import phone.com.belvilio.util.CommentHelper;
import phone.com.belvilio.util.ImageLoaderManager;
import phone.com.belvilio.util.TextUtil;

public class CommentAdapter extends BaseListAdapter<UserComment> {
	private String uid = null;
	
	public CommentAdapter(Context context, String uid) {
		super(context);
		this.uid = uid;
	}

	@Override
	public void refresh(List<UserComment> list, boolean append) {
		if(list == null) list = new ArrayList<UserComment>();
		if(!append) {
			mList.clear();
		}
		
		if(list != null) mList.addAll(list);
		
		// unread comments go first, each group behind a null separator row
		ArrayList<UserComment> unReadList = new ArrayList<UserComment>();
		ArrayList<UserComment> readList = new ArrayList<UserComment>();
		for(UserComment item : mList) {
			if(item == null) continue;
			
			if(item.getIs_new() == 1) {
				unReadList.add(item);
			} else {
				readList.add(item);
			}
		}
		if(unReadList.size() > 0) {
			mList.clear();
			mList.add(null);
			mList.addAll(unReadList);
			mList.add(null);
			mList.addAll(readList);
		}
		
		notifyDataSetChanged();
	}
	@Override
	public int getItemViewType(int position) {
		Object bean = getItem(position);
		return bean == null ? 0 : 1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public long getItemId(int position) {
		UserComment bean = (UserComment)getItem(position);
		return bean != null ? bean.getComment_id() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		View view;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			if(type == 0) {
				view = mInflater.inflate(R.layout.list_comment_sp_item, parent, false);
				holder.index_tag = (TextView) view.findViewById(R.id.index_tag);
			} else {
				view = mInflater.inflate(R.layout.list_comment_item, parent, false);
				
				holder.avatarIv = (NetworkImageView) view.findViewById(R.id.avatarIv);
				holder.likeIv = (ImageView) view.findViewById(R.id.likeIv);
				holder.likeBox = view.findViewById(R.id.likeBox);
				holder.nicknameTv = (TextView) view.findViewById(R.id.nicknameTv);
				holder.detailTv = (TextView) view.findViewById(R.id.detailTv);
				holder.countTv = (TextView) view.findViewById(R.id.countTv);
				holder.wrapper = view.findViewById(R.id.wrapper);
				
				holder.articleBox = view.findViewById(R.id.articleBox);
				holder.articleIv = (NetworkImageView) view.findViewById(R.id.articleIv);
				holder.articleTitleTv = (TextView) view.findViewById(R.id.articleTitleTv);
			}
			
			view.setTag(holder);
		} else {
			view = convertView;
		}
		
		holder = (ViewHolder) view.getTag();
		final UserComment item = mList.get(position);
		
		if(type == 0) {
			if(position == 0) {
				holder.index_tag.setText("未读");
			} else {
				holder.index_tag.setText("已读");
			}
		} else {
			holder.wrapper.setOnClickListener(null);
			holder.articleBox.setOnClickListener(null);
			
			if(item != null) {
				final Comment bean = item.getComment();
				if(bean != null) {
					holder.nicknameTv.setText(TextUtil.truncate2(bean.getNick_name(), 10, "..."));
					holder.detailTv.setText(TextUtil.truncate2(bean.getDetail(), 40, "..."));
					
					String imgUrl = bean.getHead_img();
					if(imgUrl != null) {
						ImageLoaderManager.getInstance().loadImage(holder.avatarIv, imgUrl, R.drawable.my_user_icon_def, R.drawable.my_user_icon_def);
					} else {
						holder.avatarIv.setDefaultImageResId(R.drawable.my_user_icon_def);
						holder.avatarIv.setImageUrl(null, null);
					}
					
					boolean hasLike = CommentHelper.checkUserHasLikeThisComment(uid, bean);
					holder.likeIv.setSelected(hasLike);
					int likeCount = CommentHelper.getLikeUsersCount(bean);
					holder.countTv.setText(likeCount > 0 ? String.valueOf(likeCount) : null);
					
					holder.wrapper.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Article article = item.getArticle();
							if(bean != null && article != null) {
								replyTo(article, bean.getId(), bean.getNick_name());
							}
						}
					});
				}
				
				final Article article = item.getArticle();
				if(article != null) {
					String url = article.getImage();
					if(url != null) {
						ImageLoaderManager.getInstance().loadImage(holder.articleIv, url, R.drawable.list_default, R.drawable.list_default);
					}
					holder.articleTitleTv.setText(TextUtil.truncate2(article.getTitle(), 40, "..."));
					
					holder.articleBox.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoSaleDetail(article);
						}
					});
				}
			}
		}
		
		return view;
	}
	
	private void replyTo(Article article, long refCommentId, String nickname) {
		if(mContext != null && mContext instanceof CommentAct) {
			((CommentAct)mContext).replyTo(article, refCommentId, nickname);
		}
	}
	
	private void gotoSaleDetail(Article article) {
		if(article != null) {
			Intent intent = new Intent(mContext,SaleDetailAct.class);
			intent.putExtra(SaleDetailAct.Intent_Key_itemid, "");
			intent.putExtra(SaleDetailAct.Intent_Key_type,"");
			intent.putExtra(SaleDetailAct.Intent_Key_price,"");
			intent.putExtra(SaleDetailAct.Intent_Key_category,"");
			intent.putExtra(SaleDetailAct.Intent_Key_articleid, article.getId());
			intent.putExtra(CodeConst.category_type,"");
			mContext.startActivity(intent);
			((Activity)mContext).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	private static class ViewHolder {
		NetworkImageView avatarIv;
		ImageView likeIv;
		View likeBox;
		TextView nicknameTv;
		TextView detailTv;
		TextView countTv;
		View wrapper;
		View articleBox;
		NetworkImageView articleIv;
		TextView articleTitleTv;
		
		TextView index_tag;
	}
}
