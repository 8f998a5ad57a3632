/*
 * Serializes a recognition reply as xs_rec_nl{RetCmd fields,rr,pc,cn,sk}, always writing all four.
 * rr is a long, so it prints without a decimal point.
 */
package com.zennolia.xsrmservice.json;

public class RetRecogNLCmd extends RetCmd {
    public long rr;//识谱结果
    public int pc;//总笔迹点个数
    public int cn;//本片段序号
    public int sk;//漏画点个数

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_rec_nl" + "{" + super.toJsonString(binFlag);
        jsonString += ("" + ",rr:" + rr);
        jsonString += ("" + ",pc:" + pc);
        jsonString += ("" + ",cn:" + cn);
        jsonString += ("" + ",sk:" + sk);
        jsonString += ("" + "}");
        return jsonString;
    }

}
