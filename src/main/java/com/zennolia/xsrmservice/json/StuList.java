/*
 * Wraps a list of student-info commands under l, which stays null until it is assigned.
 */
package com.zennolia.xsrmservice.json;

import java.util.List;

public class StuList {
    public List<BCStuInfoCmd> l;
}
