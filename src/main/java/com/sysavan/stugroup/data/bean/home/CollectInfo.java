/*
 * Collected item that links ids and book names to a PresourceInfo. isSelect starts false to track
 * list selection.
 */
package com.sysavan.stugroup.data.bean.home;

public class CollectInfo {

    public int id;
    public int bookId;
    public String name;
    public String bookName;
    public String topLevelBookName;
    public PresourceInfo resource;

    public int collectionId;
    public int resourceId;
    public boolean isSelect = false;
    public String parentName;//上级名字

}
