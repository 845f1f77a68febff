/*
 * Runs as a started foreground service whose ongoing notification offers two choices: an upload
 * action that opens RemoteLogCaptureActivity with upload_action 1, and a cancel action that
 * restarts this same service with upload_action 2. Each start command goes to handleIntentAction,
 * and only value 2 leads to any work. That path removes the notification, reports the cancellation
 * through OlcHelper and LogCaptureHelper, and deletes the log folder on a pool thread. It then
 * resets the log state and stops the service.
 */
package com.oplus.postmanservice.logcapture.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.oplus.postmanservice.common.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.TaskThreadPoolUtils;
import com.oplus.postmanservice.logcapture.LogCaptureHelper;
import com.oplus.postmanservice.logcapture.OlcHelper;
import com.oplus.postmanservice.logcapture.R;
import com.oplus.postmanservice.logcapture.ui.RemoteLogCaptureActivity;

public class LogCatchStopService extends Service {
    private static final String TAG = "LogCatchStopService";

    public final void showForegroundNotification() {
        NotificationManager localNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when absent, so later onCreate calls reuse it. Its id must
        // match the one given to Notification.Builder below.
        if (localNotificationManager.getNotificationChannel("notification_remote_diagnosis") == null) {
            localNotificationManager.createNotificationChannel(new NotificationChannel("notification_remote_diagnosis",
                    getString(R.string.remote_log_grab), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent contentIntent = new Intent(this, RemoteLogCaptureActivity.class);
        contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contentIntent.putExtra("upload_action", 1);
        // Request codes 1 and 2 give the two PendingIntents separate identities.
        // FLAG_UPDATE_CURRENT replaces the extras of any matching PendingIntent that already
        // exists.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 1, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Action uploadAction = new Notification.Action.Builder(null, getString(R.string.upload),
                contentPendingIntent).build();

        // Tapping cancel delivers a new start command to the running service, which routes it
        // through onStartCommand into handleIntentAction.
        Intent exitIntent = new Intent(this, LogCatchStopService.class);
        exitIntent.putExtra("upload_action", 2);
        PendingIntent exitPendingIntent = PendingIntent.getService(this, 2, exitIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        Notification.Action cancelAction = new Notification.Action.Builder(null, getString(R.string.cancel_upload),
                exitPendingIntent).build();
        Notification notification = new Notification.Builder(this, "notification_remote_diagnosis")
                .setSmallIcon(com.oplus.postmanservice.common.R.drawable.ic_healthcheck)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentTitle(getString(R.string.log_grab_timeout))
                .setContentText(getString(R.string.log_grab_ought_upload))
                .setContentIntent(contentPendingIntent)
                .addAction(uploadAction)
                .addAction(cancelAction)
                .build();
        // onCreate calls this once per service instance, so later start commands do not post the
        // notification again.
        startForeground(204, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        Log.i(TAG, "setServiceForeground end");
    }

    @Override // android.app.Service
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        showForegroundNotification();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        handleIntentAction(intent);
        // The start mode comes from the default Service implementation.
        return super.onStartCommand(intent, flags, startId);
    }

    public final void handleIntentAction(Intent intent) {
        int uploadAction;
        if (intent == null) {
            return;
        }
        try {
            // A missing extra yields 0, so 0 and the upload value 1 both reach the early return
            // below.
            uploadAction = intent.getIntExtra("upload_action", 0);
        } catch (Exception e) {
            Log.e(TAG, "handleIntentAction:" + e.getMessage());
            return;
        }
        // 2 is sent by the notification's cancel action
        if (uploadAction != 2) {
            return;
        }
        // Passing true removes the ongoing notification along with the foreground state.
        stopForeground(true);
        OlcHelper.sendCancelLog();
        LogCaptureHelper.reportLogCaptureCancelled(this);
        String directoryName = LogCaptureHelper.getOlcLogDir() + LogCaptureHelper.getLogStopMarker();
        // The folder path is built before resetLogState runs, and the lambda captures that
        // string. Deletion runs on a pool thread, so it can still be in progress after stopSelf.
        TaskThreadPoolUtils.getInstance().execute(() -> deleteLogFiles(directoryName));
        LogCaptureHelper.resetLogState();
        stopSelf();
    }

    /**
     * Being static, the call made from the pool task holds only the path string and not this
     * service.
     */
    public static void deleteLogFiles(String directoryName) {
        FileUtils.deleteFiles(directoryName);
    }

    @Override // android.app.Service
    public void onDestroy() {
        Log.i(TAG, "work finished");
        super.onDestroy();
    }

    /**
     * Returning null means clients can only start this service, never bind to it.
     */
    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }
}
