/*
 * Runs one rule's condition and behavior scripts against a mutable parameter map, using one engine
 * shared by all instances. fire compiles the scripts on first use, caches them on the RuleData,
 * then runs each pair in order.
 */
package com.oplus.postmanservice.faulttree.rule

import com.oplus.postmanservice.faulttree.bean.RuleData

class EasyRule(private val ruleData: RuleData, private val params: MutableMap<String, Any?>) {
    companion object {
        const val TAG: String = "EasyRule"
        private val DEFAULT_ENGINE = JexlExecuteEngine()

        @JvmStatic
        fun init() {
            DEFAULT_ENGINE.init()
        }

        @JvmStatic
		fun createExecutable(script: String): Executable {
            return DEFAULT_ENGINE.create(script)
        }

        @JvmStatic
		fun execute(script: String, map: MutableMap<String, out Any?>): Any? {
            return DEFAULT_ENGINE.execute(script, map)
        }
    }

    fun fire(): Boolean {
        // Exposes java.lang.Math to the scripts under the name math; this writes into the caller's
        // map.
        params["math"] = Math::class.java
        // Compiled once per RuleData; later fires on the same RuleData reuse the cached holders in
        // declared order.
        if (ruleData.easyRules == null) {
            val easyRules: MutableSet<ScriptHolder> = LinkedHashSet()
            for (event in ruleData.conditionedBehaviors) {
                val actionsStr = event.behavior
                val actions: Executable? =
                    if (actionsStr.isNullOrEmpty()) null else DEFAULT_ENGINE.create(actionsStr)
                easyRules.add(ScriptHolder(DEFAULT_ENGINE.create(event.condition), actions))
            }
            ruleData.easyRules = easyRules
        }
        ruleData.easyRules?.let { easyRules ->
            for (easyRule in easyRules) {
                val condition = easyRule.condition.execute(this.params)
                // Only a Boolean true passes. Any other result returns false at once, leaving
                // later pairs unrun while earlier actions have already run. No pairs yields true.
                if (condition == true) {
                    easyRule.actions?.execute(this.params)
                } else {
                    return false
                }
            }
            return true
        } ?: run {
            return false
        }
    }
}
