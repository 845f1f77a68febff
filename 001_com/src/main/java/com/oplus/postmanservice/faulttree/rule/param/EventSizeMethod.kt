/*
 * Counts stamp events, either across all event names or only for the names given as args.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object EventSizeMethod: DiagnosisRuleMethod() {

    private fun listIsEmpty(list: List<String>): Boolean {
        list.forEach {
            if (it != "") {
                return false
            }
        }
        return true
    }

    /**
     * Zero args is accepted, because having no names means counting everything.
     */
    override fun methodArgsLimit(): Int {
        return 0
    }

    override fun run(
        methodDefinition: MethodDefinition,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Any {
        val eventNameList = methodDefinition.args
        if (stampEventMap == null) {
            return 0
        }
        //A null event name is not used to filter all events
        if (eventNameList.isNullOrEmpty() || listIsEmpty(eventNameList)) {
            // The whole map is summed when no arg is a non-empty name; for example, args ["", ""]
            // count every event.
            var size = 0
            stampEventMap.forEach { (_, stampEvents) ->
                size += stampEvents.size ?: 0
            }
            return size
        }

        // Names are summed as given. A name missing from the map adds 0, and a repeated name
        // counts again, so ["A","A"] with 3 A events gives 6.
        var size = 0
        eventNameList.forEach {
            val stampList = stampEventMap[it]
            size += stampList?.size ?: 0
        }
        return size
    }
}
