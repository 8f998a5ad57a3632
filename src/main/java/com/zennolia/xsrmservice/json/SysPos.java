/*
 * Stores a position as a system index plus x and y fixed-point values scaled by 2048. It converts
 * normalized coordinates in and out and writes the position as {s:N,x:N,y:N}.
 */
package com.zennolia.xsrmservice.json;

public class SysPos {
    public int s;//系统下标
    public int x;//横坐标
    public int y;//纵坐标

    public static final int POSTRANS_RES = 2048;

    public SysPos(int system, double normalX, double normalY)//归一化坐标转为定点坐标
    {
        this.s = system;
        // The cast truncates toward zero, so 0.5 gives 1024 and 0.9999 gives 2047. getNormalX then
        // returns 2047/2048, which is about 0.9995.
        this.x = (int) (normalX * POSTRANS_RES);
        this.y = (int) (normalY * POSTRANS_RES);
    }

    public double getNormalX()//归一化横坐标
    {
        return (x / (double) POSTRANS_RES);
    }

    public double getNormalY()//归一化纵坐标
    {
        return (y / (double) POSTRANS_RES);
    }

    public String toJsonString() {
        String jsonString = "";
        jsonString += "{";
        jsonString += ("s:" + s);
        jsonString += ("" + ",x:" + x);
        jsonString += ("" + ",y:" + y);
        jsonString += ("" + "}");
        return jsonString;
    }

}
