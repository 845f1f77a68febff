/*
 * Receives the storage health info broadcast and passes the context and intent to
 * AlarmUtil.setAlarmToShowNotify. It does so only if more than a week has passed since
 * ShowNotificationReceiver last stored a notification time.
 */
package com.oplus.postmanservice.self.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.self.util.AlarmUtil

class StorageHealthInfoReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "StorageHealthInfoReceiver"

        private const val STORAGE_HEALTH_INFO_ACTION = "oplus.intent.action.STORAGE_HEALTH_INFO"
        private const val HEALTH_INFO_NOTIFICATION_LAST_TIME = "health_info_notification_last_time"

        /**
         * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
         */
        private const val ONE_WEEK_TIME = 7 * 24 * 60 * 60 * 1000L
    }

    private fun shouldShowNotification(): Boolean {
        // A missing timestamp reads as 0, so the check passes when no notification time has ever
        // been stored.
        val lastTime = SharedPrefsUtils.getLong(HEALTH_INFO_NOTIFICATION_LAST_TIME, 0L)
        val result = System.currentTimeMillis() - lastTime > ONE_WEEK_TIME
        Log.d(TAG, if (result) "ready to show notification" else "ignore show notification")
        return result
    }

    override fun onReceive(ctx: Context?, intent: Intent?) {
        Log.d(TAG, "Receive the storage health info broadcast")
        // A null intent or any other action is ignored without setting an alarm.
        if (STORAGE_HEALTH_INFO_ACTION == intent?.action) {
            if (shouldShowNotification()) {
                AlarmUtil.setAlarmToShowNotify(ctx, intent)
            }
        }
    }
}
