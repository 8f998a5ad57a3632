/*
 * Holds one page of results with its page counters and reports whether it is empty, the first
 * page, or followed by more pages.
 */
package com.sysavan.stugroup.data.bean.home

import java.io.Serializable

data class PagersBaseBean<T>(
    var records:ArrayList<T>,
    var current: Int? = 0,
    var pageSize: Int? = 0,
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
        return  (current ?: 0) == 1

    }
    /**
     * 判断是否还有更多
     */
    fun hasMore(): Boolean {
        // With current 2 and pages 3 this is true; a null pages gives false.
        return (current ?: 0) < (pages ?: 0)
    }
}
