/*
 * Envelope of the get_hot_comments reply. fastjson matches JSON keys to the setter names, so
 * renaming a property breaks parsing.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;

/**
 * Reply of get_hot_comments, read by fastjson: {errno, err, rsm}. errno 1 means success.
 */
public class HotCommentResp implements Serializable {

    /**
     * An absent errno reads as 0, never as success.
     */
    private int errno;
    private String err;
    /**
     * Parsed straight into the hot comment list and total.
     */
    private HotCommentRespRsm rsm;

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

    public HotCommentRespRsm getRsm() {
        return rsm;
    }

    public void setRsm(HotCommentRespRsm rsm) {
        this.rsm = rsm;
    }

    @Override
    public String toString() {
        return "HotCommentResp{errno=" + errno +
                ", err='" + err + '\'' +
                ", rsm=" + rsm +
                '}';
    }
}
