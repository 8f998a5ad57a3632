/*
 * Pairs a nullable initial and position with a mutable isSelect flag that starts false.
 */
package com.sysavan.stugroup.data.bean.glod

data class GlodRankStudentRankingInfo(
    val initial: String?,
    val position: Int?,
    var isSelect: Boolean = false
)
