/*
 * Sends one fault_tree_has_update event. Its has_updated value is whatever FaultTreeUpdater
 * passes, which is "yes", "no" or "failed".
 */
package com.oplus.postmanservice.faulttree.update

import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ContextUtils

internal object Reporter {
    fun reportFaultTreeHasUpdate(value: String) {
        EventReporter.Builder("update_type", "fault_tree_has_update")
                .setContext(ContextUtils.getContext())
                .setLogMap("has_updated", value)
                .report()
    }
}
