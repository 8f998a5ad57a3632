/*
 * Groups a unit type's cover, title and list of OldUnitBean entries.
 */
package com.sysavan.stugroup.data.bean

/**
 * index defaults to 1 and isSelect to false.
 */
data class TwoLevelBean(val cover: String,
                        val title: String,
                        val unitTypeId: Int,
                        var index: Int = 1,
                        var isSelect: Boolean = false,
                        val themeList: MutableList<OldUnitBean>)
