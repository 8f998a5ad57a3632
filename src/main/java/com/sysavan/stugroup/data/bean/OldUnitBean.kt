/*
 * Read-only record of one unit; equality and hashing compare all seven properties.
 */
package com.sysavan.stugroup.data.bean

data class OldUnitBean(
    val contentType: String,
    val neResource: OldUnitBeanResource,
    val title: String,
    val unitTypeId: Int,
    val sortIndex: Int,
    val owner: Int,
    val id: Int
)
