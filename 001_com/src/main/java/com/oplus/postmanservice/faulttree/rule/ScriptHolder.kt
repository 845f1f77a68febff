/*
 * Pairs a compiled condition with an optional compiled action, both Executable.
 */
package com.oplus.postmanservice.faulttree.rule

data class ScriptHolder(val condition: Executable, val actions: Executable?)
