/*
 * Holds one student's data. coins and sumCoins may be null, while position, coinType and isSelect
 * can change after creation.
 */
package com.sysavan.stugroup.data.bean.glod

data class GlodRankStudentBean(
    val nickname: String,
    val id: Int,
    val avatar: String,
    val phone: String,
    val phones: String,
    val initial: String,
    val coins: Int?,
    val sumCoins: Int?,
    var position: Int,
    var coinType: Int = 0,
    var isSelect: Boolean = false
)
