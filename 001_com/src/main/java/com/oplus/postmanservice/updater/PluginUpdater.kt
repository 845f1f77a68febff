/*
 * Checks a server for a newer plugin, optionally asks the user through a dialog, downloads the
 * package, verifies it and installs it, reporting progress to registered listeners. update()
 * builds a request and starts one RxJava chain. In that chain, checkPluginResult filters the
 * server answer, and downloadPlugin may block the io thread on mLock until agreeUpdate or
 * cancelUpdate wakes it. Each download state then passes through checkDownloadState, which
 * verifies and installs the finished file before listeners see it. mAgreeUpdate and mLock are
 * shared between the dialog callers and the waiting io thread, mUpdateDisposable marks whether a
 * chain is running, and Reporter sends a statistics event at each stage.
 */
package com.oplus.postmanservice.updater

import com.garberex.appcompat.version.COUIVersionUtil
import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.JudgeUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.lib.download.DownloadState
import com.oplus.postmanservice.lib.download.DownloadUtil
import com.oplus.postmanservice.plugin.manager.PluginHelper
import com.oplus.postmanservice.updater.plugin.PluginCheckActivity
import com.oplus.postmanservice.updater.plugin.PluginInfo
import com.oplus.postmanservice.updater.plugin.PluginParam
import com.oplus.postmanservice.updater.plugin.PluginResult
import com.oplus.postmanservice.updater.utils.VerificationUtil
import com.tencent.shadow.core.manager.installplugin.PluginConfig

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.File

import kotlin.LazyThreadSafetyMode

/**
 * @Description:插件更新类
 */

class PluginUpdater {

    companion object {
        private const val TEMP_PLUGIN_ZIP = "temp_plugin.zip"

        /**
         * Single shared instance created on first access; the synchronized lazy mode makes
         * concurrent first calls build only one.
         */
        private val mInstance: PluginUpdater by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PluginUpdater()
        }

