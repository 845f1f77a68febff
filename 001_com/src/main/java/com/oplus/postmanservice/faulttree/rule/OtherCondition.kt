package com.oplus.postmanservice.faulttree.rule

/**
 * 其他触发条件
 *
 */
fun interface OtherCondition {
    /**
     * Checks the condition.
     *
     * @return the boolean
     */
    fun run(): Boolean
}
