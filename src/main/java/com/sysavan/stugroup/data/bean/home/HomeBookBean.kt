/*
 * One page of HomeBookBeanItem results plus its paging counters.
 */
package com.sysavan.stugroup.data.bean.home

data class HomeBookBean(
    val currentPage: Int,
    val items: List<HomeBookBeanItem>,
    val pageSize: Int,
    val pages: Int,
    val size: Int,
    val total: Int
)
