/*
 * Finds which of a set of packages can handle an intent. It logs each resolved activity and
 * returns the first one whose package is listed, or null when none is listed.
 */
package com.oplus.postmanservice.utils

import com.oplus.postmanservice.common.utils.Log
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object IntentUtils {
    const val TAG = "IntentUtils"
    @JvmStatic
    fun getIntentPackage(
        context: Context,
        intent: Intent,
        packages: Array<String>
    ): String? {
        val pm: PackageManager = context.packageManager
        val infoList = pm.queryIntentActivities(
            intent,
            0
        ) ?: return null
        // The resolver's order decides the result, not the order of packages. If activities
        // resolve as B then A and packages is [A, B], the method returns B.
        for (resolveInfo in infoList) {
            Log.d(
                TAG,
                "onRepair info.packageName= " + resolveInfo.activityInfo.packageName
            )
            for (packageName in packages) {
                if (resolveInfo.activityInfo.packageName == packageName) {
                    return packageName
                }
            }
        }
        return null
    }
}
