/*
 * Runs a compiled script against named variables, returning the script's result.
 */
package com.oplus.postmanservice.faulttree.rule

fun interface Executable {
    fun execute(map: Map<String, Any?>): Any?
}
