/*
 * Mutable summary of one theme; isSelect defaults to false when omitted.
 */
package com.sysavan.stugroup.data.bean

data class ThemeInfo(
        var themeName: String,
        var cover: String,
        var themeId: Int,
        var bookCount: Int,
        var isSelect: Boolean = false
)
