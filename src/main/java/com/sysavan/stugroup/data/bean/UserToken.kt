package com.sysavan.stugroup.data.bean

/**
 * 账号登录返回的凭证
 */
data class UserToken(val userId: Int, val loginCode: String)
