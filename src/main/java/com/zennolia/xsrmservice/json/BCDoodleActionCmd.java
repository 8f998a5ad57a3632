/*
 * Serializes a doodle broadcast as xs_doodle_act{...}. It writes the base fields, then ac and pg,
 * and adds the stroke fields for one action code only.
 */
package com.zennolia.xsrmservice.json;

public class BCDoodleActionCmd extends BroadcastCmd {
    public int ac;//动作
    public int pg;//页码
    public float pw;//笔宽
    public int pc;//点个数
    public SysPos lt;//笔迹左上点
    public SysPos ct;//笔迹中心点
    public SysPos rb;//笔迹右下点
    public int id;//笔迹id
    public int nm;//笔画笔迹点个数
    public int tn;//触摸点数
    public String da = "";//笔迹点数据

    /**
     * Shared by every instance. getNextId increments it before returning, so successive calls
     * return 0, 1, 2 and so on. The result is not stored in id.
     */
    private static int currId = -1;

    public int getNextId() {
        return ++currId;
    }

    @Override
    public String toJsonString(boolean binFlag) {
        String jsonString = "xs_doodle_act" + "{" + super.toJsonString(binFlag);
        jsonString += (",ac:" + ac);
        jsonString += (",pg:" + pg);
        // The stroke fields are written only when ac equals 0x0104, and in that case lt, ct and rb
        // must be non-null. da is placed between double quotes exactly as stored.
        if (ac == 0x0104) {
            jsonString += (",pw:" + pw);
            jsonString += (",pc:" + pc);
            jsonString += (",lt:" + lt.toJsonString());
            jsonString += (",ct:" + ct.toJsonString());
            jsonString += (",rb:" + rb.toJsonString());
            jsonString += (",id:" + id);
            jsonString += (",nm:" + nm);
            jsonString += (",tn:" + tn);
            jsonString += (",da:\"" + da + "\"");
        }
        jsonString += "}";
        return jsonString;
    }

}
