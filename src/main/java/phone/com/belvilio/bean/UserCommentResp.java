/*
 * Envelope of the app_get_user_comments reply. fastjson fills it through the setters, with rsm
 * parsed into UserCommentRespRsm.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 * Reply of app_get_user_comments, read by fastjson: {errno, err, rsm}. errno 1 means success.
 */
public class UserCommentResp implements Serializable {

    /**
     * Defaults to 0 when absent, which counts as failure.
     */
    private int errno;
    private String err;
    private UserCommentRespRsm rsm;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErr() {
        return err;
    }

    public void setErr(String err) {
        this.err = err;
    }

    public UserCommentRespRsm getRsm() {
        return rsm;
    }

    public void setRsm(UserCommentRespRsm rsm) {
        this.rsm = rsm;
    }

    @Override
    public String toString() {
        return "UserCommentResp{errno=" + errno +
                ", err='" + err + '\'' +
                ", rsm=" + rsm +
                '}';
    }
}
