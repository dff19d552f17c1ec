/*
 * One reply to the user in the user's comment list. The ids and the unread flag come from the list
 * entry itself. comment and article start null and are filled in afterwards from the detail maps,
 * by comment_id and article_id. toString prints everything, nested objects included.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 * One entry of reply_comments: a reply to the user (comment_id, on article_id; is_new 1 while
 * unread). CommentHelper.parseUserCommentResp fills comment and article from the detail maps.
 */
public class UserComment implements Serializable {

    /**
     * Key into the comment detail map.
     */
    private long comment_id;
    /**
     * Key into the article detail map; a string while comment_id is numeric.
     */
    private String article_id;
    /**
     * An int flag, so it is compared against 1 rather than read as a boolean.
     */
    private int is_new;
    /**
     * Null until matched from the comment details.
     */
    private Comment comment;
    /**
     * Null until matched from the article details.
     */
    private Article article;

    public long getComment_id() {
        return comment_id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Article getArticle() {
        return article;
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public String toString() {
        return "UserComment{comment_id=" + comment_id +
                ", article_id='" + article_id + '\'' +
                ", is_new=" + is_new +
                ", comment=" + comment +
                ", article=" + article +
                '}';
    }
}
