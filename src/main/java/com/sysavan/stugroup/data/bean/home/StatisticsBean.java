/*
 * Two counters, a daily count and an overall count, both defaulting to zero.
 */
package com.sysavan.stugroup.data.bean.home;

public class StatisticsBean {
    public int todayCount;
    public int allCount;
}
