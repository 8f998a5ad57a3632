package com.sysavan.stugroup.data.bean.home

import java.io.Serializable

/**
 * 书本下的资源条目（试卷、听辨等），随 intent 传给试卷页
 */
data class HomeBookResourceItem(
    val bookId: Int,
    val cover: String?,
    val name: String,
    val parentId: Int,
    val parentType: Int,
    val status: Int,
    val type: Int,
    val title: String?,
    val jump: Int,
    val coverType: Int?
) : Serializable
