package com.oplus.postmanservice.detect.realtime.checkitem

import com.oplus.postmanservice.detect.result.DiagnosisData

/**
 * 检测项接口
 */
interface IRealtimeCheck {
    /**
     * 标题
     */
    fun getTitle(): StringWrapper?

    /**
     * 描述
     */
    fun getDescription(): String

    /**
     * 是否可用
     */
    fun isEnabled(): Boolean

    /**
     * 是否支持后台运行
     */
    fun isBackgroundSupported(): Boolean

    /**
     * key
     */
    fun getKey(): String?

    /**
     * CheckItemImpl routes start to startCheck and runCheck to performCheck.
     */
    fun start()

    fun startCheck()

    fun onChangeToForeground()

    fun onDestroy()

    /**
     * 返回结果
     */
    fun onResult(result: Int, diagnosisData: DiagnosisData)

    /**
     * 检测开始
     */
    fun performCheck()

    /**
     * In the shown subclasses, background items return 0 and foreground items return 1.
     */
    fun getCheckType(): Int

    fun isCheckable(): Boolean

    /**
     * 手动检测数据
     */
    fun onManualData(manuCheckData: ManuCheckData)

    /**
     * 执行检测
     */
    fun runCheck()
}
