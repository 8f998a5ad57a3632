/*
 * Describes one examination paper item: most fields are nullable, but answer, createdAt, id and
 * sresourceAudiovisuals are required, the last listing ExaminationPaperPicsBean entries.
 */
package com.sysavan.stugroup.data.bean.home

data class ExaminationPaperBean(
    val answer: String,
    val answerType: String?,
    val attempt: Int?,
    val bookId: Int?,
    val content: String?,
    val contentType: String?,
    val count: String?,
    val cover: String?,
    val createdAt: String,
    val id: Int,
    val name: String?,
    val pieceId: Int?,
    val sortIndex: Int?,
    val title: String?,
    val url: String?,
    val sdkId:Int?,
    val titleUrl:String?,
    val urls: List<String>?,
    val sresourceAudiovisuals: List<ExaminationPaperPicsBean>

)
