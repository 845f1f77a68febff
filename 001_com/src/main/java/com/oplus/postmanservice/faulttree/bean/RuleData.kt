package com.oplus.postmanservice.faulttree.bean

import com.oplus.postmanservice.faulttree.rule.ScriptHolder

/**
 * Diagnostic rule set, which stores basic data.
 */
data class RuleData(
        /** Parameters of diagnostic rules*/
        val parameters: List<ParamDefinition>?,

        /**
         * Screening rule checked before diagnosis
         */
        val buriedScreening: String?,

        /**
         * Diagnosis rule type
         * [DIAGNOSIS_RULE]
         * [FILTER_RULE]
         */
        val rulesType: String,

        /** Condition diagnosis content*/
        val conditionedBehaviors: List<ConditionAction>
) {
    /**
     * Starts null and is set after construction. Being declared in the body, it is left out of
     * equals, hashCode, toString and copy.
     */
    var easyRules: Set<ScriptHolder>? = null

    /**
     * rulesType is a plain String, so nothing here rejects values other than these two.
     */
    companion object {
        /** Diagnosis rule*/
        const val DIAGNOSIS_RULE = "diagnosis_rule"

        /** Filtering rule*/
        const val FILTER_RULE = "filter_rule"
    }
}
