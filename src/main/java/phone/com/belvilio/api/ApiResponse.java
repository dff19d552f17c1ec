package phone.com.belvilio.api;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * The comment API's reply envelope {errno, err, rsm}, read by fastjson. errno 1
 * (ApiConfigs.ERRNO_OK) means success; err is the server's message; rsm is the payload, kept as
 * a JSONObject because it differs per call (e.g. new_count).
 */
public class ApiResponse implements Serializable {

    private int errno;
    private String err;
    private JSONObject rsm;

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

    public JSONObject getRsm() {
        return rsm;
    }

    public void setRsm(JSONObject rsm) {
        this.rsm = rsm;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "errno=" + errno +
                ", err='" + err + '\'' +
                ", rsm=" + rsm +
                '}';
    }
}
