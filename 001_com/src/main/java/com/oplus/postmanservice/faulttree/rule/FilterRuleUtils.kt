/*
 * Rule helper whose other() reports the OtherCondition result, or false when absent.
 */
package com.oplus.postmanservice.faulttree.rule

open class FilterRuleUtils(private val otherCondition: OtherCondition?) : RuleUtils() {
    fun other(): Boolean {
        return otherCondition?.run() ?: false
    }
}
