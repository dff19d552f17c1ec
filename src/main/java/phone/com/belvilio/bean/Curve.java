/*
 * Holds price-history data: two lists of CurvePoint pairs, a result string, divunit, currency and
 * a source string.
 */
package phone.com.belvilio.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Curve implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * CurvePoint is an inner class, not a static one, so each point is created through and tied to
     * an enclosing Curve instance.
     */
    public class CurvePoint implements Serializable{

        private static final long serialVersionUID = 1L;
        public int pi;// 15,
        public int tm;// 1395280880
    }

    public String result = "";// "ok",
    public ArrayList<CurvePoint> self_curve; // []/ 自身历史价格（由tm和pi组成）
    public ArrayList<CurvePoint> other_curve;// [] / 同品类平均价格（由tm和pi组成）
    public int divunit;// 5,  / 单位*价格
    public String currency = "";
    public String from;
}
