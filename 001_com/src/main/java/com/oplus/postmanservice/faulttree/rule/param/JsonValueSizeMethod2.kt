/*
 * Counts the events under a log tag for which a rule expression, given as the second argument,
 * evaluates to true. EasyRule compiles the expression once. It then runs for each event with the
 * event bound under "event" and a new RuleUtils bound under the utils key.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.faulttree.bean.MethodDefinition
import com.oplus.postmanservice.faulttree.rule.EasyRule
import com.oplus.postmanservice.faulttree.rule.RuleUtils

object JsonValueSizeMethod2 : DiagnosisRuleMethod() {
    private const val ARGS_SIZE_LIMIT = 2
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
        val condition = args[1]
        val events = stampEventMap[logTag]

        var ret = 0
        if (events.isNullOrEmpty()) {
            return ret
        }
        val executable = EasyRule.createExecutable(condition)
        val params: MutableMap<String, Any> = mutableMapOf()
        for (event in events) {
            params["event"] = event
            params[ParamConstant.PARAM_UTILS] = RuleUtils()
            // The params map is reused, so each iteration overwrites both entries; a non-Boolean
            // result throws ClassCastException.
            if (executable.execute(params) as Boolean) {
                ret++
            }
        }
        return ret
    }
}
