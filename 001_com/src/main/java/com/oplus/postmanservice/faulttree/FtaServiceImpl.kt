/*
 * Runs one fault tree diagnosis from stored stamp events. detect first collects the tree's
 * base-event leaves and stops with null if none of them has a diagnosis rule. It then loads stamp
 * events once per distinct query and runs filter rules on each event for every node sharing that
 * query. Diagnosis rules run next, and nodes ending as TRUE are merged into a DiagnosisData.
 * baseEventNodes is kept across calls, the two stamp maps are refilled on each load, and
 * ruleContext is one map used by filter and diagnosis rules in every call.
 */
package com.oplus.postmanservice.faulttree

import android.os.SystemClock
import com.oplus.postmanservice.common.stampdata.StampEvent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.StampDbHelper
import com.oplus.postmanservice.common.utils.toJson
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisResult
import com.oplus.postmanservice.detect.result.ErrorData
import com.oplus.postmanservice.faulttree.bean.DiagRule
import com.oplus.postmanservice.faulttree.bean.ErrorNodeInfo
import com.oplus.postmanservice.faulttree.bean.FaultNode
import com.oplus.postmanservice.faulttree.bean.FaultTree
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo
import com.oplus.postmanservice.faulttree.bean.NodeStatus
import com.oplus.postmanservice.faulttree.bean.Query
import com.oplus.postmanservice.faulttree.bean.ResultLevel
import com.oplus.postmanservice.faulttree.rule.AnyMap
import com.oplus.postmanservice.faulttree.rule.RuleEngine

/**
 * 故障树引擎-检测引擎内部实现类，从数据库获取数据，执行故障树规则判定，
 * 并通过监听器输出诊断结果
 *
 * @param mFaultTree 故障树分析对象
 * @param mRuleEngine 故障树引擎-规则引擎
 */
class FtaServiceImpl(mFaultTree: FaultTree, mRuleEngine: RuleEngine) {
    private val faultTree = mFaultTree
    private val ruleEngine = mRuleEngine
    private val baseEventNodes = mutableListOf<FaultNode>() // 基本事件（叶子）节点列表
    private val stampEvents = HashMap<String, List<StampEvent>>() // 事件埋点数据
    /**
     * Keyed by Query, so two nodes whose queries are equal share one entry and one database read.
     */
    private val queryStampEvents = HashMap<Query, Map<String, List<StampEvent>>>() // 按查询条件的埋点数据
    /**
     * Filter rules and diagnosis rules get this same map for every node, so diagnosis rules can
     * read what filter rules put in it.
     */
    private val ruleContext = AnyMap() // 执行规则时使用的上下文环境

    private fun log(msg: String) {
        Log.i(TAG, msg)
    }

    /**
     * A null listener skips both callbacks and still returns the data. Null is returned only when
     * no base-event node has a diagnosis rule.
     */
    fun detect(listener: FaultTreeListener?): DiagnosisData? {
        val detectStartTime = SystemClock.elapsedRealtime()
        // 1.获取事件埋点数据
        var startTime = SystemClock.elapsedRealtime()
        // The leaf list is built only on the first call with a non-empty result. A tree with no
        // base_event node is walked again on each call and always gives null.
        if (baseEventNodes.isEmpty()) {
            collectBaseEvents(faultTree.faultNode)
        }
        if (!hasDiagRules()) {
            return null
        }

        log("start detect=" + faultTree.diagId)
        var time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " fetchEvent time=" + (time - startTime))