        @JvmStatic
        fun getInstance(): PluginUpdater {
            return mInstance
        }
    }

    /**
     * Listeners are called from the subscribe callbacks, which run on the main thread because of
     * observeOn.
     */
    private val mUpdateListenerList = mutableListOf<UpdateListener>()

    /**
     * Monitor on which downloadPlugin waits for the user's answer and which agreeUpdate and
     * cancelUpdate notify.
     */
    private val mLock = Object()

    private val mPluginHelper = PluginHelper.getInstance()

    /**
     * Subscription of the running chain; isUpdating reads it, and cancelUpdate and release dispose
     * it.
     */
    private var mUpdateDisposable: Disposable? = null

    /**
     * Set once DownloadState.Start reaches the main thread, so that an error after that point
     * still sends onCompleted to listeners.
     */
    private var mHasUpdateStart = false

    /**
     * The user's answer, written under mLock; downloadPlugin reads it after wait returns to choose
     * between downloading and throwing CODE_CANCEL.
     */
    private var mAgreeUpdate = false

    /**
     * Set in downloadPlugin before the download begins and read by checkDownloadState when the
     * file completes, so it is only read after a download has been agreed.
     */
    private lateinit var mDownloadPluginInfo: PluginInfo

    /**
     * Runs on the io thread as a map step, so an exception thrown here ends the chain and reaches
     * the error callback in checkPluginUpdate. Complete verifies the file against
     * mDownloadPluginInfo and installs it before the state is passed on, so listeners get
     * onCompleted only after installPlugin returns.
     */
    private fun checkDownloadState(state: DownloadState): DownloadState {
        if (state is DownloadState.Start) {
            Reporter.reportDownloadStart()
        } else if (state is DownloadState.Complete) {
            Reporter.reportDownloadEnd()
            Log.i("Plugin", "download completed")
            if (checkFile(mDownloadPluginInfo, state.file)) {
                mPluginHelper.installPlugin(state.file)
            } else {
                Reporter.reportUpdateFailed()
                throw PluginUpdateException(
                    PluginUpdateException.CODE_VERIFICATION_FAILED,
                    "plugin file verification failed"
                )
            }
        }
        return state
    }

    /**
     * Passes only when both the version/device/area check and the signature check pass; the
     * signature is not checked when the first one fails.
     */
    private fun checkFile(pluginInfo: PluginInfo, file: File): Boolean {
        if (checkPlugin(pluginInfo.pluginVersion, file)) {
            if (checkSign(file, pluginInfo.pluginSignature)) {
                return true
            }
        }
        return false
    }

    /**
     * Reads the package's config and compares its version with the expected one after removing
     * every v or V, so "V1.2" matches "1.2".
     */
    private fun checkPlugin(version: String, file: File): Boolean {
        val pluginConfig = mPluginHelper.readPluginConfig(file)
        val result = replaceV(version) == replaceV(pluginConfig.d)
        Log.i(
            "Plugin", """
                check puling version:
                pluginConfig.version=${replaceV(pluginConfig.d)}
                version=${replaceV(version)}
                result=$result
            """.trimIndent()
        )
        // Starts true, so a config with no file entries passes; the loop stops at the first entry
        // whose device type or area differs from this device, leaving false.
        var areaResult: Boolean = true
        for (pluginFileInfo: PluginConfig.PluginFileInfo in pluginConfig.g.values) {
            areaResult =
                pluginFileInfo.f == getDeviceType() && pluginFileInfo.g == getArea()
            Log.i(
                "Plugin", """
                check deviceType and area:
                pluginConfig.deviceType=${pluginFileInfo.f}
                deviceType=${getDeviceType()}
                pluginConfig.area=${pluginFileInfo.g}
                area=${getArea()}
                result=$areaResult
            """.trimIndent()
            )
            if (!areaResult) {
                break
            }
        }

        return result && areaResult
    }

    /**
     * Refreshes and reads the installed plugin's config, then picks the first entry whose id
     * equals PluginHelper.getPluginId() and whose version is strictly newer, e.g. 1.3 against an
     * installed 1.2. Every other outcome throws CODE_NULL, which the error callback only logs
     * because mHasUpdateStart is still false.
     */
    private fun checkPluginResult(result: PluginResult): PluginInfo {
        Log.i("Plugin", "checkPluginResult:$result")
        mPluginHelper.refreshInstalledPlugins()
        val config = mPluginHelper.getInstalledPluginConfig()
        if (config != null && !result.data.isNullOrEmpty()) {
            val pluginInfo = result.data!!.firstOrNull {
                (PluginHelper.getPluginId() == it.pluginId)
                        && hasNewVersion(it.pluginVersion, config.d)
            }
            if (pluginInfo != null) {
                Reporter.reportCheckPluginUpdateHave()
                Log.i("Plugin", "plugin has update")
                return pluginInfo
            } else {
                Reporter.reportCheckPluginUpdateNo()
                throw PluginUpdateException(
                    PluginUpdateException.CODE_NULL,
                    "no updates"
                )
            }
        } else {
            // With no installed config or an empty list, a response whose code equals this literal
            // is reported as having no update; any other code is reported as a failed check.
            if (result.code == "000000") {
                Reporter.reportCheckPluginUpdateNo()
            } else {
                Reporter.reportCheckPluginUpdateFailed()
            }
            throw PluginUpdateException(
                PluginUpdateException.CODE_NULL,
                "config or plugin info is null"
            )
        }
    }

    /**
     * The check request, the user prompt and the download all run on the io thread; only the final
     * callbacks run on the main thread. BackpressureStrategy.LATEST keeps only the newest state
     * when the main thread falls behind, so some progress values may be skipped.
     */
    private fun checkPluginUpdate(param: PluginParam, needDialog: Boolean) {
        mUpdateDisposable =
            UpdateApiService.getInstance().checkPluginUpdate(param)
                .doOnError {
                    Reporter.reportCheckPluginUpdateFailed()
                }
                .map { checkPluginResult(it) }
                .flatMap { downloadPlugin(it, needDialog) }
                .toFlowable(BackpressureStrategy.LATEST)
                .map { checkDownloadState(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == DownloadState.Start) {
                        Log.i("Plugin", "start download")
                        mHasUpdateStart = true
                        mUpdateListenerList.forEach { listener ->
                            listener.onStart()
                        }
                    } else if (it is DownloadState.Progress) {
                        Log.i("Plugin", "download $it")
                        mUpdateListenerList.forEach { listener ->
                            listener.onProgress(it.currentSize, it.totalSize)
                        }
                    } else if (it is DownloadState.Complete) {
                        Reporter.reportUpdateSuccess()
                        Log.i("Plugin", "update success")
                        mHasUpdateStart = false
                        mUpdateListenerList.forEach { listener ->
                            listener.onCompleted()
                        }
                    }
                }, {
                    // CODE_CANCEL comes from downloadPlugin when the user declines and maps to
                    // onCancel. Any other error sends onCompleted only if a download had started.
                    // Disposing the chain through cancelUpdate delivers neither callback.
                    if (it is PluginUpdateException
                        && it.code == PluginUpdateException.CODE_CANCEL
                    ) {
                        Log.i("Plugin", "update cancel")
                        mUpdateListenerList.forEach { listener ->
                            listener.onCancel()
                        }
                    } else {
                        Log.e("Plugin", "update error:$it")
                        if (mHasUpdateStart) {
                            mHasUpdateStart = false
                            mUpdateListenerList.forEach { listener ->
                                listener.onCompleted()
                            }
                        }
                    }
                })
    }

    /**
     * Delegates to VerificationUtil with the signature from the update response and logs the
     * outcome.
     */
    private fun checkSign(file: File, sign: String): Boolean {
        return VerificationUtil.checkSign(file, sign)
            .also { Log.i("Plugin", "checkSign result=$it") }
    }

    /**
     * Called inside flatMap on the io thread. With a dialog it opens PluginCheckActivity, clears
     * mAgreeUpdate while still holding the lock and waits. agreeUpdate needs the same lock, so it
     * can run only after wait releases it, and its answer cannot be overwritten by the reset.
     * Without a dialog it proceeds at once. A false answer throws CODE_CANCEL instead of returning
     * a source.
     */
    private fun downloadPlugin(
        updateInfo: PluginInfo,
        needDialog: Boolean
    ): ObservableSource<DownloadState> {
        synchronized(mLock) {
            if (needDialog) {
                showUpdateDialog(updateInfo)
                mAgreeUpdate = false
                mLock.wait()
            } else {
                mAgreeUpdate = true
            }
        }
        return if (mAgreeUpdate) {
            Log.i("Plugin", "agreeUpdate")
            mDownloadPluginInfo = updateInfo
            // Downloads to a fixed file name in the app's files directory; the states it emits
            // feed checkDownloadState.
            DownloadUtil.download(
                updateInfo.downloadUrl,
                ContextUtils.getContext().filesDir.absolutePath,
                TEMP_PLUGIN_ZIP
            )
        } else {
            Log.i("Plugin", "cancelUpdate")
            Reporter.reportUserChoiceCancel()
            throw PluginUpdateException(
                PluginUpdateException.CODE_CANCEL,
                "cancel update"
            )
        }
    }

    /**
     * This string and getDeviceType's must equal the area and device values in the plugin config
     * for checkPlugin to accept a package; update sends the same values to the server.
     */
    private fun getArea(): String {
        return if (JudgeUtils.isExpVersion()) {
            "foreign"
        } else {
            "domestic"
        }
    }

    private fun getDeviceType(): String {
        return if (JudgeUtils.isTablet()) {
            "tablet"
        } else {
            "phone"
        }
    }

    /**
     * True only when v1 is strictly greater; equal versions do not count as an update.
     */
    private fun hasNewVersion(v1: String, v2: String): Boolean {
        return compareVersionName(v1, v2) == 1
    }

    /**
     * Removes every v and V anywhere in the string, not only a leading one.
     */
    private fun replaceV(version: String): String {
        return version.replace("v", "").replace("V", "")
    }

    /**
     * Opens the prompt from the current activity; the answer comes back through agreeUpdate or
     * cancelUpdate.
     */
    private fun showUpdateDialog(updateInfo: PluginInfo) {
        PluginCheckActivity.start(ActivityUtils.fullCurrentActivity, updateInfo)
    }

    /**
     * A segment that is not a number, such as the empty one in "1..2", makes toInt in
     * compareVersionName throw NumberFormatException.
     */
    private fun splitVersion(v: String): Array<String> {
        return v.replace("V", "").replace("v", "").split(".").toTypedArray()
    }

    /**
     * Ignores a listener already registered, so each one is called once per event.
     */
    fun addUpdateListener(listener: UpdateListener) {
        if (mUpdateListenerList.contains(listener)) {
            return
        }
        mUpdateListenerList.add(listener)
    }

    /**
     * Sets the answer and wakes the io thread waiting in downloadPlugin; if nothing is waiting, it
     * only leaves mAgreeUpdate true.
     */
    fun agreeUpdate() {
        Reporter.reportUserChoiceUpdate()
        synchronized(mLock) {
            mAgreeUpdate = true
            mLock.notifyAll()
        }
    }

    /**
     * If the user had already agreed, a download may be running, so the chain is disposed and no
     * more listener callbacks arrive. Otherwise the waiting io thread wakes with mAgreeUpdate
     * false, and downloadPlugin throws CODE_CANCEL, which reaches listeners as onCancel.
     */
    fun cancelUpdate() {
        synchronized(mLock) {
            if (mAgreeUpdate) {
                mUpdateDisposable?.dispose()
            }
            mAgreeUpdate = false
            mLock.notifyAll()
        }
    }

    /**
     * Compares dot-separated numeric segments from left to right, ignoring v/V, and returns 1, -1
     * or 0. For "3.0" against "2.9.9", the first segment decides (3 > 2), giving 1. For "v1.0.3"
     * against "1.0.3", both lists run out with i equal to each size, giving 0.
     */
    fun compareVersionName(v1: String, v2: String): Int {
        val v1List = splitVersion(v1)
        val v2List = splitVersion(v2)
        var i = 0
        // 比较版本号的大小
        while (i < v1List.size) {
            // 首先比较各个位置，谁的数字大；v1 位数更多时 v1 更大
            // 2.11 > 2.5，v1 > v2
            if (i >= v2List.size || v1List[i].toInt() > v2List[i].toInt()) {
                return 1
            }
            // 2.11 < 2.13，v1 < v2
            if (v1List[i].toInt() < v2List[i].toInt()) {
                return -1
            }
            i++
        }
        // 只有经过上面比较之后都没有分胜负，就比较位数谁多
        // 2.1 < 2.1.1，v1 < v2
        if (i < v2List.size) {
            return -1
        }
        // 相等
        return 0
    }

    /**
     * True while a subscription exists and is not disposed; RxJava marks it disposed once the
     * chain finishes or fails, so a new update can then start.
     */
    fun isUpdating(): Boolean {
        return mUpdateDisposable?.isDisposed == false
    }

    /**
     * Wakes any waiting thread and disposes the chain before clearing listeners; the second
     * dispose covers the case where cancelUpdate skipped it because mAgreeUpdate was false.
     */
    fun release() {
        cancelUpdate()
        mUpdateDisposable?.dispose()
        mUpdateDisposable = null
        mUpdateListenerList.clear()
    }

    fun removeUpdateListener(listener: UpdateListener) {
        mUpdateListenerList.remove(listener)
    }

    /**
     * Does nothing while a previous chain is active. The request carries the same device type and
     * area strings that checkPlugin later compares against the downloaded package.
     */
    fun update(needDialog: Boolean) {
        if (isUpdating()) {
            Log.i("Plugin", "is updating")
            return
        }
        mHasUpdateStart = false
        Log.i("Plugin", "checkPluginUpdate needDialog=$needDialog")
        val param = PluginParam()
        param.clientVersion = CommonUtils.getVersionName(ContextUtils.getContext())
        param.deviceType = if (JudgeUtils.isTablet()) {
            "tablet"
        } else {
            "phone"
        }
        param.colorOsLevel = COUIVersionUtil.c()
        param.envType = if (JudgeUtils.isExpVersion()) {
            "foreign"
        } else {
            "domestic"
        }
        Log.i("Plugin", "param=$param")
        checkPluginUpdate(param, needDialog)
    }

    /**
     * Each public method sends one statistics event: all use the key update_type with a stage
     * value, plus one status key whose value is the fixed word in the method's name.
     */
    object Reporter {

        private fun reportCheckPluginUpdate(state: String) {
            EventReporter.Builder("update_type", "plugin_update")
                .setContext(ContextUtils.getContext())
                .setLogMap("has_update", state)
                .report()
        }

        private fun reportDownloadState(state: String) {
            EventReporter.Builder("update_type", "plugin_download")
                .setContext(ContextUtils.getContext())
                .setLogMap("download_status", state)
                .report()
        }

        private fun reportUpdateState(state: String) {
            EventReporter.Builder("update_type", "plugin_update_result")
                .setContext(ContextUtils.getContext())
                .setLogMap("update_status", state)
                .report()
        }

        private fun reportUserChoice(state: String) {
            EventReporter.Builder("update_type", "plugin_select")
                .setContext(ContextUtils.getContext())
                .setLogMap("user_choice", state)
                .report()
        }

        fun reportCheckPluginUpdateFailed() {
            reportCheckPluginUpdate("failed")
        }

        fun reportCheckPluginUpdateHave() {
            reportCheckPluginUpdate("yes")
        }

        fun reportCheckPluginUpdateNo() {
            reportCheckPluginUpdate("no")
        }

        fun reportDownloadEnd() {
            reportDownloadState("end")
        }

        fun reportDownloadStart() {
            reportDownloadState("start")
        }

        fun reportUpdateFailed() {
            reportUpdateState("failed")
        }

        fun reportUpdateSuccess() {
            reportUpdateState("success")
        }

        fun reportUserChoiceCancel() {
            reportUserChoice("cancel")
        }

        fun reportUserChoiceUpdate() {
            reportUserChoice("update")
        }
    }
}
