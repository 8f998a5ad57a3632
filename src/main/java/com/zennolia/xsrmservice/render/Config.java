/*
 * Global rendering settings kept as mutable static fields and set once in a static block; Element
 * reads selected for style caching and the scale values for sizing.
 */
package com.zennolia.xsrmservice.render;

public class Config {
    public static double unitScale;
    public static double scaleD;
    public static double scaleA;
    public static double scaleB;
    public static double scaleC;
    public static int selected;
    public static double defaultSize;
    public static String fontName;

    static {
        unitScale = 1.0;
        scaleD = 1.0;
        scaleA = 0.3;
        scaleB = 0.2;
        scaleC = 1.0;
        selected = 0;
        defaultSize = 25.0;
        fontName = "piano";
    }
}
