package com.sysavan.stugroup.data.bean

/**
 * Flags are plain ints: isForce 1 forces the update, and type 0 means Android.
 */
data class AppVersion(
    val contents: String,//相关介绍
    val createdAt: String,//创建时间
    val isForce: Int,//是否强制更新 0不强制 ｜ 1强制
    val type: Int,//0平台Android ｜ 1平台ios
    val url: String,//更新地址
    val versionCode: Int,//版本代码
    val versionName: String//版本名称
)
