/*
 * Base for services that stay in the foreground while a connection lasts. onCreate posts an
 * ongoing notification and subscribes to ConnectionHolder events through ObserverCenter. update
 * stops the service on "socket_disconnect", and onDestroy removes the notification and
 * unsubscribes. Binding is not supported because onBind returns null.
 */
package com.oplus.postmanservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.observer.Observer;
import com.oplus.postmanservice.observer.ObserverCenter;

public class BaseService extends Service implements Observer {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        startForegroundNotification();
        ObserverCenter.getInstance().registerObserver(ConnectionHolder.class, this);
        super.onCreate();
    }

    private void startForegroundNotification() {
        NotificationChannel channel = new NotificationChannel(
                "postmanservice_notification_channel",
                "PostmanService",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the method returns before startForeground, so the service
        // keeps running without a foreground notification.
        if (notificationManager == null) {
            return;
        }

        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(this,
                "postmanservice_notification_channel")
                .setSmallIcon(R.drawable.ic_launcher)
                .setOngoing(true)
                .setContentText(getString(R.string.diagnosis_running));
        Notification notification = builder.build();
        // The notification ID is fixed at 1, so every subclass uses the same ID.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        ObserverCenter.getInstance().removeObserver(ConnectionHolder.class, this);
    }

    @Override
    public void update(Object args) {
        // equals is called on the literal, so a null or non-String argument simply doesn't match
        // and the service keeps running.
        if ("socket_disconnect".equals(args)) {
            stopForeground(true);
            stopSelf();
        }
    }
}
