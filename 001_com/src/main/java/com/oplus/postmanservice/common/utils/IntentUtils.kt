/*
 * Resolves activities through PackageManager. One function picks which candidate package can
 * handle an intent. The other builds a launch intent for a package and falls back to an explicit
 * launcher query when the package gives none.
 */
package com.oplus.postmanservice.common.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

object IntentUtils {
    const val TAG = "IntentUtils"

    /**
     * 获取设备中指定intent的包名
     *
     * @param intent   指定Intent
     * @param packages 该功能所有可能存在的包名
     * @return 最终获取到的设备包名
     */
    @JvmStatic
    fun getIntentPackage(context: Context, intent: Intent, packages: Array<String>): String? {
        val matchingIntentList: List<ResolveInfo>? =
            context.packageManager.queryIntentActivities(intent, 0)
        if (matchingIntentList == null) { //无匹配功能的intent，直接返回null
            return null
        }
        //遍历Intent，与packages列表做比对，找到其中的包名，匹配则返回，否则返回null
        for (info in matchingIntentList) {
            Log.d(TAG, "onRepair info.packageName= " + info.activityInfo.packageName)
            for (packageName in packages) {
                if (info.activityInfo.packageName == packageName) {
                    return packageName
                }
            }
        }
        return null
    }

    /**
     * 获取启动Intent
     *
     * @param pm  包管理器
     * @param pkg 需要获取Intent的包名
     * @return 对应包名的Intent，为null则获取失败
     */
    @JvmStatic
    fun getLaunchIntent(pm: PackageManager, pkg: String): Intent? {
        var launchIntent = pm.getLaunchIntentForPackage(pkg)
        //获取不到启动Intent时，手动查询LAUNCHER入口
        if (launchIntent == null) {
            // The fallback is ACTION_MAIN with CATEGORY_LAUNCHER, limited to pkg, then pinned to a
            // matching activity's component.
            val resolveIntent = Intent(Intent.ACTION_MAIN)

            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            resolveIntent.setPackage(pkg)

            launchIntent = resolveIntent
            val resolveInfoList = pm.queryIntentActivities(launchIntent, 0)
            if (resolveInfoList.isEmpty()) {
                return null
            }
            // When several launcher activities match, only the first is used.
            var resolveinfo = resolveInfoList.iterator().next()

            if (resolveinfo == null) {
                return null
            }
            val className = resolveinfo.activityInfo.name
            val cn = ComponentName(pkg, className)

            launchIntent.setComponent(cn)
        }
        return launchIntent
    }
}
