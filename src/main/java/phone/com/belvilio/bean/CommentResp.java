/*
 * Envelope of the get_comments reply. fastjson fills it through the setters, so the property names
 * must match the JSON keys.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 * Reply of get_comments, read by fastjson: {errno, err, rsm}. errno 1 means success.
 */
public class CommentResp implements Serializable {

    /**
     * Stays 0 when the key is missing, which does not count as success.
     */
    private int errno;
    private String err;
    /**
     * Typed payload, so the comment list is parsed in the same pass.
     */
    private CommentRespRsm rsm;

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

    public CommentRespRsm getRsm() {
        return rsm;
    }

    public void setRsm(CommentRespRsm rsm) {
        this.rsm = rsm;
    }

    @Override
    public String toString() {
        return "CommentResp{errno=" + errno +
                ", err='" + err + '\'' +
                ", rsm=" + rsm +
                '}';
    }
}
