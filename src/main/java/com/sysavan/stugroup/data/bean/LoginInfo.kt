package com.sysavan.stugroup.data.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Description : 登录返回信息
 */
@Parcelize
data class LoginInfo(
    var id: Int,
    var userId: Int,
    var userType: Int,
    var loginCode: String,
    var expiredAt: String,
    var createdAt: String,
    var updatedAt: String
) : Parcelable
