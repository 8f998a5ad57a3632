/*
 * Version record with name, code, notes, a link string and an integer isForce flag.
 */
package com.sysavan.stugroup.data.bean.home;

public class VersionResultBean {
    public String contents;
    public String versionName;
    public int versionCode;
    public String createdAt;
    public int id;
    public String notes;
    public int isForce;
    public String url;
}
