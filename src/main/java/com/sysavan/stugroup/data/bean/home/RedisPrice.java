/*
 * Price option that keeps money values as BigDecimal for exact decimals, plus a share-bonus count
 * and a sort order.
 */
package com.sysavan.stugroup.data.bean.home;

import java.math.BigDecimal;

public class RedisPrice {
    public int id;
    public String title;
    public BigDecimal amount; // 原价
    public String name;
    public BigDecimal count; //优惠券面值
    public int shareAmount;//分享增加次数
    public int sortIndex;//排序
}
