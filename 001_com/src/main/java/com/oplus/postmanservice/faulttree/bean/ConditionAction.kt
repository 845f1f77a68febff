/*
 * Pairs a required condition string with a behavior string that may be null.
 */
package com.oplus.postmanservice.faulttree.bean

data class ConditionAction(
    val condition: String,
    val behavior: String?
)
