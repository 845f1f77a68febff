/*
 * Holds DiagRule objects keyed by node id, filled either from a supplied list or by parsing every
 * raw rule string the database helper returns. A lookup that misses the map falls back to reading
 * and parsing that node's config from the database and caching the outcome, so later lookups for
 * the same id skip the database.
 */
package com.oplus.postmanservice.faulttree.rule

import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.bean.DiagRule
import com.oplus.postmanservice.faulttree.db.DiagRuleDbHelper
import com.oplus.postmanservice.faulttree.parse.FaultTreeRuleParser

class RuleBundle(private val mDbHelper: DiagRuleDbHelper, diagRuleList: List<DiagRule>?) {
    private val mEventRuleMap: MutableMap<String, DiagRule?> = LinkedHashMap()

    init {
        if (diagRuleList == null) {
            val rawRuleMap = mDbHelper.getAllRules()
            Log.i(TAG, "init with db")
            if (rawRuleMap.isNotEmpty()) {
                rawRuleMap.forEach { (key: String, rawRule: String) ->
                    mEventRuleMap[key] = FaultTreeRuleParser.parse(rawRule)
                }
            }
        } else {
            Log.i(TAG, "init with diagRuleList")
            for (rule in diagRuleList) {
                // A later rule with the same nodeId replaces an earlier one in the map.
                mEventRuleMap[rule.nodeId] = rule
            }
        }
    }

    fun getDiagRule(id: String): DiagRule? {
        // Uses containsKey rather than a null check, so an id cached with a null rule is returned
        // without querying again.
        if (mEventRuleMap.containsKey(id)) {
            return mEventRuleMap[id]
        }
        val rawConfig = mDbHelper.getConfig(id)
        val diagRule = FaultTreeRuleParser.parse(rawConfig)
        mEventRuleMap[id] = diagRule
        return diagRule
    }

    companion object {
        private const val TAG = "RuleBundle"
    }
}
