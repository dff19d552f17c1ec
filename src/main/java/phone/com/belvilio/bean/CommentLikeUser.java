package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 * A user who liked a comment: a value of Comment.like_users, whose keys are the likers' uids.
 */
public class CommentLikeUser implements Serializable {

    private long uid;
    private String nick_name;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    @Override
    public String toString() {
        return "CommentLikeUser{uid=" + uid +
                ", nick_name='" + nick_name + '\'' +
                '}';
    }
}
