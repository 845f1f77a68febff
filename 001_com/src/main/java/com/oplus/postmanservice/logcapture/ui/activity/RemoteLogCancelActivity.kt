/*
 * Handles a cancel request delivered by intent and finishes at once. It dismisses the Wi-Fi
 * notification and reports the cancellation. When the intent carries action 4 and a non-empty log
 * path, it deletes the matching entry under the app's external zip directory on a pool thread. The
 * deletion runs only if the resolved path stays inside that directory.
 */
package com.oplus.postmanservice.logcapture.ui.activity

import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.common.utils.FileUtils
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import java.io.File
import java.io.IOException

class RemoteLogCancelActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.i().b(this)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))

        LogCaptureHelper.cancelWifiNotification()
        LogCaptureHelper.reportLogCaptureCancelled(this)
        handleCancel()
        // The delete is only queued by handleCancel, so it may still be running after the activity
        // finishes.
        finish()
    }

    private fun handleCancel() {
        if (intent == null) {
            return
        }
        val action = intent.getIntExtra("upload_action", 0)
        val logPath = intent.getStringExtra("upload_log_path")
        // 4 is the cancel action
        if (action != 4
            || TextUtils.isEmpty(logPath)
        ) {
            return
        }

        val zipDirPath = getExternalFilesDir(null)!!.path + File.separator + "zip"
        // Only the extracted prefix of the supplied path is appended, so the target is resolved
        // relative to the zip directory.
        val filePath = zipDirPath + File.separator + LogCaptureHelper.extractPathPrefix(logPath!!)
        // A prefix containing ".." could resolve outside the zip directory; such a path is not
        // deleted.
        if (!isInsideDir(File(zipDirPath), File(filePath))) {
            return
        }
        TaskThreadPoolUtils.getInstance().execute { FileUtils.deleteFiles(filePath) }
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            val base = dir.canonicalPath
            val target = file.canonicalPath
            // Adding the separator stops a sibling such as base "/a/zip2" from matching "/a/zip".
            // Canonical paths resolve ".." first, and an IOException returns false, so nothing is
            // deleted.
            target == base || target.startsWith(base + File.separator)
        } catch (e: IOException) {
            false
        }
    }
}
