package com.sysavan.stugroup.data.bean.home

import java.io.Serializable

/**
 * 书本（课程）条目；items 是下一级资源，isSelect 只在本地标记选中
 */
data class HomeBookBeanItem(
    val bookId: Int,
    val name: String,
    val cover: String?,
    val title: String?,
    val status: Int,
    val attempt: Int?,
    val schoolRole: Int,
    val teacherRole: Int,
    val coverType: Int?,
    val jump: Int,
    val type: Int,
    val parentId: Int,
    val parentType: Int,
    var items: ArrayList<HomeBookResourceItem>?,
    var isSelect: Boolean = false
) : Serializable
