/*
 * Describes one fault-tree diagnosis rule whose JSON text fields are parsed on first use with
 * FaultTreeRuleParser.GSON and cached. The companion names three statuses, ranks them for sorting
 * and maps them to DiagnosisResult codes.
 */
package com.oplus.postmanservice.faulttree.bean

import com.google.gson.reflect.TypeToken
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.faulttree.parse.FaultTreeRuleParser

data class DiagRule(
    val nodeId: String,
    val switchValue: Boolean,
    val eventId: String,
    val limitDay: String,
    val diagRule: String,
    val diagTagStatus: String?,
    val descriptionTag: String,
    val suggestionTag: String,
    val parameters: String?,
    val repairId: String?
) {
    /**
     * Declared in the class body, so this and the caches are left out of equals, hashCode and
     * copy.
     */
    var query: Query? = null

    private var parameterListCache: List<ParamDefinition>? = null
    val parameterList: List<ParamDefinition>?
        get() {
            // Null or empty parameters clear the cache and give null; otherwise the JSON is parsed
            // once and reused.
            if (parameters.isNullOrEmpty()) {
                parameterListCache = null
            } else {
                if (parameterListCache == null) {
                    parameterListCache = FaultTreeRuleParser.GSON.fromJson(parameters, (object : TypeToken<List<ParamDefinition>>() {}.type))
                }
            }
            return parameterListCache
        }

    private var ruleDataListCache: List<RuleData>? = null
    val ruleDataList: List<RuleData>
        get() {
            if (ruleDataListCache == null) {
                ruleDataListCache = FaultTreeRuleParser.GSON.fromJson(diagRule, (object : TypeToken<List<RuleData>>() {}.type))
            }
            // If Gson returns null, the cache stays null, this throws, and the next access parses
            // again.
            return ruleDataListCache!!
        }

    companion object {
        const val STATUS_PASS = "PASS"
        const val STATUS_REFERENCE = "REFERENCE"
        const val STATUS_FAIL = "FAIL"

        /**
         * Ranks feed the comparator: compare("PASS", "FAIL") is 2.compareTo(0) = 1, so FAIL sorts
         * before PASS.
         */
        private val STATUS_MAP = mapOf(
            STATUS_PASS to 0,
            STATUS_REFERENCE to 1,
            STATUS_FAIL to 2
        )

        // Orders statuses from most to least severe; unknown statuses rank like PASS.
        val statusComparator: Comparator<String> = Comparator { o1: String, o2: String ->
            (STATUS_MAP[o2] ?: 0).compareTo(STATUS_MAP[o1] ?: 0)
        }

        /**
         * Unlike the comparator, any unrecognised status maps here to ABNORMAL, not to the PASS
         * result.
         */
        fun getResult(status: String) =
            if (status == STATUS_PASS) DiagnosisResult.NORMAL.code
            else if (status == STATUS_REFERENCE) DiagnosisResult.REFERENCE.code
            else DiagnosisResult.ABNORMAL.code
    }
}
