/*
 * Evaluates the fault-tree rules tied to each FaultNode, looking them up through the RuleBundle by
 * node id. For each incoming stamp event, runFilterRule decides whether the event is kept in the
 * node's filterStampEventMap. runDiagnosisRule then reads that map to set the node's result, so
 * filtering has to come before diagnosis for a node. The remaining getters expose the rule's
 * query, error number, status, repair id and error descriptions, returning null or FAIL when no
 * rule exists.
 */
package com.oplus.postmanservice.faulttree.rule

import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.faulttree.bean.FaultNode
import com.oplus.postmanservice.faulttree.bean.NodeStatus
import com.oplus.postmanservice.faulttree.bean.Query
import com.oplus.postmanservice.faulttree.bean.RuleData
import com.oplus.postmanservice.faulttree.rule.param.DiagnosisRuleParamFactory
import com.oplus.postmanservice.faulttree.rule.param.FilterRuleParamFactory
import java.text.SimpleDateFormat
import java.util.Locale

class RuleEngine(private val mRuleBundle: RuleBundle) {
    fun init() {
        EasyRule.init()
    }

    /**
     * Turns limitDay into a yyyyMMdd start day counted back from now. Empty or "0" means no limit
     * and gives null, while "7" gives the day reached by subtracting 7 × 86,400,000 ms from the
     * current time.
     */
    private fun getStartDay(limitDay: String): String? {
        if (limitDay.isEmpty()) {
            return null
        }
        if (limitDay == "0") {
            return null
        }
        val now = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
        return dateFormat.format(now - limitDay.toLong() * ONE_DAY)
    }

