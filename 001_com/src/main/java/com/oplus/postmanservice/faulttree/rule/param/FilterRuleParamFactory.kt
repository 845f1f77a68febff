/*
 * Builds the parameter map for a filter rule evaluated on one stamp event. Each ParamDefinition is
 * resolved through METHOD_MAP by its valueMethod and run on that event. Then utils, plus any
 * global and inline maps, are added under fixed keys. The map is rebuilt on every read of params.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.bean.ParamDefinition
import com.oplus.postmanservice.faulttree.rule.AnyMap
import com.oplus.postmanservice.faulttree.rule.RuleUtils

/**
 * Screen rules to get parameters
 */
class FilterRuleParamFactory (
    private val factsDescribe: List<ParamDefinition>?,
    private val globalMap: AnyMap?,
    private val inlineMap: AnyMap?,
    private val stampEvent: StampEvent,
    private val utils: RuleUtils
) : ParamFactory(){


    private fun getValue(paramDefinition: ParamDefinition): Any? {
        // An unsupported valueMethod is logged and stores null for that variable.
        val methodObject = METHOD_MAP[paramDefinition.valueMethod] ?: run {
            Log.e(
                TAG, "The value taking method is not supported:" + paramDefinition.valueMethod
            )
            return null
        }
        return methodObject.getValue(paramDefinition.getMethodDefinition(), stampEvent)
    }


    /**
     * get real parameters
     */
    override val params: LinkedHashMap<String, Any?>
        get() {
        val valueMap = LinkedHashMap<String, Any?>()
        factsDescribe?.forEach {
            valueMap[it.variableName] = getValue(it)
        }
        // These are written after the facts, so the fixed keys overwrite any fact with the same
        // variableName. utils is always present, and the two maps only when they are not null.
        valueMap["utils"] = utils
        globalMap?.run { valueMap["globalMap"] = this }
        inlineMap?.run { valueMap["inlineMap"] = this }
        return valueMap
    }

    companion object {
        private const val TAG = "FilterRuleParamFactory"
        val METHOD_MAP = mutableMapOf<String, FilterRuleMethod>(
            "jsonValue" to JsonValueMethod,
            "eventValue" to EventValeMethod,
            "lastRepairTime" to LastRepairTimeMethod,
            "script" to FilterScriptMethod
        )
    }

}
