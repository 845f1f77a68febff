/*
 * Holds one detection category's texts, item ids, duration in seconds, and auto and selected
 * flags, selected by default.
 */
package com.oplus.postmanservice.self.ui.select

data class CategoryState(
    var title: String = "",
    var key: String = "",
    var des: String = "",
    val idList: List<String> = arrayListOf(),
    var isAutoItem: Boolean = true,
    var timeInSecond: Int = 0,
    var isSelected: Boolean = true
)
