/*
 * Holds one comment; Comment objects appear as the values of CommentRespRsm.comments_detail. Its
 * private fields are exposed through getters and setters named after the underscored fields, which
 * fastjson uses to match JSON keys. A comment can refer to other comments both by id in ref_ids
 * and as full objects in ref_comments, so one instance may carry nested replies. like_users maps
 * string keys to CommentLikeUser entries, and head_img and floor hold extra display data.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Comment implements Serializable {
    
    private long id;
    private String detail;
    private long up_count;
    private long ts;
    private long uid;
    private int verify;
    private String nick_name;
    private String ip;
    /**
     * Keys are strings, as JSON object keys are; the map stays null until a setter or parsing
     * fills it.
     */
    private HashMap<String, CommentLikeUser> like_users;
    private String article_id;
    private List<Long> ref_ids;
    /**
     * Each element is itself a Comment, so replies can nest inside replies.
     */
    private List<Comment> ref_comments;
    private int status;
    private int readed;
    private long read_ts;

    private String head_img; //用户头像
    /**
     * floor has no default and reads 0 until it is set.
     */
    private int floor; //楼层

    /**
     * A public no-argument constructor lets fastjson create an instance before filling its fields
     * through the setters.
     */
    public Comment() {
        super();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getUp_count() {
        return up_count;
    }

    public void setUp_count(long up_count) {
        this.up_count = up_count;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getVerify() {
        return verify;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public HashMap<String, CommentLikeUser> getLike_users() {
        return like_users;
    }

    public void setLike_users(HashMap<String, CommentLikeUser> like_users) {
        this.like_users = like_users;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public List<Long> getRef_ids() {
        return ref_ids;
    }

    public void setRef_ids(List<Long> ref_ids) {
        this.ref_ids = ref_ids;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getReaded() {
        return readed;
    }

    public void setReaded(int readed) {
        this.readed = readed;
    }

    public long getRead_ts() {
        return read_ts;
    }

    public void setRead_ts(long read_ts) {
        this.read_ts = read_ts;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    /**
     * Leaves out ref_comments and floor, so printing a comment never walks into its nested
     * replies.
     */
    @Override
    public String toString() {
        return "Comment{" +
                "id=" + id +
                ", detail='" + detail + '\'' +
                ", up_count=" + up_count +
                ", ts=" + ts +
                ", uid=" + uid +
                ", verify=" + verify +
                ", nick_name='" + nick_name + '\'' +
                ", ip='" + ip + '\'' +
                ", like_users=" + like_users +
                ", article_id='" + article_id + '\'' +
                ", ref_ids=" + ref_ids +
                ", status=" + status +
                ", readed=" + readed +
                ", read_ts=" + read_ts +
                ", head_img='" + head_img + '\'' +
                '}';
    }

    /**
     * The ref_comments accessors make it a bean property, so nested reply objects can be filled
     * the same way as the other fields.
     */
    public List<Comment> getRef_comments() {
        return ref_comments;
    }

    public void setRef_comments(List<Comment> ref_comments) {
        this.ref_comments = ref_comments;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
