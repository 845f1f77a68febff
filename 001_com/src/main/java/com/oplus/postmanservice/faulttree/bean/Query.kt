/*
 * Holds a list of event IDs together with a start day that may be null.
 */
package com.oplus.postmanservice.faulttree.bean

data class Query(
        val eventIds: List<String>,
        val startDay: String?,
)
