/*
 * Opens a statement page activity. It builds an intent with one action and asks
 * IntentUtils.getIntentPackage for a package, passing one allowed package name. If that finds
 * none, it tries a second action on the same intent, then starts the activity.
 */
package com.oplus.postmanservice.remotediagnosis.util

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.oplus.postmanservice.common.utils.IntentUtils

object AppJumpUtils {
    const val TAG = "AppJumpUtils"
    const val PACKAGENAME_STATEMENTPAGE = "com.coloros.bootreg"
    const val ACTION_STATEMENTPAGE = "com.coloros.bootreg.activity.statementpage"
    const val ACTION_STATEMENTPAGE_OPLUS = "com.oplus.bootreg.activity.statementpage"

    @JvmStatic
    fun jumpToStatement(context: Context) {
        var packageName: String?
        val intent: Intent = Intent(ACTION_STATEMENTPAGE)
        packageName = IntentUtils.getIntentPackage(context, intent, arrayOf(
            PACKAGENAME_STATEMENTPAGE))
        if (packageName == null) {
            intent.setAction(ACTION_STATEMENTPAGE_OPLUS)
            packageName = IntentUtils.getIntentPackage(context, intent, arrayOf(
                PACKAGENAME_STATEMENTPAGE))
        }

        // When neither action finds a package, the intent is still started as an implicit intent,
        // matched by its action alone.
        if (packageName != null) {
            intent.setPackage(packageName)
        }
        intent.putExtra("statement_intent_flag", 2)
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no current task to launch into.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
