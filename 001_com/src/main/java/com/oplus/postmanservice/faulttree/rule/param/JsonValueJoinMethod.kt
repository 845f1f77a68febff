/*
 * Collects the values of one JSON key across stamp events and returns the string form of the
 * resulting set. With one arg, the key is read from every event in the map. With two, the first
 * arg picks an event name and the second is the key.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object JsonValueJoinMethod: DiagnosisRuleMethod() {

    private fun join(events: List<StampEvent>, jsonKey: String): String{
        // The HashSet drops duplicates but has no defined order, so element order in the string
        // can vary. List values are flattened so that each element is added on its own.
        val valueSet = HashSet<String>()
        events.forEach { event ->
            val value = JsonValueMethod.getValue(
                MethodDefinition("Any", listOf(jsonKey)), event
            ) ?: return@forEach
            when (value) {
                is List<*> -> {
                    value.forEach {
                        valueSet.add(it.toString())
                    }
                }
                else -> {
                    valueSet.add(value.toString())
                }
            }

        }
        return valueSet.toString()
    }

    override fun run(
        methodDefinition: MethodDefinition,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Any? {
        val args = methodDefinition.args
        if (args.isNullOrEmpty() || stampEventMap == null || stampEventMap.isEmpty()) {
            return ValueType.getDefault(methodDefinition.returnType)
        }
        if(args.size < 2){
            val jsonKey = args[0]
            val list = ArrayList<StampEvent>()
            stampEventMap.keys.forEach {
                stampEventMap[it]?.run {
                    list.addAll(this)
                }
            }
            return join(list, jsonKey)
        }

        val eventName = args[0]
        val jsonKey = args[1]
        // An event name missing from the map returns null rather than the return type's default.
        val stampList = stampEventMap[eventName] ?: return null
        return join(stampList, jsonKey)
    }
}
