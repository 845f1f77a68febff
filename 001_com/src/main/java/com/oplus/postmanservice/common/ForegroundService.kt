/*
 * Runs a foreground service that shows an ongoing "detecting" notification, which opens the screen
 * for the current detection type when tapped. Callers use the companion's startForegroundService
 * and stopForegroundService. A shared IS_START flag, guarded by the class lock, turns repeated
 * starts or repeated stops into no-ops until the opposite call is made. Each start command creates
 * the channel and the notification and promotes the service with startForeground. A null intent
 * instead returns START_NOT_STICKY without showing anything.
 */
package com.oplus.postmanservice.common

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import android.util.Log
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.realtimediagengine.view.EmptyActivity

class ForegroundService : Service() {

    private fun createNotification(context: Context) {
        val notificationChannel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        // Private visibility hides the notification's content on a secure lock screen.
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
        val intent = Intent()
        // The notification opens the screen for self or remote diagnosis; any other detection type
        // opens EmptyActivity.
        when (DetectFilter.getCurrentDetectType()) {
            DetectTypeEnum.SELF_DIAGNOSIS -> {
                intent.setClassName(
                    context,
                    "com.oplus.postmanservice.self.ui.SelfServiceMainActivity"
                )
            }
            DetectTypeEnum.REMOTE_DIAGNOSIS -> {
                intent.setClassName(
                    context,
                    "com.oplus.postmanservice.remotediagnosis.ui.diagnosis.RemoteDiagnosisActivity"
                )
            }
            else -> intent.component = ComponentName(context, EmptyActivity::class.java)
        }


        // FLAG_IMMUTABLE prevents the receiver of the PendingIntent from filling in or changing
        // the wrapped intent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val notification = Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_healthcheck)
            .setContentTitle(resources.getString(R.string.notice_detecting))
            .setContentText(resources.getString(R.string.notice_click_to_progress))
            .setContentIntent(pendingIntent)
            .setOngoing(true)   // 禁止滑动删除
            .build()
        // Android requires startForeground shortly after startForegroundService, or the app is
        // stopped. The connected-device type must also be declared for this service.
        startForeground(NOTIFICATION_PROGRESS_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
        Log.e(TAG, "show notification")
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Passing true also removes the notification when the service leaves the foreground.
        stopForeground(true)
        super.onDestroy()
    }

    @SuppressLint("NewApi")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Without an intent, no notification is shown, and the system is told not to recreate the
        // service after it is killed.
        if (intent == null) {
            Log.w(TAG, "onStartCommand: intent is null")
            return START_NOT_STICKY
        }
        createNotification(this)
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {

        private const val TAG = "ForegroundService"

        private const val NOTIFICATION_CHANNEL_ID: String = "postmanservice_notification_channel"

        private const val CHANNEL_NAME: String = "PostmanService"

        private const val NOTIFICATION_PROGRESS_ID = 1

        /**
         * True from a start request until the matching stop; it is read and written only under the
         * ForegroundService class lock.
         */
        private var IS_START = false

        @JvmStatic
        fun startForegroundService(context: Context?) {
            context ?: return
            // The flag is tested and set under the class lock, so only one of several concurrent
            // callers goes on to start the service.
            synchronized(ForegroundService::class.java) {
                if (IS_START) {
                    return
                }
                IS_START = true
            }
            // startForegroundService is allowed from the background. The service promotes itself
            // with startForeground when the command arrives.
            try {
                context.startForegroundService(Intent(context, ForegroundService::class.java))
            } catch (e: IllegalStateException) {
                // If the system refuses the start, the flag is reset so a later call can try
                // again, and the exception is passed on to the caller.
                synchronized(ForegroundService::class.java) {
                    IS_START = false
                }
                throw e
            }
        }

        @JvmStatic
        fun stopForegroundService(context: Context?) {
            context ?: return
            // A stop only proceeds after a recorded start, and it clears the flag first so that
            // the next start call can run.
            synchronized(ForegroundService::class.java) {
                if (!IS_START) {
                    return
                }
                IS_START = false
            }
            context.stopService(Intent(context, ForegroundService::class.java))
        }

    }
}
