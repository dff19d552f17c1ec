/*
 * Turns comment API responses into lists ready to display, and keeps a comment's like set in step
 * with local like and unlike actions. Both parsers accept only responses whose errno is 1. They
 * join id lists with detail maps keyed by the id's decimal string. Likes are a map keyed by user
 * id: membership alone marks a like, and the map's size is the like count.
 */
package phone.com.belvilio.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.com.belvilio.bean.Article;
import phone.com.belvilio.bean.Comment;
import phone.com.belvilio.bean.CommentLikeUser;
import phone.com.belvilio.bean.CommentResp;
import phone.com.belvilio.bean.CommentRespRsm;
import phone.com.belvilio.bean.UserComment;
import phone.com.belvilio.bean.UserCommentResp;
import phone.com.belvilio.bean.UserCommentRespRsm;

public class CommentHelper {

	/**
	 * Returns null when resp is null, errno is not 1 or rsm is null. Otherwise it returns comments
	 * in id-list order and skips ids missing from the map. Each comment's ref_ids are resolved
	 * into ref_comments, dropping unknown ids. Example: ids [5,7] with "5" having ref_ids [7,9]
	 * gives [c5 with refs [c7], c7].
	 */
	public static List<Comment> parseCommentResp(CommentResp resp){
		List<Comment> commentList = null;
		if(resp != null && resp.getErrno() == 1){
			CommentRespRsm commentRespRsm = resp.getRsm();
			if(commentRespRsm != null){
				commentList = new ArrayList<Comment>();
				List<Long> commentIds = commentRespRsm.getComments();
				Map<String, Comment> commentMap = commentRespRsm.getComments_detail();
				
				for(Long id : commentIds){
					Comment comment = commentMap.get(String.valueOf(id));
					if(comment != null){
						List<Long> ref_ids = comment.getRef_ids();
						if(ref_ids != null && ref_ids.size() > 0){
							List<Comment> ref_comments = new ArrayList<Comment>();
							for(Long ref_id : ref_ids){
								Comment ref_comment = commentMap.get(String.valueOf(ref_id));
								if(ref_comment != null){
									ref_comments.add(ref_comment);
								}
							}
							comment.setRef_comments(ref_comments);
						}
						commentList.add(comment);
					}
				}
			}
		}

		return commentList;

	}
	
	
	/**
	 * Returns the server's own reply list, filled in place. If any detail map is missing, the list
	 * comes back unfilled. Entries whose ids are not found get a null comment or article.
	 */
	public static List<UserComment> parseUserCommentResp(UserCommentResp resp){
		List<UserComment> userCommentList = null;
		if(resp != null  && resp.getErrno() == 1){
			UserCommentRespRsm rsm = resp.getRsm();
			if(rsm != null){
				userCommentList = rsm.getReply_comments();
				Map<String, Comment> comments_detail = rsm.getComments_detail();
				Map<String, Article> article_detail = rsm.getArticle_detail();
				
				if(userCommentList != null && comments_detail != null && article_detail != null){					
					for(int i = 0; i < userCommentList.size();i++){
						UserComment userComment = userCommentList.get(i);
						
						if(userComment != null){
							String articleId = userComment.getArticle_id();
							long commentId = userComment.getComment_id();
							Comment comment = comments_detail.get(String.valueOf(commentId));
							Article article = article_detail.get(articleId);
							userComment.setComment(comment);
							userComment.setArticle(article);
						}
					}
				}
			}
		}
		return	userCommentList;
	}

	public static boolean checkUserHasLikeThisComment(String uid,Comment comment){
		if(comment != null){
			HashMap<String ,CommentLikeUser> likeUsers = comment.getLike_users();
			if(likeUsers != null && likeUsers.size() > 0){
				// String.valueOf turns a null uid into the key "null" for this lookup.
				return likeUsers.containsKey(String.valueOf(uid));
			}
		}
		return false;
	}
	
	public static int getLikeUsersCount(Comment comment){
		if(comment != null){
			HashMap<String ,CommentLikeUser> likeUsers = comment.getLike_users();
			if(likeUsers != null ){
				return likeUsers.size();
			}
		}
		return 0;
	}
	
	/**
	 * Mutates and returns the same comment. The uid is stored with a null value, which is enough
	 * for the like check and the count. Adding a uid that is already present keeps the count but
	 * replaces its stored user with null.
	 */
	public static Comment addCommentLikeUser(Comment comment,String uid){
		if(comment != null){
			HashMap<String, CommentLikeUser> likeUsers = comment.getLike_users();
			
			if(likeUsers == null ){
				likeUsers = new HashMap<String,CommentLikeUser>();
				comment.setLike_users(likeUsers);
			}
			likeUsers.put(uid,null);
		}
		return comment;
	}
	
	public static Comment removeCommentLikeUser(Comment comment,String uid){
		if(comment != null){
			HashMap<String, CommentLikeUser> likeUsers = comment.getLike_users();
			if(likeUsers != null){
				// Removing a uid that is not present changes nothing.
				likeUsers.remove(uid);
			}
		}
		return comment;
	}
}
