package com.oplus.postmanservice.updater.plugin

import java.io.Serializable

/**
 * Answer of api/tool/plugin/checkUpdate: the result code ("000000" on success) and the plug-ins
 * offered.
 */
class PluginResult : Serializable {
    var code: String? = null

    var data: List<PluginInfo>? = null

    override fun toString(): String {
        return "PluginResult{code=$code, data=$data}"
    }
}
