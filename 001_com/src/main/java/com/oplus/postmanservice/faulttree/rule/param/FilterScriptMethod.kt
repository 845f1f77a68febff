/*
 * Runs a configured script against a single stamp event and formats its result to the declared
 * return type.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition
import com.oplus.postmanservice.faulttree.rule.EasyRule
import com.oplus.postmanservice.faulttree.rule.RuleUtils

object FilterScriptMethod: FilterRuleMethod() {

    override fun run(
        methodDefinition: MethodDefinition,
        event: StampEvent
    ): Any? {

        val codeList = methodDefinition.args
        if (codeList.isNullOrEmpty()) {
            return ValueType.getDefault(methodDefinition.returnType)
        }

        // The script sees the event under event and a new RuleUtils under utils. Only the first
        // arg is executed, and any later args are ignored.
        val map = mutableMapOf<String, Any?>()
        map["event"] = event
        map["utils"] = RuleUtils()
        val result = EasyRule.execute(codeList[0], map)
        return ValueType.format(methodDefinition.returnType, result)
    }


    private const val TAG = "FilterRuleMethod"
}
