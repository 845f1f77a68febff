/*
 * Performs one repair step by opening a backup screen: it starts a fixed cloud backup activity
 * first and, if that activity cannot be found, starts a backup-and-restore activity instead. The
 * outcome goes to setRepairResult as SUCCESS or FAILED.
 */
package com.oplus.postmanservice.detectrepair.repairtask

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Handler
import com.oplus.postmanservice.detectrepair.callback.DetectRepairCallback
import com.oplus.postmanservice.common.utils.Log

/**
 * 在此修复方法中，会直接链接到云备份进行备份；云备份不可用时改为打开备份与恢复。
 */
class CloudBackupTask(handler: Handler?, callback: DetectRepairCallback?, name: String?) :
    RepairTask(handler, callback, name) {
    override fun startRepair() {
        // Set only when the first launch throws, so the fallback runs at most once and never after
        // a successful launch.
        var needBackUp = false
        try {
            val cloudBackupIntent = Intent()
            cloudBackupIntent.setClassName(
                CLOUD_BACKUP_PACKAGE_NAME, CLOUD_BACKUP_CLASS_NAME
            )
            cloudBackupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContext.startActivity(cloudBackupIntent)
            // SUCCESS here only means the activity was started, not that any backup has finished.
            setRepairResult("SUCCESS")
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "repair failed caused by ActivityNotFoundException")
            needBackUp = true
        }
        if (needBackUp) {
            try {
                val backupRestoreIntent = Intent()
                backupRestoreIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                backupRestoreIntent.setClassName(
                    BACKUP_STORE_PACKAGE_NAME,
                    BACKUP_STORE_BOOT_CLASS_NAME
                )
                mContext.startActivity(backupRestoreIntent)
                setRepairResult("SUCCESS")
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "repair failed caused by ActivityNotFoundException")
                // FAILED is reported only when both activities are missing; exceptions other than
                // ActivityNotFoundException are not caught by either block.
                setRepairResult("FAILED")
            }
        }
    }

    companion object {
        const val CLOUD_BACKUP_PACKAGE_NAME = "com.heytap.cloud"
        const val CLOUD_BACKUP_CLASS_NAME =
            "com.heytap.cloud.backup.activity.BackUpAllActivity"
        const val BACKUP_STORE_PACKAGE_NAME = "com.coloros.backuprestore"
        const val BACKUP_STORE_BOOT_CLASS_NAME = "com.oplus.backuprestore.BootActivity"
    }
}
