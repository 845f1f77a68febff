/*
 * Launches a backup activity, trying a second package when the first is not installed, and reports
 * SUCCESS or FAILED through sendMessage. The second attempt runs inside the first catch, so it is
 * tried only after an ActivityNotFoundException.
 */
package com.oplus.postmanservice.performance.storage.repair

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.repair.RepairTask
import com.oplus.postmanservice.repair.listener.IRepairListener

class StorageBackupTask(
    context: Context,
    repairItem: String,
    repairParam: HashMap<String, String>,
    listener: IRepairListener,
) :
    RepairTask(context, repairItem, repairParam, listener) {
    override fun execute() {
        try {
            val intent = Intent()
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setClassName(
                "com.coloros.backuprestore",
                "com.oplus.backuprestore.BootActivity"
            )
            context.startActivity(intent)
            // SUCCESS is sent right after startActivity returns, which means only that the launch
            // was accepted, not that a backup finished.
            sendMessage("SUCCESS")
        } catch (e: ActivityNotFoundException) {
            Log.e(simpleName, "repair failed caused by ActivityNotFoundException")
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
                // FAILED is reported only when neither activity could be found.
                sendMessage("FAILED")
            }
        }
    }
}
