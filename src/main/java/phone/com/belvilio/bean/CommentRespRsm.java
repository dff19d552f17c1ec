/*
 * Holds the result section of a comment-list reply: comments is a list of Long values,
 * comments_detail maps string keys to Comment objects, and comments_count is a separate long
 * total.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CommentRespRsm implements Serializable {

    private List<Long> comments;
    /**
     * The keys here are strings while comments holds Long values, so any lookup from one into the
     * other needs a conversion such as String.valueOf.
     */
    private Map<String, Comment> comments_detail;
    private long comments_count;

    public List<Long> getComments() {
        return comments;
    }

    public void setComments(List<Long> comments) {
        this.comments = comments;
    }

    public Map<String, Comment> getComments_detail() {
        return comments_detail;
    }

    public void setComments_detail(Map<String, Comment> comments_detail) {
        this.comments_detail = comments_detail;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long comments_count) {
        this.comments_count = comments_count;
    }

    /**
     * Prints all three fields, including each Comment through that class's own toString.
     */
    @Override
    public String toString() {
        return "CommentRespRsm{" +
                "comments=" + comments +
                ", comments_detail=" + comments_detail +
                ", comments_count=" + comments_count +
                '}';
    }
}
