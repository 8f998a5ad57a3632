package com.zennolia.xsrmservice.pitch;

/**
 * 检测到的采样信息
 */
public class Sample {
    /**
     * 帧序号
     */
    public int frameIndex;

    /**
     * 系列号
     */
    public int pageId;

    /**
     * 经过缩放的采样值
     */
    public double scaledValue;

    /**
     * 收集样本的时间
     */
    public long timestamp;
}
