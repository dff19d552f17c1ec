/*
 * Declares the client operations for the deal list and for article comments: reading hot and paged
 * comments, posting and liking a comment, and reading one user's comments and their new-reply
 * count. The user-bound calls take a User that supplies login details.
 */
package phone.com.belvilio.api;

import phone.com.belvilio.bean.CommentResp;
import phone.com.belvilio.bean.HotCommentResp;
import phone.com.belvilio.bean.User;
import phone.com.belvilio.bean.UserCommentResp;

public interface Api {
    // 获取专柜商品
    String getDiscountList(Pager pager);

    // 获取热门评论
    HotCommentResp getHotComments(String article_id);

    // 获取非热门评论
    CommentResp getComments(String article_id, Pager pager);

    // 新增一个评论
    ApiResponse addComment(String article_id, String article_title,
                           String article_share_url, String detail, long ref_comment_id, User user);

    // 给一个评论点赞
    ApiResponse likeComment(long comment_id, User user);

    // 获取某个用户的所有评论
    UserCommentResp getUserComments(User user, Pager pager);

    // 获得用户新的回复评论的条数
    long getUserCommentsNewCount(User user);

}
