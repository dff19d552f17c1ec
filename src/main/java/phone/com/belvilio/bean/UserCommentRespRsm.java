/*
 * Serializable response holder for reply comments: a list of UserComment entries stored next to
 * two String-keyed maps, one of Comment objects and one of Article objects, each exposed through a
 * plain getter and setter.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UserCommentRespRsm implements Serializable{

	private List<UserComment> reply_comments;
	private Map<String,Comment> comments_detail;	
	private Map<String,Article> article_detail;
	
	public List<UserComment> getReply_comments() {
		return reply_comments;
	}
	public void setReply_comments(List<UserComment> reply_comments) {
		this.reply_comments = reply_comments;
	}
	public Map<String, Comment> getComments_detail() {
		return comments_detail;
	}
	public void setComments_detail(Map<String, Comment> comments_detail) {
		this.comments_detail = comments_detail;
	}
	public Map<String, Article> getArticle_detail() {
		return article_detail;
	}
	public void setArticle_detail(Map<String, Article> article_detail) {
		this.article_detail = article_detail;
	}
	/**
	 * Builds its text from each collection's own toString, so a field that is null prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return "UserCommentRespRsm{" +
				"reply_comments=" + reply_comments +
				", comments_detail=" + comments_detail +
				", article_detail=" + article_detail +
				'}';
	}
}
