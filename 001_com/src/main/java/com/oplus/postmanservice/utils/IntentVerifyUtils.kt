/*
 * Checks whether an intent resolves to an activity in one of the given packages. It stops with
 * true at the first match, and an empty packages array gives false.
 */
package com.oplus.postmanservice.utils

import com.oplus.postmanservice.common.utils.Log
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object IntentVerifyUtils {
    const val TAG = "IntentVerifyUtils"
    @JvmStatic
    fun verify(context: Context, intent: Intent, packages: Array<String>): Boolean {
        val pm: PackageManager = context.packageManager
        val infoList = pm.queryIntentActivities(
            intent,
            0
        ) ?: return false
        // Matching uses only the exact package name. Activity names are not checked, so any
        // activity in a listed package passes.
        for (resolveInfo in infoList) {
            Log.d(
                TAG,
                "onRepair info.packageName= " + resolveInfo.activityInfo.packageName
            )
            for (packageName in packages) {
                if (resolveInfo.activityInfo.packageName == packageName) {
                    return true
                }
            }
        }
        return false
    }
}
