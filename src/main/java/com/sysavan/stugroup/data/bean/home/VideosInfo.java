/*
 * Video entry holding ids, names, a video string and a userRecord integer.
 */
package com.sysavan.stugroup.data.bean.home;

public class VideosInfo {

    public int id;
    public String name;
    public String video;
    public String title;
    public String resourceId;
    public int userRecord;

}
