/*
 * Holds one double value; the constructor ignores its weightType argument.
 */
package com.zennolia.xsrmservice.pitch;

/**
 * 中心频率以及浮动范围
 */
public class Weight {
    public double value;

    /**
     * 构建权重
     */
    public Weight(int weightType) {
    }

    @Override
    public String toString() {
        // Returns Object's default text, the class name and hash code.
        String s = super.toString();

        return s;
    }
}
