package com.zennolia.xsrmservice.json;

import java.util.List;

/**
 * A piece's practice config, "<pieceId>.cfg" (Gson): phrases, kept marks, version, challenge tempo, zoom threshold.
 */
public class RealCfg {
    public int vn;//需要的服务版本
    public double ct;//挑战速度
    public double ye = -1;//缩放阈值，-1 不变
    public List<Integer> me;//保留的标记
    public List<PhraseRange> ph;//分句
    public List<Integer> k;//调号变化的小节

    /**
     * The measure whose key holds at the given measure: the last key change at or before it, else the measure itself.
     */
    public int seachK(int measure) {
        int found = -1;
        if (k != null) {
            for (int m : k) {
                if (m <= measure && m > found)
                    found = m;
            }
        }
        return found < 0 ? measure : found;
    }
}
