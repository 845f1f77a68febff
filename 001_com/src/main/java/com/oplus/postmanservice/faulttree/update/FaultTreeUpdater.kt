/*
 * Checks the server for a changed fault tree and, when nodes need rules, fetches those rules and
 * saves them with the config. checkFaultTreeUpdate builds a ConfigParam, calls checkUpdate and
 * chains into flatMap. flatMap decides from the response code and by comparing the returned config
 * with the stored version and snapshot ID. Outcomes that need no rule request throw a
 * FaultTreeUpdateError, which logError turns into a log line and, for most cases, an event report.
 * mFaultTreeConfig carries the config from the first request to the success callback.
 */
package com.oplus.postmanservice.faulttree.update

import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.faulttree.ConfigHelper
import com.oplus.postmanservice.faulttree.bean.FaultTreeConfig
import com.oplus.postmanservice.lib.result.Result
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class FaultTreeUpdater {

    companion object {
        private const val TAG = "FaultTreeUpdater"

        /**
         * flatMap maps this response code to FaultTreeNoUpdate; any other code besides "000000"
         * becomes ServiceError.
         */
        private const val CODE_NO_UPDATE = "030201"
    }

    /**
     * Written by flatMap before the rule request, then read by the success callback so it can be
     * saved alongside the rules.
     */
    private lateinit var mFaultTreeConfig: FaultTreeConfig

    private val mApiService = FaultTreeConfigApiService.getInstance()

    /**
     * Holds the running check; it is disposed when a new check starts and cleared on every
     * outcome.
     */
    private var mDisposable: Disposable? = null

    /**
     * 请求规则数据
     */
    private fun flatMap(it: Result<FaultTreeConfig>): Observable<Result<FaultTreeRuleData>> {
        if (it.code == CODE_NO_UPDATE) {
            throw FaultTreeUpdateError.FaultTreeNoUpdate
        }
        if (it.code != "000000") {
            throw FaultTreeUpdateError.ServiceError
        }
        // A successful response with no data is treated the same as no update.
        mFaultTreeConfig = it.data ?: throw FaultTreeUpdateError.FaultTreeNoUpdate
        //判断是否有更新
        if (mFaultTreeConfig.version != ConfigHelper.getCurrentFaultTreeVersion() || mFaultTreeConfig.ftmSnapshotId != ConfigHelper.getCurrentFaultTreeId() || !mFaultTreeConfig.nodeIdList.isNullOrEmpty() || !mFaultTreeConfig.deleteNodeIdList.isNullOrEmpty()) {
            Reporter.reportFaultTreeHasUpdate("yes")
            val nodeIdList = mFaultTreeConfig.nodeIdList
            if (!nodeIdList.isNullOrEmpty()) {
                val getRuleParam = GetRuleParam(mFaultTreeConfig.ftmSnapshotId, nodeIdList)
                return mApiService.getFaultTreeRule(getRuleParam)
            }
            //没有需要获取的规则，直接保存故障树配置
            ConfigHelper.saveUpdatedConfig(mFaultTreeConfig, null)
            throw FaultTreeUpdateError.RuleNoUpdate
        } else {
            throw FaultTreeUpdateError.FaultTreeNoUpdate
        }
    }

    /**
     * 错误打印
     */
    private fun logError(it: Throwable) {
        if (it is FaultTreeUpdateError) {
            when (it) {
                is FaultTreeUpdateError.FaultTreeNoUpdate -> {
                    Log.e(TAG, "fault tree no update")
                    Reporter.reportFaultTreeHasUpdate("no")
                }
                is FaultTreeUpdateError.RuleNoUpdate -> Log.e(TAG, "rule no update")
                is FaultTreeUpdateError.ServiceError -> {
                    Log.e(TAG, "fault tree service error")
                    Reporter.reportFaultTreeHasUpdate("failed")
                }
            }
        } else {
            Log.e(TAG, "checkFaultTreeUpdate error：$it")
            Reporter.reportFaultTreeHasUpdate("failed")
        }
    }

    /**
     * 检测故障树的版本更新
     */
    fun checkFaultTreeUpdate() {
        val param = ConfigParam(if (JudgeUtils.isTablet()) ConfigParam.TABLE else ConfigParam.PHONE, ConfigHelper.getCurrentFaultTreeVersion(), ConfigHelper.getCurrentFaultTreeId(),
                COUIVersionUtil.c(), CommonUtils.getVersionName(ContextUtils.getContext()))
        // Disposing the previous subscription keeps an older check from saving results once a new
        // check has started.
        mDisposable?.dispose()
        //先检查故障树是否有更新，如果有更新再去获取规则
        mDisposable = mApiService.checkUpdate(param)
                .flatMap { flatMap(it) }
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // This checks the rule response's own code; a failure here is only logged and
                    // is not reported as an event.
                    if (it.code != "000000") {
                        Log.e(TAG, "rule service error:${it.code}")
                        mDisposable = null
                        return@subscribe
                    }
                    val ruleData = it.data
                    if (ruleData != null) {
                        ConfigHelper.saveUpdatedConfig(mFaultTreeConfig, ruleData.diagRuleList)
                    } else {
                        Log.e(TAG, "rule data is null")
                    }
                    mDisposable = null
                }, {
                    logError(it)
                    mDisposable = null
                })
    }
}
