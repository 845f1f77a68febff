/*
 * Compiles JEXL script text into Executable wrappers and runs them against a variable map, using
 * one engine built in init() with an expression cache of ten entries. init() must run before
 * create() or execute(), because the lateinit engine is otherwise unset and access throws.
 */
package com.oplus.postmanservice.faulttree.rule

import com.oplus.postmanservice.common.utils.Log
import org.apache.commons.jexl3.JexlBuilder
import org.apache.commons.jexl3.JexlEngine
import org.apache.commons.jexl3.JexlException

class JexlExecuteEngine : ExecuteEngine {
    private lateinit var mJexlEngine: JexlEngine

    override fun create(script: String): Executable {
        var executable: Executable
        try {
            val jexlScript = mJexlEngine.createScript(script)
            executable = JexlExecute(jexlScript)
        } catch (e: JexlException) {
            Log.e("EasyRule", "create script=$script-------$e")
            throw e
        }
        return executable
    }

    override fun execute(script: String, map: Map<String, Any?>): Any? {
        return create(script).execute(map)
    }

    override fun init() {
        mJexlEngine = JexlBuilder()
            .cache(CACHE_SIZE)
            .create()
    }

    companion object {
        private const val CACHE_SIZE = 10
    }
}
