/*
 * Carries one book entry, and amount uses BigDecimal for exact decimal arithmetic.
 */
package com.sysavan.stugroup.data.bean

import java.math.BigDecimal

/**
 * isSelect defaults to false and, as a constructor field, takes part in equality.
 */
data class OneLevelInfo(
    val cover: String,
    var amount: BigDecimal,
    val bookName: String,
    val title: String,
    val tags: String,
    var orderStatus: Int,
    val bookId: Int,
    val themeId: Int,
    val attempt: Int,
    val bookStatus: Int,
    var status: Int,
    val bookCount: Int,
    var isSelect: Boolean = false,
)
