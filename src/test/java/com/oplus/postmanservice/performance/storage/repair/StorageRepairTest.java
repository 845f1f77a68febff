/*
 * Runs backup repairs 1801 and 1802 through EngineRegistry with activity checking on, so a start
 * succeeds only when the package manager knows the target activity. With no backup activity known,
 * both repairs fail. After each backup activity is added, its repair succeeds and starts exactly
 * that component.
 */
package com.oplus.postmanservice.performance.storage.repair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.oplus.postmanservice.detect.EngineRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;

/**
 * Low storage's repairs 1801 (local backup) and 1802 (cloud backup) open the first backup app that
 * the phone has, and fail only when it has none.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRepairTest {

    @Test
    public void backupOpensTheFirstBackupAppThereIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // With checkActivities on, starting an unregistered activity throws, which is why the
        // first two repairs report FAILED.
        shadowApp.checkActivities(true);
        assertEquals("FAILED", EngineRegistry.repair("1801", new HashMap<>()));
        assertEquals("FAILED", EngineRegistry.repair("1802", new HashMap<>()));

        ComponentName local = new ComponentName("com.oneplus.backuprestore", "com.oplus.backuprestore.BootActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(local);
        assertEquals("SUCCESS", EngineRegistry.repair("1801", new HashMap<>()));
        // getNextStartedActivity removes the queued intent, so the later check sees only what 1802
        // started.
        assertEquals(local, shadowApp.getNextStartedActivity().getComponent());

        ComponentName cloud = new ComponentName("com.heytap.cloud", "com.heytap.cloud.backup.activity.BackUpAllActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cloud);
        assertEquals("SUCCESS", EngineRegistry.repair("1802", new HashMap<>()));
        assertEquals(cloud, shadowApp.getNextStartedActivity().getComponent());
        // Null here shows that each successful repair started exactly one activity.
        assertNull(shadowApp.getNextStartedActivity());
    }
}
