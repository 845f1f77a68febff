package com.oplus.postmanservice.updater.appcenter

/**
 * 客户的升级请求信息描述类
 */
data class UpgradeRequestInfo(
    /**
     * 包名
     */
    var pkgName: String,
    /**
     * 版本
     */
    var verCode: Int
)
