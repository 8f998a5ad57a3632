package com.zennolia.xsrmservice.json;

/**
 * k stays null and the numbers zero until set.
 */
public class T_Ch {
    public double t;//绝对时间
    public String k;//和声
    public int i;//小节序号
}
