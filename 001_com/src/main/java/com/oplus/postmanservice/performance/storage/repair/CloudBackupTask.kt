/*
 * Opens a backup screen for the user by trying three activities in turn and reporting SUCCESS
 * through sendMessage as soon as one starts. Only ActivityNotFoundException moves execution on to
 * the next target, and when the last one also fails, FAILED is sent.
 */
package com.oplus.postmanservice.performance.storage.repair

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.repair.RepairTask
import com.oplus.postmanservice.repair.listener.IRepairListener

class CloudBackupTask(
    context: Context,
    repairItem: String,
    repairParam: HashMap<String, String>,
    listener: IRepairListener,
) :
    RepairTask(context, repairItem, repairParam, listener) {

    override fun execute() {
        // backupFailed records whether the first launch threw, so the two fallbacks run only in
        // that case.
        var backupFailed = false
        try {
            val intent = Intent()
            intent.setClassName(
                "com.heytap.cloud",
                "com.heytap.cloud.backup.activity.BackUpAllActivity"
            )
            // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // SUCCESS only means startActivity returned without throwing, not that a backup was
            // made.
            sendMessage("SUCCESS")
        } catch (e: ActivityNotFoundException) {
            Log.e(simpleName, "repair failed caused by ActivityNotFoundException")
            backupFailed = true
        }
        if (!backupFailed) {
            return
        }
        try {
            val intent = Intent()
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setClassName(
                "com.coloros.backuprestore",
                "com.oplus.backuprestore.BootActivity"
            )
            context.startActivity(intent)
            sendMessage("SUCCESS")
            // This return skips the third attempt once the second launch succeeds.
            return
        } catch (e: ActivityNotFoundException) {
            Log.e(simpleName, "repair failed caused by ActivityNotFoundException")
        }
        try {
            val intent = Intent()
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setClassName(
                "com.oneplus.backuprestore",
                "com.oplus.backuprestore.BootActivity"
            )
            context.startActivity(intent)
            sendMessage("SUCCESS")
        } catch (e: ActivityNotFoundException) {
            Log.e(simpleName, "repair failed caused by ActivityNotFoundException")
            // FAILED is sent only after all three launches threw ActivityNotFoundException.
            sendMessage("FAILED")
        }
    }

    companion object {
    }
}
