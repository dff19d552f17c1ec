/*
 * Payload of the hot-comment reply, bound by fastjson through its setters; toString prints both
 * fields.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.List;

/**
 * rsm of get_hot_comments: the hot comments (data) and the deal's total comment count.
 */
public class HotCommentRespRsm implements Serializable {

    /**
     * Null when the reply has no data key, so check before iterating.
     */
    private List<Comment> data;
    /**
     * The deal's total, which can exceed the number of hot comments in data.
     */
    private long comments_count;

    public List<Comment> getData() {
        return data;
    }

    public void setData(List<Comment> data) {
        this.data = data;
    }

    public long getComments_count() {
        return comments_count;
    }

    public void setComments_count(long comments_count) {
        this.comments_count = comments_count;
    }

    @Override
    public String toString() {
        return "HotCommentRespRsm{data=" + data +
                ", comments_count=" + comments_count +
                '}';
    }
}
