/*
 * Wraps a compiled JEXL script as an Executable, running it each time against a MapContext over
 * the given variables.
 */
package com.oplus.postmanservice.faulttree.rule

import com.oplus.postmanservice.common.utils.Log

import org.apache.commons.jexl3.JexlException
import org.apache.commons.jexl3.JexlScript
import org.apache.commons.jexl3.MapContext

class JexlExecute : Executable {
    private val script: JexlScript

    constructor(script: JexlScript) {
        this.script = script
    }


    override fun execute(map: Map<String, Any?>): Any? {
        try {
            return script.execute(MapContext(map))
        } catch (e: JexlException) {
            // Failures are logged with the script and variables, then rethrown so the caller still
            // sees them.
            Log.e(
                EasyRule.TAG,
                "execute script=" + script + ",map=" + map + "-------" + e
            )
            throw e
        }
    }

}
