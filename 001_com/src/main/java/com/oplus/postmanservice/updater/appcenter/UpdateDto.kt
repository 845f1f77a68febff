package com.oplus.postmanservice.updater.appcenter

/**
 * 应用升级结果DTO类
 */
data class UpdateDto(
    /**
     * 应用的ID
     */
    var appId: Long = 0,
    /**
     * 应用当前版本ID
     */
    var verId: Long = 0,
    /**
     * 应用名称
     */
    var appName: String? = "",
    /**
     * 服务端应用包名
     */
    var pkgName: String? = "",
    /**
     * 待升级的应用版本名称
     */
    var verName: String? = "",
    /**
     * 待升级的应用版本号
     */
    var verCode: Int = 0,
    /**
     * 待升级的应用物理size
     */
    var size: Long = 0,
    /**
     * 应用size描述
     */
    var sizeDesc: String? = "",
    /**
     * 应用的MD5值
     */
    var md5: String? = "",
    /**
     * 应用的图标URL
     */
    var iconUrl: String? = "",
    /**
     * 应用的下载次数
     */
    var dlCount: Long = 0,
    /**
     * 应用的下载地址
     */
    var url: String? = "",
    /**
     * 应用版本描述
     */
    var updateDesc: String? = "",
    /**
     * 应用版本上架时间
     */
    var onlineTime: String? = ""
)
