/*
 * Message record with title, content, sender name, creation text and a read-state flag.
 */
package com.sysavan.stugroup.data.bean.home;

public class NewsMsgInfo {
    public int id;
    public String content;
    public String title;
    public String createdAt;
    public String name;
    /**
     *  0未读 1已读
     */
    public int isSee;
}
