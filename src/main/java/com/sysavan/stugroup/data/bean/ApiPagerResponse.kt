/*
 * Holds one page of a paged result and derives empty, first-page and has-more flags.
 */
package com.sysavan.stugroup.data.bean

import java.io.Serializable

/**
 * Description : 分页返回bean
 */
data class ApiPagerResponse<T>(
    var items: ArrayList<T>,
    var currentPage: Int,
    var pageSize: Int,
    var pages: Int,
    var size: Int,
    var total: Int
) : Serializable {
    fun isEmpty(): Boolean {
        return items.size == 0
    }

    fun isRefresh(): Boolean {
        return currentPage == 1
    }

    /**
     * True when the page is full, e.g. size 10 of pageSize 10.
     */
    fun hasMore(): Boolean {
        return pageSize == size
    }
}
