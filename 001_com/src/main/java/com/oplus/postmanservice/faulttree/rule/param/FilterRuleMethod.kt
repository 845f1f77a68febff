/*
 * Base for methods that compute a filter rule parameter from one stamp event. getValue checks the
 * arg count against methodArgsLimit before calling run.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

/**
 * Filter rule method interface
 */
abstract class FilterRuleMethod {

    abstract fun run(
        methodDefinition: MethodDefinition,
        event: StampEvent
    ): Any?

    open fun methodArgsLimit(): Int{
        return 1;
    }

    fun getValue(methodDefinition: MethodDefinition, event: StampEvent): Any? {
        // Too few args, with null counting as zero, returns the return type's default instead of
        // calling run.
        if ((methodDefinition.args?.size ?: 0) < methodArgsLimit()) {
            Log.e(TAG, "args config error")
            return ValueType.getDefault(methodDefinition.returnType)
        }
        return run(methodDefinition, event)
    }

    companion object{
        private const val TAG = "FilterRuleValueMethod"
    }
}
