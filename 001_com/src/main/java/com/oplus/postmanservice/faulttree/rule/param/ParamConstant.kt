/*
 * Holds shared string names. The METHOD_ entries name rule methods such as jsonValueSize2. The
 * PARAM_ entries are keys under which values are bound for rule execution, as JsonValueSizeMethod2
 * binds utils.
 */
package com.oplus.postmanservice.faulttree.rule.param

object ParamConstant {
    const val METHOD_EVENT_VALUE = "eventValue"
    const val METHOD_EVENT_SIZE = "eventSize"
    const val METHOD_JSON_VALUE = "jsonValue"
    const val METHOD_JSON_VALUE_SIZE = "jsonValueSize"
    const val METHOD_JSON_VALUE_SIZE2 = "jsonValueSize2"
    const val METHOD_JSON_VALUE_SIZE3 = "jsonValueSize3"
    const val METHOD_SCRIPT = "script"
    const val METHOD_JSON_VALUE_JOIN = "jsonValueJoin"
    const val METHOD_LAST_REPAIR_TIME = "lastRepairTime"
    const val PARAM_EVENTS_MAP = "eventsMap"

    const val PARAM_INLINE_MAP = "inlineMap"
    const val PARAM_EVENT = "event"
    const val PARAM_GLOBAL_MAP = "globalMap"
    const val PARAM_MATH = "math"
    const val PARAM_UTILS = "utils"
}
