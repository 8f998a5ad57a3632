/*
 * Data holder for one ranking row; only ph and position can change after construction.
 */
package com.sysavan.stugroup.data.ranking

data class StudentDoHomeworkRankBean(
     val avatar: String,
     val complete: Int,
     val count: Int,
     val id: Int,
     val nickname: String,
     val phone: String,
     var ph: Int,
     var position: Int
)
