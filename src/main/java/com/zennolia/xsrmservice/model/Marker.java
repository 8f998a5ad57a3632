/*
 * A Reading with a second weight and three boolean flags, all starting at zero or false.
 */
package com.zennolia.xsrmservice.model;

public class Marker extends Reading {

    public double weight2 = 0;
    public boolean visibleFlag = false;
    public boolean selectedFlag = false;
    public boolean hiddenFlag = false;
}
