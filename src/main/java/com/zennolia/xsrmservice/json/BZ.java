/*
 * Holds one measure's data. a starts as an empty string, while t_ch stays null until it is set.
 */
package com.zennolia.xsrmservice.json;

import java.util.List;

public class BZ {
    public String n;//小节名
    public String s;//小节文字
    public List<T_Ch> t_ch;//带时的和弦
    public String a = "";//代替小节名的文字
    public boolean t;
}
