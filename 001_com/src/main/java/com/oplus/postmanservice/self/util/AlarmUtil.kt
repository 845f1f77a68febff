/*
 * Schedules a one-shot wake-up alarm that broadcasts the caller's intent to
 * ShowNotificationReceiver at 14:05 local time.
 */
package com.oplus.postmanservice.self.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.self.receiver.ShowNotificationReceiver
import java.util.Calendar

object AlarmUtil {
    private const val TAG = "AlarmUtil"

    const val SHOW_NOTIFY_ACTION = "oppo.intent.action.SHOW_NOTIFY_ACTION"

    @JvmStatic
    fun setAlarmToShowNotify(ctx: Context?, intent: Intent) {
        intent.action = SHOW_NOTIFY_ACTION
        // The caller's intent is changed in place, and ctx must be non-null or the !! throws.
        intent.component = ComponentName(ctx!!, ShowNotificationReceiver::class.java)
        val alarmManager = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls reuse one
        // PendingIntent, so a later call replaces the extras and the pending alarm instead of
        // adding another.
        val pendingIntent = PendingIntent.getBroadcast(ctx,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Only hour, minute and second are set, so the date stays today. If this runs after 14:05,
        // the time is already past and AlarmManager delivers the alarm at once.
        val calendar = Calendar.getInstance().also {
            it[Calendar.HOUR_OF_DAY] = HOUR_14
            it[Calendar.MINUTE] = MINUTE_5
            it[Calendar.SECOND] = 0
        }

        alarmManager[AlarmManager.RTC_WAKEUP, calendar.timeInMillis] = pendingIntent
        Log.d(TAG, "will send notification at 14:05!")
    }

    private const val HOUR_14 = 14
    private const val MINUTE_5 = 5
}
