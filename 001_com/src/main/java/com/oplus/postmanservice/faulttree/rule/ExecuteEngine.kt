/*
 * Script engine contract: direct execution, compiling reusable Executables, and initialisation.
 */
package com.oplus.postmanservice.faulttree.rule

interface ExecuteEngine {
    fun execute(script: String, map: Map<String, Any?>): Any?

    fun create(script: String): Executable

    fun init()
}
