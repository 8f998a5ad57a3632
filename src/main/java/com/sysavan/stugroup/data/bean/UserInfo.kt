package com.sysavan.stugroup.data.bean

/**
 * 教师信息
 */
data class UserInfo(val id: Int, val phone: String?, val nickname: String?, val avatar: String?)
