package com.zennolia.xsrmservice.json;

/**
 * n stays null and the numbers zero until set.
 */
public class USN {
    public String n;//音符名称
    public int b;//节拍时间
    public int p;//音名对应的音高
    public int i;//音符位置
}
