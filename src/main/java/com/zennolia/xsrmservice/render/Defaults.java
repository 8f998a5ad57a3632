package com.zennolia.xsrmservice.render;

/**
 * Config's settings under the name the views use, plus the screen ratios (against 1920 x 1200) and
 * the threshold pair the score screens set.
 */
public class Defaults extends Config {
    public static double widthRatio = 1.0;
    public static double heightRatio = 1.0;
    public static double thresholdHigh;
    public static double thresholdLow;
}
