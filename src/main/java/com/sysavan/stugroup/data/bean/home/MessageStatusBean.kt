package com.sysavan.stugroup.data.bean.home

/**
 * 消息状态：未读消息条数
 */
data class MessageStatusBean(val count: Int = 0)
