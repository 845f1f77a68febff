/*
 * Keeps a foreground "waiting for Wi-Fi" notification on screen while a JobScheduler job for
 * WifiUploadJobSchedulerService waits for an unmetered network and battery that is not low.
 * Starting the service schedules job 1. Destroying it cancels that job, removes the notification
 * and notifies observers with TRUE.
 */
package com.oplus.postmanservice.logcapture.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.oplus.postmanservice.common.observer.Observable;
import com.oplus.postmanservice.common.observer.ObserverCenter;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.logcapture.R;

public class WaitWifiService extends Service implements Observable {
    private static final int FOREGROUND_SERVICE_NOTIFICATION_ID = 205;
    private static final String TAG = "WaitWifiService";
    /**
     * All three fields are filled in onCreate before onStartCommand uses jobScheduler.
     */
    public NotificationManager notificationManager = null;
    public JobScheduler jobScheduler = null;
    public Notification notification = null;

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        initSystemServices();
        showWaitNotification();
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Cancelling by the fixed id 1 removes the job scheduled in scheduleWifiJob.
        cancelWifiJob();
        stopWaitForeground();
        // Observers receive TRUE on every destroy, whether or not the job ever ran.
        notifyWifiObservers();
        super.onDestroy();
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleWifiJob();
        return super.onStartCommand(intent, flags, startId);
    }

    public final void notifyWifiObservers() {
        ObserverCenter.getInstance().notifyObservers(this, Boolean.TRUE);
    }

    public final void stopWaitForeground() {
        stopForeground(true);
    }

    public final void initSystemServices() {
        this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private void showWaitNotification() {
        if (this.notificationManager.getNotificationChannel("notification_remote_diagnosis") == null) {
            NotificationChannel channel = new NotificationChannel("notification_remote_diagnosis", getString(R.string.remote_log_grab), NotificationManager.IMPORTANCE_HIGH);
            this.notificationManager.createNotificationChannel(channel);
        }
        String title = getString(R.string.log_grab_wifi_notification_title);
        String content = getString(R.string.log_grab_wifi_notification_content);
        int smallIconId = com.oplus.postmanservice.common.R.drawable.ic_healthcheck;
        this.notification = new Notification.Builder(this, "notification_remote_diagnosis").setContentTitle(title).setContentText(content).setSmallIcon(smallIconId).setOngoing(true).build();
        // Creating the shared channel if needed lets this service start before UploadLogService
        // has ever run.
        startForeground(FOREGROUND_SERVICE_NOTIFICATION_ID, this.notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
    }

    public final void onSchedulerFailed() {
        Log.d(TAG, "onSchedulerFailed()");
    }

    public final void onSchedulerSuccess() {
        Log.d(TAG, "onSchedulerSuccessfully()");
    }

    public final void scheduleWifiJob() {
        ComponentName serviceComponent = new ComponentName(this, WifiUploadJobSchedulerService.class);
        // JobScheduler replaces an existing job with the same id, so repeated start commands leave
        // a single pending job 1 that needs an unmetered network and battery that is not low.
        JobInfo jobInfo = new JobInfo.Builder(1, serviceComponent).setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED).setRequiresBatteryNotLow(true).build();
        int ret = this.jobScheduler.schedule(jobInfo);
        // The result is only logged. The service and its notification stay up even when scheduling
        // fails.
        if (ret == JobScheduler.RESULT_FAILURE) {
            onSchedulerFailed();
        } else {
            onSchedulerSuccess();
        }
    }

    public final void cancelWifiJob() {
        this.jobScheduler.cancel(1);
    }
}
