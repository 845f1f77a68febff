/*
 * Builds the named parameter maps for a diagnosis rule. Each ParamDefinition's valueMethod selects
 * a method from METHOD_MAP, and that method is evaluated against the shared stamp event map.
 * descriptionParams holds only these computed values, while params also adds the global map, utils
 * and events map under fixed keys. Both getters recompute every value on each read.
 */
package com.oplus.postmanservice.faulttree.rule.param

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.bean.ParamDefinition
import com.oplus.postmanservice.faulttree.rule.AnyMap
import com.oplus.postmanservice.faulttree.rule.RuleUtils

class DiagnosisRuleParamFactory(
    private val factsDescribe: List<ParamDefinition>?,
    private val globalMap: AnyMap?,
    private val stampEventMap: Map<String, List<StampEvent>>?,
    private val utils: RuleUtils?
) : ParamFactory(){

    private fun getValue(paramDefinition: ParamDefinition): Any? {

        // An unknown valueMethod is logged and stores null for that variable, without stopping the
        // rest of the map.
        val methodObject = METHOD_MAP[paramDefinition.valueMethod] ?: run {
            Log.e(
                TAG, "The value taking method is not supported:" +
                        paramDefinition.valueMethod
            )
            return null
        }
        return methodObject.getValue(paramDefinition.getMethodDefinition(), stampEventMap)
    }

    /**
     * get desc parameters
     */
    val descriptionParams: LinkedHashMap<String, Any?>
        get() {
        val valueMap = LinkedHashMap<String, Any?>()
        factsDescribe?.forEach {
            valueMap[it.variableName] = getValue(it)
        }
        return valueMap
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
        // These keys are written after the facts, so a fact named globalMap, utils or eventsMap is
        // overwritten. A null input leaves its key out.
        globalMap?.run { valueMap["globalMap"] = this }
        utils?.run { valueMap["utils"] = this }
        stampEventMap?.run { valueMap["eventsMap"] = this }
        return valueMap
    }

    companion object{
        private const val TAG = "FilterRuleParamFactory"
        /**
         * Keys are the valueMethod strings from configuration, and the map is mutable, so entries
         * can be added at runtime.
         */
        val METHOD_MAP = mutableMapOf<String, DiagnosisRuleMethod>(
            "eventSize" to EventSizeMethod,
            "script" to DiagnosisScriptMethod,
            "jsonValueJoin" to JsonValueJoinMethod,
            "jsonValueSize" to JsonValueSizeMethod,
            "jsonValueSize2" to JsonValueSizeMethod2,
            "jsonValueSize3" to JsonValueSizeMethod3
        )
    }

}
