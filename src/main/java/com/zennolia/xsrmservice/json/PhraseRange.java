package com.zennolia.xsrmservice.json;

/**
 * One phrase of a piece: start/end measure and beat (beats count from 1) and its hand.
 */
public class PhraseRange {
    public int sm;//起始小节
    public int sb;//起始拍
    public int em;//结束小节
    public int eb;//结束拍
    public int h;//手
}
