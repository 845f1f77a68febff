/*
 * Counts the events under a log tag whose JSON value for every key in a comma-separated key list
 * matches the value at the same position in a comma-separated value list. Lists of different
 * lengths give 0 before any event is read.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object JsonValueSizeMethod3 : DiagnosisRuleMethod() {
    private const val ARGS_SIZE_LIMIT = 3
    private const val VALUE_ARRAY_SEPARATOR = ","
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

        val logTag = args[0]
        // Split does not trim, so "a, b" yields the key " b" with a leading space, and a trailing
        // comma adds an empty entry.
        val logKeyArr = args[1].split(VALUE_ARRAY_SEPARATOR)
        val logValueArr = args[2].split(VALUE_ARRAY_SEPARATOR)
        val events = stampEventMap[logTag]

        var ret = 0
        if (logKeyArr.size != logValueArr.size) {
            return ret
        }

        if (events.isNullOrEmpty()) {
            return ret
        }

        // For example, keys "mode,net#type" with values "1,wifi" count an event only if mode reads
        // as 1 and the nested type equals "wifi".
        for (event in events) {
            var flag = true
            for ((j, logKey) in logKeyArr.withIndex()) {
                val value = JsonValueMethod.getValue(
                    MethodDefinition(ValueType.ANY, listOf(logKey)), event
                )
                if (logValueArr[j] != value &&
                    !(value is Number && logValueArr[j].toDoubleOrNull() == value.toDouble())
                ) {
                    // One mismatching pair rejects the event; a numeric value matches a value
                    // that parses to the same number.
                    flag = false
                    break
                }
            }
            if (flag) {
                ret++
            }
        }
        return ret
    }
}
