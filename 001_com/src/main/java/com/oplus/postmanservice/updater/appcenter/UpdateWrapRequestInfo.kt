package com.oplus.postmanservice.updater.appcenter

/**
 * 客户端升级时给升级服务器传递的必需信息
 */
data class UpdateWrapRequestInfo(
    /**
     * 客户端元信息
     */
    var clientMeta: ClientMeta,
    /**
     * 客户端升级信息
     */
    var upgrades: List<UpgradeRequestInfo>
)
