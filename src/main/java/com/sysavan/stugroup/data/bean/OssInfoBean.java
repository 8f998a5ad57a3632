/*
 * Carries three credential strings, all null until they are assigned.
 */
package com.sysavan.stugroup.data.bean;

public class OssInfoBean {

    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;

}
