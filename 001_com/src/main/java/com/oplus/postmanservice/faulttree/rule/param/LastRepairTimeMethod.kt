/*
 * Returns the last successful repair time that RepairHistory reports for the first argument,
 * converted to the requested return type. With no arguments it returns that type's default
 * instead.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.repair.RepairHistory
import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

object LastRepairTimeMethod : FilterRuleMethod() {
    override fun run(methodDefinition: MethodDefinition, event: StampEvent): Any? {
        val args = methodDefinition.args
        if (args.isNullOrEmpty()) {
            return ValueType.getDefault(methodDefinition.returnType)
        }
        return ValueType.format(
            methodDefinition.returnType, RepairHistory.getLastRepairSuccessTime(args[0])
        )
    }
}
