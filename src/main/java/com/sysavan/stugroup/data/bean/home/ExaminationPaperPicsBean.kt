/*
 * One media entry with cover, video, sortIndex and resourceId, all required.
 */
package com.sysavan.stugroup.data.bean.home

data class ExaminationPaperPicsBean(
    val cover: String,
    val id: Int,
    val resourceId: Int,
    val sortIndex: Int,
    val video: String
)
