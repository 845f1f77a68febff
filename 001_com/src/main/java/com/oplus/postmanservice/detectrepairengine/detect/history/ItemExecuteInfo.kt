/*
 * Holds a named, prefixed list of item strings with a priority that can be changed.
 */
package com.oplus.postmanservice.detectrepairengine.detect.history

data class ItemExecuteInfo(
    val name: String,
    val prefix: String,
    val items: List<String>,
    var priority: Int
)
