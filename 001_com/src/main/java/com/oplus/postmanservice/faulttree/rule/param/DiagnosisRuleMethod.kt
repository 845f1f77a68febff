/*
 * Base for methods that compute a diagnosis rule parameter from a map of stamp events keyed by
 * event name. Callers use getValue, which checks the argument count before calling the subclass's
 * run.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.bean.MethodDefinition

/**
 * Diagnostic rule method interface
 */
abstract class DiagnosisRuleMethod {

    abstract fun run(
        methodDefinition: MethodDefinition,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Any?

    open fun methodArgsLimit(): Int{
        return 1;
    }

    fun getValue(
        methodDefinition: MethodDefinition,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Any? {
        // Null args count as zero, so with the default limit of 1 a definition with no args gets
        // the return type's default and run is never called.
        if ((methodDefinition.args?.size ?: 0) < methodArgsLimit()) {
            Log.e(TAG, "args config error")
            return ValueType.getDefault(methodDefinition.returnType)
        }
        return run(methodDefinition, stampEventMap)
    }

    companion object{
        private const val TAG = "DiagnosisRuleMethod"
    }
}
