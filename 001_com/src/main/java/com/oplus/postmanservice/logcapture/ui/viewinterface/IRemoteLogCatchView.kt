package com.oplus.postmanservice.logcapture.ui.viewinterface

/**
 * 远程诊断日志提取View接口
 */
interface IRemoteLogCatchView {
    /**
     * 远程诊断日志开关状态变更
     *
     * @param isEnable [Boolean] 是否可用
     * @param enabledTime [String] 开启时间
     * @param uploadEnable [Boolean] 上传按钮是否可用
     */
    fun setDisplayStatus(isEnable: Boolean, enabledTime: String, uploadEnable: Boolean)

    /**
     * 关闭Wi-Fi日志抓取结果回调
     *
     * @param result [Boolean] 是否成功
     */
    fun stopLog(result: Boolean)

    /**
     * Wi-Fi日志抓取结果回调
     *
     * @param result [Boolean] 是否成功
     */
    fun cancelLog(result: Boolean)
}
