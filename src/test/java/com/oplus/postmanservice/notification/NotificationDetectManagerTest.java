package com.oplus.postmanservice.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.oplus.postmanservice.detect.EngineRegistry;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The global notification check 221503 (notifications on the lock screen), as its item runs it:
 * off offers repair 1503, and the notification repair task that the registry names turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDetectManagerTest {

    @Test
    public void lockScreenNotificationsOffAreRepaired() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "lock_screen_show_notifications", 0);

        ErrorData error = NotificationDetectManager.Companion.getInstance().runDiagnosis("221503", null)
                .getErrors().get(0);
        assertEquals("t22150103", error.getErrorNo());
        assertEquals("1503", error.getRepairList());

        String repaired = EngineRegistry.repair("1503", new HashMap<>());
        assertTrue(repaired, repaired.contains("SUCCESS"));
        assertEquals(1, Settings.Secure.getInt(resolver, "lock_screen_show_notifications", 0));
    }

    /** 221504 (do-not-disturb in the quick settings) goes to the thirdkit's global check; 1504 turns it off. */
    @Test
    public void quickSettingsDoNotDisturbIsTurnedOff() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, "qs_no_disturb", 1);

        ErrorData error = NotificationDetectManager.Companion.getInstance().runDiagnosis("221504", null)
                .getErrors().get(0);
        assertEquals("t22150104", error.getErrorNo());
        assertEquals("1504", error.getRepairList());

        String repaired = EngineRegistry.repair("1504", new HashMap<>());
        assertTrue(repaired, repaired.contains("SUCCESS"));
        assertEquals(0, Settings.Secure.getInt(resolver, "qs_no_disturb", 1));
    }
}
