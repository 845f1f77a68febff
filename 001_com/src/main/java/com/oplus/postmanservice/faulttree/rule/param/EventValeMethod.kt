/*
 * Reads one field of a single stamp event, chosen by the first arg, and formats it to the declared
 * return type.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object EventValeMethod : FilterRuleMethod() {

    override fun run(methodDefinition: MethodDefinition, event: StampEvent): Any? {
        val fieldList = methodDefinition.args
        // The base getValue already requires one arg, so this check only matters when run is
        // called directly.
        if (fieldList.isNullOrEmpty() ) {
            return ValueType.getDefault(methodDefinition.returnType)
        }

        // Field names must match exactly and in lower case. For example, args ["dayno"] yields the
        // event's dayNo, while any other name logs an error and falls through to null.
        when(fieldList[0]){
            "otaversion" -> return ValueType.format(methodDefinition.returnType, event.otaVersion)
            "eventid" -> return ValueType.format(methodDefinition.returnType, event.eventId)
            "logmap" -> return ValueType.format(methodDefinition.returnType, event.logMap)
            "hour" -> return ValueType.format(methodDefinition.returnType, event.hour)
            "timestamp" -> return ValueType.format(methodDefinition.returnType, event.timeStamp)
            "dayno" -> return ValueType.format(methodDefinition.returnType, event.dayNo)
            else -> Log.e(TAG, "Field not supported:" + fieldList[0])
        }
        return null
    }

    private const val TAG = "EventValue"

}
