/*
 * Describes one fault tree node that holds its child nodes recursively. Each node also keeps
 * mutable per-run state: the stamp events filtered for it and its evaluated NodeStatus, which
 * reset() returns to the starting values. The companion object turns a ResultLevel into a
 * DiagnosisResult code.
 */
package com.oplus.postmanservice.faulttree.bean

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.detect.result.DiagnosisResult

data class FaultNode(
    val nodeId: String,
    val diagId: String = "",
    val label: String,
    val diagType: String,
    val children: List<FaultNode>?,
    val resultLevel: String = "0"
){

    var filterStampEventMap: MutableMap<String, MutableList<StampEvent>>? = null
    var result = NodeStatus.UNKNOWN

    /**
     * 重置节点状态
     */
    fun reset() {
        filterStampEventMap?.clear()
        filterStampEventMap = null
        result = NodeStatus.UNKNOWN
    }

    companion object {
        const val DIAG_ID_SIZE = 6
        const val INTERNAL = "cause_sort"
        const val BASIC = "base_event"
        /**
         * Only NORMAL, REFERENCE and UNSUPPORTED get their own codes; any other ResultLevel falls
         * through to ABNORMAL's code.
         */
        fun getResult(rl: ResultLevel): String {
            return when (rl) {
                ResultLevel.NORMAL -> DiagnosisResult.NORMAL.code
                ResultLevel.REFERENCE -> DiagnosisResult.REFERENCE.code
                ResultLevel.UNSUPPORTED -> DiagnosisResult.UNSUPPORTED.code
                else -> DiagnosisResult.ABNORMAL.code
            }
        }
    }

}
