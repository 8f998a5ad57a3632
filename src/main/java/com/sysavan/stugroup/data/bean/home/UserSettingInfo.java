/*
 * User profile record: contact and display fields, membership status and expiry, coins, school,
 * and a new-user flag. Numbers default to zero and strings to null.
 */
package com.sysavan.stugroup.data.bean.home;

public class UserSettingInfo {
    public int id;
    public String phone;
    public String nickname;
    public String avatar;
    public String createdAt;
    public String equipmentCode;
    //1非vip2vip
    public int classStatus;
    public int guide;
    public String stuRoleCreatedAt;
    public int coins;
    public int schoolId;
    public String schoolName;
    public String expirationTime;//vip过期时间
    
    public int isNew;//是否为新人
}
