/*
 * Mutable record of one note's track over sampled frames: its time span, count, minimum, maximum,
 * mean and peak, refresh state, and a Sample.
 */
package com.zennolia.xsrmservice.pitch;

/**
 * 采样帧中指定音符的轨迹
 */
public class FrameRecord {
    public long firstTime;
    public long lastTime;
    public int count;
    public double minimum;
    public double maximum;
    public double mean;

    public long updatedAt;  // 刷新时间
    public boolean stale;     // 是否过时

    public double peak; // 峰值

    /**
     * 采样到的点
     */
    public Sample sample;
}
