package com.oplus.postmanservice.plugin.manager

import com.tencent.shadow.core.manager.installplugin.InstalledPlugin
import com.tencent.shadow.core.manager.installplugin.PluginConfig

/**
 * 安装成功信息
 */
data class InstallResult(val installedPlugin: InstalledPlugin, val pluginConfig: PluginConfig)
