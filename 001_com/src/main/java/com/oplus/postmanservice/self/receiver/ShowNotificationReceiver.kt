/*
 * Shows a health notification when a SHOW_NOTIFY_ACTION broadcast carries an RTBB value that has
 * entered a new band compared with the value stored last time. onReceive reads the earlier value
 * from SharedPrefsUtils, saves the new one, and checks both against the thresholds 3, 10 and 40 to
 * choose one of two strings. When a string is chosen, it stores the current time under
 * HEALTH_INFO_NOTIFICATION_LAST_TIME. StorageHealthInfoReceiver reads that time to allow an alarm
 * at most once a week. The receiver then posts a notification that opens SelfServiceMainActivity.
 */
package com.oplus.postmanservice.self.receiver

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.oplus.postmanservice.common.R
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.SharedPrefsUtils
import com.oplus.postmanservice.self.ui.SelfServiceMainActivity

class ShowNotificationReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ShowNotificationReceiver"
        const val SHOW_NOTIFY_ACTION = "oppo.intent.action.SHOW_NOTIFY_ACTION"

        const val RTBB = "RTBB"
        const val RTBB_3 = 3
        const val RTBB_10 = 10
        const val RTBB_40 = 40

        /**
         * StorageHealthInfoReceiver reads the same key through its own private copy of this
         * string.
         */
        const val HEALTH_INFO_NOTIFICATION_LAST_TIME = "health_info_notification_last_time"
    }

    private fun sendManuCheckNotification(context: Context, contentTitle: String, ticker: String) {
        val mNM = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notifyChannel = "postmanservice_notification_channel_1"
        // Creating a channel that already exists does not add a duplicate, so this call can repeat
        // for every notification.
        mNM.createNotificationChannel(NotificationChannel(notifyChannel, "PostmanService", NotificationManager.IMPORTANCE_HIGH))

        val mBuilder = NotificationCompat.Builder(context, notifyChannel)
        val mNotificationIntent = Intent()
        mNotificationIntent.setComponent(
            ComponentName(
                context,
                SelfServiceMainActivity::class.java
            )
        )
        // Tapping the notification opens SelfServiceMainActivity, and setAutoCancel removes the
        // notification on that tap.
        val builder = mBuilder.setContentIntent(
            PendingIntent.getActivity(
                context, 0, mNotificationIntent,
                PendingIntent.FLAG_IMMUTABLE
            )
        )
            .setSmallIcon(R.drawable.ic_healthcheck)
            .setAutoCancel(true)
            .setContentTitle(contentTitle)
            .setTicker(ticker)
            .setContentText(ticker)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        val notificationManager = NotificationManagerCompat.from(context)
        // If POST_NOTIFICATIONS is not granted, nothing is posted, although the caller has already
        // updated the last-notification time.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED) {
            // The fixed id means each new notification from this method replaces the previous one.
            notificationManager.notify(2, builder.build())
        }
    }

    private fun updateNotificationTime() {
        SharedPrefsUtils.put(HEALTH_INFO_NOTIFICATION_LAST_TIME, System.currentTimeMillis())
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        Log.d(TAG, "Receive the show notification broadcast, action = ${intent.action}")
        if (SHOW_NOTIFY_ACTION == intent.action) {
            val rtbbTemp = intent.getStringExtra(RTBB)
            // This is read before the put below, so it still holds the value from the previous
            // broadcast.
            val rtbbValue = SharedPrefsUtils.get(RTBB, "")
            Log.d(TAG, "Receive the show notification broadcast, rtbb = $rtbbTemp")
            Log.d(TAG, "Receive the show notification broadcast, spRtbb = $rtbbValue")
            if (rtbbTemp != null) {
                SharedPrefsUtils.put(RTBB, rtbbTemp)
                // The extra must be a decimal integer string, because parseInt throws on anything
                // else.
                val rtbbInt = Integer.parseInt(rtbbTemp)
                //判断是否符合弹出通知的条件
                var notificationText = ""
                // With no earlier value, 3 to 10 inclusive gives the first text, anything above 10
                // gives the second, and below 3 gives none.
                if (TextUtils.isEmpty(rtbbValue.toString())) {
                    if (rtbbInt in RTBB_3 until RTBB_10 + 1) {
                        notificationText = ctx.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_1)
                    } else if (rtbbInt > RTBB_10) {
                        notificationText = ctx.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_2)
                    }
                } else {
                    var rtbbForSp = Integer.parseInt(rtbbValue.toString())
                    // The range 3 until RTBB_10 + 1 covers 3 to 10 inclusive. The first text shows
                    // only if the previous value was outside that range: previous 2 and now 5
                    // shows it, previous 4 and now 5 does not.
                    if (rtbbInt in RTBB_3 until RTBB_10 + 1 && (rtbbForSp < RTBB_3 || rtbbForSp >= RTBB_10 + 1)) {
                        notificationText = ctx.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_1)
                    } else if (rtbbInt in RTBB_10 + 1 until RTBB_40 && (rtbbForSp < RTBB_10 + 1 || rtbbForSp >= RTBB_40)) {
                        notificationText = ctx.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_2)
                    } else {
                        // After the increment, the check means the previous value was below 40 and
                        // the current one is at least 40. For example, previous 12 and now 45
                        // shows the second text, while previous 40 and now 45 shows nothing.
                        rtbbForSp++
                        if (rtbbForSp <= RTBB_40 && RTBB_40 <= rtbbInt) {
                            notificationText = ctx.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_2)
                        }
                    }
                }

                // The ticker is passed as empty, so the posted notification carries only the
                // chosen title.
                if (!TextUtils.isEmpty(notificationText)) {
                    updateNotificationTime()
                    sendManuCheckNotification(ctx, notificationText, "")
                }
            }
        }
    }
}
