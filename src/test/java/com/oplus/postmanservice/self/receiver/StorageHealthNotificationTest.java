/*
 * Tests the storage-health path from broadcast to notification. A broadcast carrying an RTBB level
 * schedules an alarm. Firing the alarm's PendingIntent posts notification id 2, whose title
 * depends on the RTBB band and whose tap opens SelfServiceMainActivity. The second test sends the
 * show-notify action straight to ShowNotificationReceiver to check the band rule. It then checks
 * that a later storage-health broadcast schedules no alarm.
 */
package com.oplus.postmanservice.self.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.oplus.postmanservice.self.ui.SelfServiceMainActivity;
import com.oplus.postmanservice.self.util.AlarmUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/**
 * The storage-health broadcast sets the 14:05 alarm; when it goes off, a notification with the
 * wear text appears and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageHealthNotificationTest {

    @Test
    public void storageWearBroadcastNotifiesAtTheAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted so that posting the notification is not blocked on API levels
        // that require POST_NOTIFICATIONS.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // setPackage limits the broadcast to this app's receivers. The level is passed as the
        // string "5", not as an int.
        app.sendBroadcast(new Intent("oplus.intent.action.STORAGE_HEALTH_INFO")
                .setPackage(app.getPackageName()).putExtra("RTBB", "5"));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The trigger time is read in the default time zone. Only the hour (14) and minute (5) are
        // checked, not the date.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));

        // Sending the stored PendingIntent stands for the alarm going off; the idle that follows
        // lets the receiver run and post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is looked up by id 2, the same id the second test reads.
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(app.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_1),
                shadowOf(notification).getContentTitle().toString());
        // The saved intent of the content PendingIntent shows which activity a tap on the
        // notification opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SelfServiceMainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** A level in the band already notified stays quiet, and a week must pass before the next alarm. */
    @Test
    public void sameBandAndSameWeekAreQuiet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // An explicit intent to ShowNotificationReceiver skips the alarm step. Each send copies
        // show, so the extras of one send do not carry into the next.
        Intent show = new Intent(AlarmUtil.SHOW_NOTIFY_ACTION).setClass(app, ShowNotificationReceiver.class);
        app.sendBroadcast(new Intent(show).putExtra("RTBB", "5"));
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the posted notification makes size() below count only what later sends post;
        // the band already notified is still remembered.
        manager.cancelAll();

        // Worked case: level 5 was notified with the RTBB_1 text, level 8 posts nothing, and level
        // 12 posts the RTBB_2 text. So 5 and 8 fall in one band and 12 in the next.
        app.sendBroadcast(new Intent(show).putExtra("RTBB", "8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(manager).size());
        app.sendBroadcast(new Intent(show).putExtra("RTBB", "12"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(com.oplus.postmanservice.self.R.string.health_info_notify_RTBB_2),
                shadowOf(shadowOf(manager).getNotification(2)).getContentTitle().toString());

        // No alarm was scheduled earlier in this test, because the notifications came from
        // show-notify directly. So the empty list below comes from this broadcast scheduling
        // nothing.
        app.sendBroadcast(new Intent("oplus.intent.action.STORAGE_HEALTH_INFO")
                .setPackage(app.getPackageName()).putExtra("RTBB", "45"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
