/*
 * Plain holder for row, column and group indices, which default to -1, and a scale that defaults
 * to 1.0.
 */
package com.zennolia.xsrmservice.ui;

public class ViewConfig {
    public int rowIndex = -1;
    public int colIndex = -1;
    public int groupIndex = -1;
    public double scale = 1.0;
}
