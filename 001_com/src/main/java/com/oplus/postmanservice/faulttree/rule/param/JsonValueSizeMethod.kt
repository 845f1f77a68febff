/*
 * Counts the events logged under a module tag whose value at a JSON key equals any of the listed
 * values. The arguments are the tag, the key, then one or more candidate values. Fewer than three
 * arguments, or a missing or empty event map, gives 0.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object JsonValueSizeMethod : DiagnosisRuleMethod() {
    private const val ARGS_SIZE_LIMIT = 3
    override fun run(
        methodDefinition: MethodDefinition,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Int {
        if (stampEventMap.isNullOrEmpty()) {
            return 0
        }
        val args = methodDefinition.args
        if (args.isNullOrEmpty() || args.size < ARGS_SIZE_LIMIT) {
            return 0
        }

        val logModuleTag = args[0]
        val logKey = args[1]
        val logValue = args.subList(2, args.size)
        val events = stampEventMap[logModuleTag]

        var ret = 0
        if (events.isNullOrEmpty()) {
            return ret
        }
        // For example, with args ["wifi", "state", "1", "2"], an event whose state reads as the
        // number 2.0 counts through the numeric comparison.
        for (event in events) {
            val value = JsonValueMethod.getValue(
                MethodDefinition(ValueType.ANY, listOf(logKey)), event
            )
            // A string value must match an argument string exactly; a numeric value matches an
            // argument that parses to the same number.
            if (logValue.contains(value) ||
                (value is Number && logValue.any { it.toDoubleOrNull() == value.toDouble() })
            ) {
                ret++
            }
        }
        return ret
    }
}
