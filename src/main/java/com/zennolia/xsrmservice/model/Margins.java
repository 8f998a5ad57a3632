/*
 * Plain holder of five integer margins, all zero until assigned.
 */
package com.zennolia.xsrmservice.model;

public class Margins {

    public int left;
    public int right;
    public int top;
    public int bottom;
    public int middle;
}
