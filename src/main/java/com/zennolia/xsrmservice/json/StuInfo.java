/*
 * Holds one student's details. pic and type start as empty strings, while name stays null until it
 * is set.
 */
package com.zennolia.xsrmservice.json;

public class StuInfo {
    public String name;
    public int id;
    public String pic = "";
    public String type = "";//用途
}
