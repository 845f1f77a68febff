/*
 * Shows the app-center update dialog inside its own activity. start copies the version name and
 * APK size from an UpdateDto into intent extras. onCreate reads the same keys back, hands them to
 * AppCenterUpdateManager, and finishes when the dialog's callback fires.
 */
package com.oplus.postmanservice.updater.appcenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.theme.COUIThemeOverlay
import com.oplus.postmanservice.baseview.utils.StatusBarUtils
import com.oplus.postmanservice.common.utils.Log

class AppCenterUpdateActivity : AppCompatActivity() {
    companion object {
        private const val TAG = "AppCenterUpdateActivity"

        @JvmStatic
        fun start(activity: Activity?, dto: UpdateDto) {
            // A null caller only logs; no activity is launched.
            activity?.let {
                val intent = Intent(activity, AppCenterUpdateActivity::class.java)
                intent.putExtra("key_last_app_version_name", dto.verName)
                intent.putExtra("key_last_app_apk_size", dto.size)
                activity.startActivity(intent)
            } ?: Log.i(TAG, "start activity is null")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        COUIThemeOverlay.i().b(this)

        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this))
        // getLong gives 0 if the size extra is absent, while a null extras bundle passes null for
        // both values.
        AppCenterUpdateManager.getInstance().showUpdateDialog(
            this,
            intent?.extras?.getString("key_last_app_version_name"),
            intent?.extras?.getLong("key_last_app_apk_size")
        ) { reason ->
            Log.i(TAG, "consume reason:$reason")
            // Finishing here is the only way out, since back presses do nothing.
            finish()
        }
    }

    // Back presses are ignored; the activity finishes when the dialog reports a result.
    override fun onBackPressed() {
    }
}
