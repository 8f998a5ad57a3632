/*
 * Mutable holder pairing a chord's interval string with its suffix.
 */
package com.zennolia.xsrmservice;

public class ChordType {
    public String intervals;
    public String suffix;
}
