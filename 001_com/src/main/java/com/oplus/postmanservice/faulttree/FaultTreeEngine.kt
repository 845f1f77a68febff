/*
 * Singleton that runs fault tree diagnosis: for each id it looks up a parsed tree, evaluates it
 * through FtaServiceImpl with the shared RuleEngine, and falls back to the listener's local
 * detection when there is no tree or no result. Trees and rules are parsed lazily on first use and
 * again after ConfigHelper raises its update flag; initRuleEngine must run before the cache or
 * engine is read, which detectAll does itself.
 */
package com.oplus.postmanservice.faulttree

import android.content.Context
import android.os.SystemClock

import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.detect.result.DiagnosisData
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils
import com.oplus.postmanservice.faulttree.bean.FaultTree
import com.oplus.postmanservice.faulttree.parse.FaultTreeParser
import com.oplus.postmanservice.faulttree.parse.FaultTreeRuleParser
import com.oplus.postmanservice.faulttree.rule.RuleBundle
import com.oplus.postmanservice.faulttree.rule.RuleEngine

class FaultTreeEngine private constructor() {

    companion object {
        private val INSTANCE = InstanceHolder.getInstance()

        @JvmStatic
        fun obtain(): FaultTreeEngine {
            return INSTANCE
        }

        /**
         * On a pool thread, loads the current config first and then asks ConfigHelper to check for
         * a server update.
         */
        fun updateAsync() {
            TaskThreadPoolUtils.getInstance().execute {
                obtain().initRuleEngine()
                ConfigHelper.checkUpdate()
            }
        }
    }

    /**
     * Assigned together by parseConfig; reading them before initRuleEngine has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var faultTreeCache: Map<String, FaultTree>
    private lateinit var ruleEngine: RuleEngine
    private var configParsed = false
    private var rulesInitialized = false

    private object InstanceHolder {
        private val INSTANCE = FaultTreeEngine()

        fun getInstance(): FaultTreeEngine {
            return INSTANCE
        }
    }

    private fun addLocalDetectResult(diagnosisId: String, resultList: MutableList<DiagnosisData>, listener: FaultTreeListener?) {
        // Without a listener nothing is added, so the result list can be shorter than the id list.
        listener ?: return
        listener.onLocalDetect(diagnosisId)?.let {
            resultList.add(it)
        } ?: run {
            // A listener returning null still yields an entry: a not-supported result for that id.
            resultList.add(DiagnosisDataUtils.getNotSupported(diagnosisId))
        }
    }

    fun getFaultTree(diagnosisId: String): FaultTree? {
        return faultTreeCache[diagnosisId]?.copy()
    }

    fun detect(diagnosisId: String, listener: FaultTreeListener?): List<DiagnosisData> {
        return detectAll(listOf(diagnosisId), listener)
    }

    fun detectAll(diagnosisIds: List<String>, listener: FaultTreeListener?): List<DiagnosisData> {
        //make sure fault tree/rules parse success and create Cache
        initRuleEngine()

        val resultList: MutableList<DiagnosisData> = ArrayList()
        // Results follow the order of diagnosisIds, with at most one entry per id.
        diagnosisIds.forEach { diagnosisId ->
            val tree = getFaultTree(diagnosisId)
            if (tree == null) {
                Log.e("FaultTreeEngine", "$diagnosisId:No Fault Tree")
                addLocalDetectResult(diagnosisId, resultList, listener)
            } else {
                val serviceImpl = FtaServiceImpl(tree, ruleEngine)
                val diagnosisData = serviceImpl.detect(listener)
                if (diagnosisData == null) {
                    addLocalDetectResult(diagnosisId, resultList, listener)
                } else {
                    resultList.add(diagnosisData)
                }
            }
        }
        return resultList
    }

    /**
     * Copies only the first result into the caller's object; when no listener is given and the id
     * falls back, the list is empty and diagnosisData is left unchanged.
     */
    fun detectInto(diagnosisId: String, diagnosisData: DiagnosisData, listener: FaultTreeListener?) {
        val resultList: List<DiagnosisData> = detectAll(listOf(diagnosisId), listener)
        if (!resultList.isEmpty()) {
            diagnosisData.set(resultList[0])
        }
    }

    @Synchronized
    fun initRuleEngine() {
        parseConfig()
        // parseConfig resets this flag after each reparse, so every newly built RuleEngine gets
        // init once.
        if (rulesInitialized) return
        ruleEngine.init()
        rulesInitialized = true
    }

    private fun parseConfig() {
        // Returns early only when a config is loaded and no update is pending; the first call
        // always parses.
        if (configParsed && !ConfigHelper.hasUpdate()) {
            return
        }
        Log.e("FaultTreeEngine", "parseConfig mConfigIsParsed:$configParsed,hasUpdate:${ConfigHelper.hasUpdate()}")
        val start = SystemClock.elapsedRealtime()
        val ctx = ContextUtils.getContext()
        val trees = parseFaultTrees()
        val ruleBundle = parseRules(ctx)
        // Fields are swapped only after both parses return, so a parse that throws leaves the
        // previous cache and engine in place.
        faultTreeCache = trees
        ruleEngine = RuleEngine(ruleBundle)
        rulesInitialized = false
        configParsed = true
        ConfigHelper.clearUpdateFlag()
        Log.i("FaultTreeEngine", "parseConfig time=${SystemClock.elapsedRealtime() - start}")
    }

    fun parseRules(context: Context): RuleBundle {
        val ruleParser = FaultTreeRuleParser(context)
        return ruleParser.parse()
    }

    fun parseFaultTrees(): Map<String, FaultTree> {
        return FaultTreeParser().parse()
    }

    fun setUpdateListener(listener: FaultTreeUpdateListener) {
        ConfigHelper.setUpdateListener(listener)
    }
}
