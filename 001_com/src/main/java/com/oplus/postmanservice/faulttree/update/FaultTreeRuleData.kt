/*
 * Payload of the rule response; its list is saved together with the fault tree config.
 */
package com.oplus.postmanservice.faulttree.update

import com.oplus.postmanservice.faulttree.bean.DiagRule

internal data class FaultTreeRuleData(
        val diagRuleList : List<DiagRule>
)
