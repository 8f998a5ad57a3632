/*
 * Holds a page of SmartHomeInfo records with the same empty, first-page and more-pages checks as
 * PagersBaseBean, but pageSize defaults to 100.
 */
package com.sysavan.stugroup.data.bean.home

import java.io.Serializable

data class SmartHomeBean(
    var records: ArrayList<SmartHomeInfo>,
    var current: Int? = 0,
    var pageSize: Int? = 100,
    var pages: Int? = 0,
    var size: Int? = 0,
    var total: Int? = 0
) :Serializable  {
    /**
     * 判断是否是空数据
     */
    fun isEmpty(): Boolean {
        return records.size == 0
    }
    /**
     * 判断是否是第一页
     */
    fun isRefresh(): Boolean {
        // A null current counts as 0, so only page 1 is a refresh.
        return  (current ?: 0) == 1

    }
    /**
     * 判断是否还有更多
     */
    fun hasMore(): Boolean {
        return (current ?: 0) < (pages ?: 0)
    }
}
