package com.zennolia.xsrmservice.json;

/**
 * One point of a saved pen stroke.
 */
public class DoodlePoint {
    public int i;//点序号
    public float x;//相对乐谱左边的横坐标
    public float y;//纵坐标
}
