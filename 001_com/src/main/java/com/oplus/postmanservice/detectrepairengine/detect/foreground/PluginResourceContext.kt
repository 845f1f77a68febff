/*
 * Wraps a context so that getResources returns resources built for the application info that
 * PackageManagerInvokeRedirect reports for this context's package, using a copy of the given
 * configuration.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import com.tencent.shadow.core.runtime.PackageManagerInvokeRedirect

internal class PluginResourceContext(
    context: Context,
    configuration: Configuration
) : ContextWrapper(context) {
    private val hostContext: Context
    override fun getResources(): Resources {
        return pluginResources
    }

    private val pluginResources: Resources
    companion object {
        @JvmStatic
        fun queryApplicationInfo(
            pm: PackageManager,
            packageName: String,
            flags: Int
        ): ApplicationInfo {
            return PackageManagerInvokeRedirect.getApplicationInfo(
                PluginResourceContext::class.java.classLoader,
                packageName,
                flags
            )
        }
    }

    init {
        this.hostContext = context
        val hsInfo = queryApplicationInfo(context.packageManager,
            context.packageName, 0)
        // Built once during construction and returned by every getResources call, so later
        // configuration changes are not picked up.
        val pluginAssets = context.packageManager
            .getResourcesForApplication(hsInfo, Configuration(configuration))
        pluginResources = pluginAssets
    }
}
