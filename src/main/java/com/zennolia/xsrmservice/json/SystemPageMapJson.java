package com.zennolia.xsrmservice.json;

/**
 * Where one system (line) of the score stands: its page, index, centre y, height, top and bottom.
 */
public class SystemPageMapJson {
    public int s;//系统下标
    public int p;//页码
    public double y;//中心纵坐标
    public double h;//高度
    public double t;//上边
    public double b;//下边
}
