/*
 * Plain data holder for one image entry: numeric ids, image string and name.
 */
package com.sysavan.stugroup.data.bean.group;

public class ImagesDetailsBean {
    public int id;
    public String image;
    public int resourceId;
    public String name;
}
