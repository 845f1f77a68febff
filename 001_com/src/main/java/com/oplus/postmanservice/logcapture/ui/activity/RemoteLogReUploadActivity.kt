/*
 * Turns a re-upload request into a start of UploadLogService and finishes at once. After
 * dismissing the Wi-Fi notification, it requires action 3 and a non-empty log path. It then
 * forwards both as extras under the same keys it read.
 */
package com.oplus.postmanservice.logcapture.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.logcapture.LogCaptureHelper
import com.oplus.postmanservice.logcapture.service.UploadLogService

class RemoteLogReUploadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        COUIThemeOverlay.i().b(this)
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        LogCaptureHelper.cancelWifiNotification()
        handleReUpload()
        finish()
    }

    private fun handleReUpload() {
        if (intent == null) {
            return
        }
        val action = intent.getIntExtra("upload_action", 0)
        val logPath = intent.getStringExtra("upload_log_path")
        // 3 is the re-upload action
        if (action != 3
            || TextUtils.isEmpty(logPath)
        ) {
            return
        }

        // The intent is built with the application context but started from this activity, before
        // finish runs in onCreate.
        val service = Intent(ContextUtils.getContext(), UploadLogService::class.java)
        service.putExtra("upload_action", 3)
        service.putExtra("upload_log_path", logPath)
        startService(service)
    }
}
