/*
 * Holds an error number, its count, a repair number and an optional map of StampEvent lists.
 */
package com.oplus.postmanservice.faulttree.bean

import com.oplus.postmanservice.common.stampdata.StampEvent

data class ErrorNodeInfo(
    val errorNo: String?,
    val errorCount: Int,
    val repairNo: String?,
    val filterStampEventMap: Map<String, List<StampEvent>>? = null
)
