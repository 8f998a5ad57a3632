/*
 * Serializes a parameter broadcast as xs_set_param{...} that carries only the parameters given a
 * value. A default of -1 means the field is left out.
 */
package com.zennolia.xsrmservice.json;

public class BCSetParamCmd extends BroadcastCmd {
    public int bg = -1;
    public int mt = -1;
    public int cc = -1;
    public int tc = -1;
    public int tp = -1;
    public double pt = -1;
    public double lt = -1;
    public int hm = -1;
    public int rn = -1;
    public int cn = -1;
    public long rr = -1;

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_set_param" + "{" + super.toJsonString(binFlag);
        if (bg != -1)
            jsonString += (",bg:" + bg);
        if (mt != -1)
            jsonString += (",mt:" + mt);
        // cc uses a wider rule and is dropped for any negative value. tc is dropped at 0 as well
        // as below 0.
        if (cc >= 0)
            jsonString += (",cc:" + cc);
        if (tc > 0)
            jsonString += (",tc:" + tc);
        if (tp != -1)
            jsonString += (",tp:" + tp);
        if (pt != -1)
            jsonString += (",pt:" + pt);
        if (lt != -1)
            jsonString += (",lt:" + lt);
        if (hm != -1)
            jsonString += (",hm:" + hm);
        if (rn != -1)
            jsonString += (",rn:" + rn);
        if (cn != -1)
            jsonString += (",cn:" + cn);
        if (rr != -1)
            jsonString += (",rr:" + rr);
        // Example: with bg set to 2, tc set to 0, the rest left at -1, er unset and binFlag false,
        // the result ends with pd:0,bg:2}.
        jsonString += ("" + "}");
        return jsonString;
    }
}