        startTime = SystemClock.elapsedRealtime()
        loadStampEvents(listener)
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " readFaultTreeStampEvent time=" + (time - startTime))

        // 2.对基本事件节点执行诊断规则匹配，得到诊断结果
        startTime = SystemClock.elapsedRealtime()
        // Runs after loadStampEvents, so each node's filtered events and ruleContext are already
        // filled in.
        baseEventNodes.forEach { ruleEngine.runDiagnosisRule(it, ruleContext) }
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " runDiagnosisRule time=" + (time - startTime))
        startTime = SystemClock.elapsedRealtime()

        // 构建返回结果
        val data = DiagnosisData()
        data.itemNo = faultTree.diagId
        val diagTags = mutableListOf<String>() // 诊断子项编号列表
        val resultLevels = mutableListOf<String>() // 诊断结果等级列表
        // Only TRUE nodes count, and the tag and the level of a node are added together, so both
        // lists follow the same order of leaves.
        baseEventNodes.forEach {
            if (it.result == NodeStatus.TRUE) {
                diagTags.add(ruleEngine.getDescriptionStatus(it))
                resultLevels.add(it.resultLevel)
                val errors: List<ErrorData>? = ruleEngine.getErrorDescriptions(it)
                if (errors != null) {
                    data.errors.addAll(errors)
                }
            }
        }
        val diagTagStatus = diagTags.joinToString(",") // 诊断子项编号列表
        val joinedResultLevels = resultLevels.joinToString(",") // 诊断结果等级列表
        log("diagTagStatus:$diagTagStatus,resultLevels:$joinedResultLevels")
        data.diagnosisResult = resolveDiagnosisResult(diagTags, resultLevels)
        // Errors from all TRUE nodes are merged into one list sorted by ascending time.
        data.errors.sortWith(Comparator<ErrorData> { o1, o2 -> o1.time.compareTo(o2.time) })
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " getErrorDescriptions time=" + (time - startTime))
        startTime = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " detect result before:" + data.toJson())
        // 4.向诊断系统输出诊断结果
        listener?.onGetDiagnosisData(data, buildFaultTreeInfo())
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " onGetDiagnosisData time=" + (time - startTime))
        log(faultTree.diagId + " detect time:" + (SystemClock.elapsedRealtime() - detectStartTime))
        log(faultTree.diagId + " detect result:" + data.toJson())
        // This is set after the listener callback, so the data the listener gets does not carry it
        // yet.
        data.executeType = "fault_tree_engine"
        return data
    }

    /**
     * 遍历故障树，获取故障树中所有的基本事件节点
     *
     * @param node 节点对象
     */
    private fun collectBaseEvents(node: FaultNode) {
        // A base_event node counts as a leaf and its children are not visited. Null children end
        // the walk down that branch.
        if (node.diagType == "base_event") {
            baseEventNodes.add(node)
        } else {
            node.children?.forEach {
                collectBaseEvents(it)
            }
        }
    }

    /**
     * 分析故障树，判定最终诊断结果数据
     *
     * @param diagTags 所有诊断子项编号列表，未排序
     * @param resultLevels 所有诊断结果等级列表，未排序
     * @return 诊断子项最终结果
     */
    fun resolveDiagnosisResult(diagTags: MutableList<String>,
                               resultLevels: MutableList<String>): String? {
        // 1.首先判决诊断子项状态，大于一个时取优先级最高的
        return if (diagTags.isEmpty()) {
            // No TRUE node means the result is the NORMAL code.
            DiagnosisResult.NORMAL.code
        } else {
            // After sorting, the first tag is the one used when no valid result level is left.
            diagTags.sortWith(DiagRule.statusComparator)
            // 2.获取有效结果等级，必须是ResultLevel预定义的值
            val codes = ResultLevel.entries.map { it.code }.toMutableList()
            // Level strings that match no ResultLevel code are dropped. For levels ["x", "y"]
            // where neither is a code, sortedLevels is empty and the result comes from the first
            // sorted tag.
            val levels = resultLevels.filter { codes.contains(it) }
                    .map { ResultLevel.parse(it) }
            val sortedLevels = levels.sortedWith(ResultLevel.comparator)
            return if (sortedLevels.isEmpty()) {
                DiagRule.getResult(diagTags.first())
            } else {
                // 3.返回有效结果等级中优先级最高的
                FaultNode.getResult(sortedLevels.first())
            }
        }
    }

    /**
     * 获取故障树分析过程中命中的故障节点上下文列表
     *
     * @return 错误节点列表
     */
    private fun buildErrorNodeInfos(): List<ErrorNodeInfo> {
        val errorNodes = mutableListOf<ErrorNodeInfo>()
        baseEventNodes.forEach{
            if(it.result == NodeStatus.TRUE) {
                // Builds one entry per TRUE leaf, in leaf order, with the count of the stamp
                // events its filter kept.
                errorNodes.add(ErrorNodeInfo(resolveErrorNo(it), countStampEvents(it),
                    resolveRepairNo(it), it.filterStampEventMap))
            }
        }
        return errorNodes
    }

    /**
     * 计算节点匹配到的所有埋点数据条目数
     *
     * @param node 当前节点
     * @return 匹配到的所有埋点数据条目数
     */
    private fun countStampEvents(node: FaultNode): Int {
        // Adds up the list sizes. For {a: 3 events, b: 2 events} it returns 5, and for a null map
        // it returns 0.
        return node.filterStampEventMap?.entries?.sumBy { it.value.size }?: 0
    }

    private fun resolveErrorNo(node: FaultNode): String? {
        return ruleEngine.getErrorNo(node)
    }

    private fun resolveRepairNo(node: FaultNode): String? {
        return ruleEngine.getRepairNo(node)
    }

    private fun buildFaultTreeInfo(): FaultTreeInfo {
        return FaultTreeInfo(
            diagnosisId = faultTree.diagId,
            stampEventMap = stampEvents,
            errorNodeInfoList = buildErrorNodeInfos()
        )
    }

    /**
     * 判断当前分析过程中是否存在可执行的规则，若不存在则无继续分析的意义
     *
     * @return true有规则可执行，false无规则可执行
     */
    private fun hasDiagRules(): Boolean {
        // Returns true as soon as one leaf has a rule, without checking the rest.
        if (baseEventNodes.isEmpty()) {
            return false
        }

        baseEventNodes.forEach {
            if (ruleEngine.hasDiagRule(it)) {
                return true
            }
        }

        return false
    }

    /**
     * 从数据库获取全部事件埋点数据，执行过滤规则更新到节点及上下文环境中
     */
    private fun loadStampEvents(listener: FaultTreeListener?) {
        // 清空原数据
        stampEvents.clear()
        // Both maps are cleared on each call, so only data from the current load is used.
        queryStampEvents.clear()
        var startTime: Long = 0
        var time: Long = 0
        // 按故障树节点维度，获取该节点分析所需的所有埋点查询条件（id列表 + 数据起始时间）
        startTime = SystemClock.elapsedRealtime()
        baseEventNodes.forEach {
            // Every leaf is reset, even one with no query. A leaf without a query gets no events
            // in the filter pass.
            it.reset()
            val query = ruleEngine.getEventQuery(it) ?: return@forEach
            // 获取过去某段时间内的所有埋点数据，保存到map中，key为事件ID，value为单条事件埋点数据列表
            // A read happens once per distinct query (ids and start day); nodes sharing an equal
            // query reuse the rows fetched for it.
            // 从数据库按ID查询埋点数据
            if (!queryStampEvents.containsKey(query)) {
                var idStamps: Map<String, List<StampEvent>>
                // With no startDay the read takes no start day. Otherwise the start day limits the
                // rows that are read.
                if(query.startDay == null) {
                    idStamps = StampDbHelper.getStamps(query.eventIds)
                } else {
                    idStamps = StampDbHelper.getStamps(query.eventIds, query.startDay)
                }
                queryStampEvents[query] = idStamps

                // Merges into one map keyed by event ID. When two queries share an ID, the rows
                // from the query read later overwrite the earlier ones.
                idStamps.forEach { (id, values) ->
                    stampEvents[id] = values
                }
            }
        }
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " getStamps time=" + (time - startTime))

        startTime = SystemClock.elapsedRealtime()
        // The listener gets the merged events before any filter rule has run.
        listener?.onGetStampEvents(faultTree.diagId, stampEvents)
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " onGetStampEvents time=" + (time - startTime))

        // 执行节点分析，将数据过滤规则命中的埋点存入节点及上下文环境
        startTime = SystemClock.elapsedRealtime()
        // 按埋点查询条件来执行故障节点（埋点数据ID列表 + 数据开始时间）
        val queryFaultNodeMap = linkedMapOf<Query, MutableList<FaultNode>>()
        // 获取故障树节点维度关联的所有查询条件值，格式：<查询条件对象，该条件下所有关联节点列表>
        baseEventNodes.forEach {
            // Groups leaves by equal query. linkedMapOf keeps the order in which each query was
            // first seen.
            val query = ruleEngine.getEventQuery(it) ?: return@forEach
            if (queryFaultNodeMap.containsKey(query)) {
                queryFaultNodeMap[query]!!.add(it)
            } else {
                queryFaultNodeMap[query] = mutableListOf(it)
            }
        }
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " queryFaultNodeMap time=" + (time - startTime))

        startTime = SystemClock.elapsedRealtime()
        // 外层按故障树节点维度关联的查询条件，遍历获取该查询条件下可关联故障树节点列表
        for ((key, value) in queryFaultNodeMap) {
            // 再次按查询条件获取该条件的所有埋点数据，格式：<事件ID, 埋点数据值>
            val query = linkedMapOf<String, List<StampEvent>>()
            key.eventIds.forEach {
                // Relies on the first loop having read every query and on the result holding each
                // asked ID. A missing ID throws NullPointerException.
                query[it] = queryStampEvents[key]!![it]!!
            }
            // 遍历所有埋点数据，为每条数据执行节点筛选规则
            query.forEach{
                val eventId = it.key
                it.value.forEach {
                    // A new AnyMap is made for each stamp event and given to every node of the
                    // group for that event. Nodes run in list order, IDs in the query's order, and
                    // events in the order they were stored.
                    val anyMap = AnyMap()
                    value.forEach { node ->
                        ruleEngine.runFilterRule(node, eventId, it, ruleContext, anyMap)
                    }
                }
            }
        }
        time = SystemClock.elapsedRealtime()
        log(faultTree.diagId + " 关联循环 time=" + (time - startTime))
    }

    companion object {
        private const val TAG = "FtaServiceImpl"
    }
}