    fun getEventQuery(faultNode: FaultNode): Query? {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId)
        if (diagRule == null) {
            Log.e(TAG, "${faultNode.nodeId} diagRule is null")
            return null
        }
        // A query already stored on the rule is reused. Otherwise one is built from eventId, with
        // full-width commas first turned into ASCII ones, so "a，b,c" splits into [a, b, c], and it
        // is stored back on the rule for the next call.
        var query = diagRule.query
        if (query == null) {
            query = Query(
                diagRule.eventId.replace(EVENT_ID_SEPARATOR_COMPATIBLE, EVENT_ID_SEPARATOR)
                    .split(EVENT_ID_SEPARATOR),
                getStartDay(diagRule.limitDay)
            )
        }
        diagRule.query = query
        return query
    }

    fun getErrorNo(faultNode: FaultNode): String? {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId)
        return diagRule?.descriptionTag
    }

    /**
     * A missing rule and a rule without diagTagStatus both report FAIL.
     */
    fun getDescriptionStatus(faultNode: FaultNode): String {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId)
        if (diagRule == null) {
            Log.e(TAG, "${faultNode.nodeId} diagRule is null")
            return "FAIL"
        }
        return diagRule.diagTagStatus ?: "FAIL"
    }

    fun getErrorDescriptions(faultNode: FaultNode): List<ErrorData>? {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId)
        if (diagRule == null) {
            Log.e(TAG, "${faultNode.nodeId} diagRule is null")
            return null
        }
        val errorData = ErrorData()
        errorData.errorNo = diagRule.descriptionTag
        // Each parameter is renamed result0, result1, … and typed String in place, which changes
        // the DiagRule held in the bundle. The description values are then converted to strings in
        // the order descriptionParams yields them.
        val parameterList = diagRule.parameterList
        if (parameterList != null) {
            val size = parameterList.size
            for (i in 0 until size) {
                parameterList[i].variableType = "String"
                parameterList[i].variableName = RESULT + i
            }
            DiagnosisRuleParamFactory(
                parameterList,
                null,
                faultNode.filterStampEventMap,
                null
            ).descriptionParams.forEach { (_, value: Any?) -> errorData.params.add(value.toString()) }
        }
        errorData.repairList = diagRule.repairId
        return mutableListOf(errorData)
    }

    fun getRepairNo(faultNode: FaultNode): String? {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId)
        return diagRule?.repairId
    }

    /**
     * A rule counts only when it exists and its switchValue is true.
     */
    fun hasDiagRule(faultNode: FaultNode): Boolean {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId)
        return diagRule != null && diagRule.switchValue
    }

    private fun getDiagnosisRuleResult(
        diagnosisRuleData: RuleData?,
        inputPara: AnyMap,
        stampEventMap: Map<String, List<StampEvent>>?
    ): Boolean {
        // Without rule data or a filtered event map, the diagnosis is treated as not matched.
        if (diagnosisRuleData == null || stampEventMap == null) {
            return false
        }
        val easyRule = EasyRule(
            diagnosisRuleData,
            DiagnosisRuleParamFactory(
                diagnosisRuleData.parameters,
                inputPara,
                stampEventMap,
                DescriptionsUtils(stampEventMap)
            ).params
        )
        return easyRule.fire()
    }

    fun runDiagnosisRule(faultNode: FaultNode, globalMap: AnyMap) {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId) ?: return
        var diagnosisRuleData: RuleData? = null
        // Only the first rule of type diagnosis_rule is evaluated; later ones are ignored.
        for (ruleData in diagRule.ruleDataList) {
            if (ruleData.rulesType == DIAGNOSIS_RULE) {
                diagnosisRuleData = ruleData
                break
            }
        }
        if (diagnosisRuleData != null) {
            if (this.getDiagnosisRuleResult(
                    diagnosisRuleData,
                    globalMap,
                    faultNode.filterStampEventMap
                )
            ) {
                faultNode.result = NodeStatus.TRUE
            } else {
                faultNode.result = NodeStatus.FALSE
            }
        } else {
            // With no diagnosis rule, the node is FALSE when the map is absent and TRUE when any
            // filtered events exist. A map holding zero events leaves result as it was.
            if (faultNode.filterStampEventMap == null) {
                faultNode.result = NodeStatus.FALSE
                return
            }
            val size = faultNode.filterStampEventMap!!.entries.sumOf({ it.value.size })
            if (size > 0) {
                faultNode.result = NodeStatus.TRUE
            }
        }
    }

    private fun addStampEvent(faultNode: FaultNode, eventId: String, stampEvent: StampEvent) {
        // Creates the map and the per-event list on first use and writes both back, so the node
        // ends up holding the event under eventId.
        var filterStampEventMap = faultNode.filterStampEventMap
        if (filterStampEventMap == null) {
            filterStampEventMap = mutableMapOf()
        }
        var stampEventList = filterStampEventMap[eventId]
        if (stampEventList == null) {
            stampEventList = mutableListOf()
        }
        stampEventList.add(stampEvent)
        filterStampEventMap[eventId] = stampEventList
        faultNode.filterStampEventMap = filterStampEventMap
    }

    private fun getFilterRuleResult(
        filterRule: RuleData,
        stampEvent: StampEvent,
        inlistMap: AnyMap,
        inputPara: AnyMap
    ): Boolean {
        // The OtherCondition reads OTHER_FLAG from inputPara each time it runs, so it returns true
        // until some filter rule has matched for that map.
        val easyRule = EasyRule(
            filterRule,
            FilterRuleParamFactory(
                filterRule.parameters,
                inlistMap,
                inputPara,
                stampEvent,
                FilterRuleUtils(OtherCondition { !inputPara.getBoolean(OTHER_FLAG) })
            ).params
        )
        return easyRule.fire()
    }

    fun runFilterRule(
        faultNode: FaultNode,
        eventId: String,
        stampEvent: StampEvent,
        globalMap: AnyMap,
        inlineMap: AnyMap
    ) {
        val diagRule = mRuleBundle.getDiagRule(faultNode.nodeId) ?: return
        var isFilterRule = false
        var filterRule: RuleData? = null
        // Every filter rule is tried, not only the first. A rule whose buriedScreening list is
        // non-empty and lacks eventId is skipped.
        for (ruleData in diagRule.ruleDataList) {
            if (ruleData.rulesType == FILTER_RULE) {
                filterRule = ruleData
                val buryCritical = ruleData.buriedScreening
                if (buryCritical != null && buryCritical.isNotEmpty() && !buryCritical.contains(
                        eventId
                    )
                ) {
                    continue
                }
                isFilterRule = true
                // globalMap is passed as inlistMap and inlineMap as inputPara. A match sets
                // OTHER_FLAG in inlineMap and stores the event, so a node matched by two filter
                // rules gets the same event added twice.
                val result = getFilterRuleResult(filterRule, stampEvent, globalMap, inlineMap)
                if (result) {
                    inlineMap.putBoolean(OTHER_FLAG, true)
                    addStampEvent(faultNode, eventId, stampEvent)
                }
            }
        }
        // If no filter rule applied to this eventId, including when the node has none, the event
        // is kept unfiltered.
        if (!isFilterRule) {
            addStampEvent(faultNode, eventId, stampEvent)
        }
    }

    companion object {
        private const val TAG = "RuleEngine"
        /**
         * Milliseconds in one day.
         */
        private const val ONE_DAY = 86400000
        private const val DIAGNOSIS_RULE = "diagnosis_rule"
        private const val FILTER_RULE = "filter_rule"
        private const val RESULT = "result"
        private const val OTHER_FLAG = "otherFlag"
        private const val EVENT_ID_SEPARATOR = ","
        /**
         * Full-width comma, accepted as an event id separator alongside the ASCII one.
         */
        private const val EVENT_ID_SEPARATOR_COMPATIBLE = "，"
    }
}
