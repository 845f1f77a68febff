/*
 * Gives check items a base that defaults to enabled, checkable and allowed in the background, with
 * an empty description, and that forwards each outward action to an ICheckItemProxy. Subclasses
 * provide startCheck, performCheck and the remaining IRealtimeCheck members; start and runCheck
 * call them. Results, mode, finishing, observers and the result hint all go through the proxy
 * field, which is lateinit. Until attachProxy sets it, any member that reads proxy throws
 * UninitializedPropertyAccessException.
 */
package com.oplus.postmanservice.detect.realtime.checkitem

import android.content.Context
import com.oplus.postmanservice.common.view.ICheckLifecycleObserver
import com.oplus.postmanservice.detect.realtime.checkitem.proxy.ICheckItemProxy
import com.oplus.postmanservice.detect.result.DiagnosisResult

/**
 * 默认实现
 */
abstract class CheckItemImpl : IRealtimeCheck {
    /**
     * proxy 以后真正持有
     */
    lateinit var proxy: ICheckItemProxy


    /**
     * 上报结果
     */
    fun reportDiagnosisResult(diagResult: DiagnosisResult) {
        // Only the integer codeInt reaches the callback; the rest of the DiagnosisResult is not
        // passed on.
        proxy.resultCallback.onResult(diagResult.codeInt)
    }

    /**
     * 上报结果
     */
    fun reportDiagnosisCode(diagResult: String) {
        // The code is parsed with toInt, so a non-numeric or out-of-range string throws
        // NumberFormatException before the callback runs.
        proxy.resultCallback.onResult(diagResult.toInt())
    }

    /**
     * 设置mode
     */
    fun setMode(mode: Int) {
        proxy.setMode(mode)
    }

    /**
     * 通知界面，该检测项结束了
     */
    fun finishCheck() {
        proxy.finish()
    }

    /**
     * 是否可用
     */
    override fun isEnabled(): Boolean = true

    /**
     * 是否支持后台运行，前台检测项需要重写
     */
    override fun isBackgroundSupported(): Boolean = true

    /**
     * 检测项摘要
     */
    override fun getDescription(): String = ""

    /**
     * 开始检测
     */
    override fun start() {
        // start and runCheck only forward to startCheck and performCheck, which subclasses
        // implement.
        startCheck()
    }

    override fun onChangeToForeground() {}

    override fun isCheckable(): Boolean = true

    override fun onManualData(manuCheckData: ManuCheckData) { }

    override fun runCheck() {
        performCheck()
    }

    override fun onDestroy() { }

    /**
     * 延迟上报结果
     */
    fun reportResultWithDelay(diagResult: Int) {
        // The fixed delay of 1000 is passed to the proxy as is, and the proxy decides when the
        // result is delivered.
        proxy.reportResultDelayed(diagResult, 1000L)
    }

    /**
     * Read through the proxy on each access, so it always reflects the proxy's current context.
     */
    val context: Context
        get() = proxy.context

    /**
     * Defaults to the title, so an item shows its title unless a subclass overrides this.
     */
    open fun getLabel() : StringWrapper? {
        return getTitle()
    }

    /**
     * Read from the proxy on each access rather than cached in the item.
     */
    val status: Int
        get() = proxy.status

    /**
     * Call this before any member that touches proxy.
     */
    fun attachProxy(proxy: ICheckItemProxy) {
        this.proxy = proxy
    }

    fun addLifecycleObserver(lifecycleObserver: ICheckLifecycleObserver) {
        proxy.addLifecycleObserver(lifecycleObserver)
    }

    fun removeLifecycleObserver(lifecycleObserver: ICheckLifecycleObserver) {
        proxy.removeLifecycleObserver(lifecycleObserver)
    }

    /**
     * Resolves the resource through the proxy's context and stores the text as the hint of the
     * proxy's CheckResult.
     */
    fun setResultMessage(resId: Int) {
        proxy.checkResult.hint = context.getString(resId)
    }

    companion object
}
