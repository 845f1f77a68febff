/*
 * Drives PerformanceDetectManager's local checks through Robolectric shadows. memory sets the
 * ActivityManager figures and ShadowStatFs fakes the data partition. A content provider and a
 * bound EM service supply the self-start and memory-event data. Each test passes item numbers to
 * diagnose and reads the results by index in the order given. Item 020112 waits for a service
 * bind, so abnormalMemory runs it on its own thread while the main looper is pumped.
 */
package com.oplus.postmanservice.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import vendorapps.EmService;
import vendorapps.StartupProvider;

/**
 * The software-performance item's local checks, as ItemSoftwarePerformance asks the manager for
 * them: under a tenth of memory free (020104) and of storage free (020105) are abnormal.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceDetectManagerTest {

    /**
     * Values are bytes; the shadow hands this MemoryInfo to the manager when it queries
     * ActivityManager.
     */
    private static void memory(long total, long available) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = total;
        memory.availMem = available;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    @Test
    public void lowMemoryAndLowStorageAreAbnormal() {
        // 700 MB of 8 GB is 8.75% free, under the tenth (800 MB) that makes 020104 abnormal.
        memory(8_000_000_000L, 700_000_000L);
        // 1000 blocks with 50 free and 50 available is 5% free, so 020105 is abnormal too.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 50, 50);

        // The index-based checks below rely on the results coming back in the order of the item
        // list.
        List<DiagnosisData> results = PerformanceDetectManager.getInstance().diagnose(Arrays.asList("020104", "020105"));
        assertEquals("1", results.get(0).getDiagnosisResult());
        assertEquals("t02010401", results.get(0).getErrors().get(0).getErrorNo());
        assertEquals("1", results.get(1).getDiagnosisResult());
        assertEquals("t02010501", results.get(1).getErrors().get(0).getErrorNo());

        // 500 of 1000 blocks is 50% free, and the storage item then reports t1 instead of
        // t02010501.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        assertEquals("t1", PerformanceDetectManager.getInstance().diagnose(Arrays.asList("020105")).get(0)
                .getErrors().get(0).getErrorNo());
    }

    /** 020107: the apps that the startup manager lets start themselves are named. */
    @Test
    public void selfStartingAppsAreAbnormal() {
        Robolectric.setupContentProvider(StartupProvider.class, "com.oplus.startup.provider");
        // The chat package gets state 1 and the mail package state 0, so only the chat app is
        // expected in the error's first param.
        for (String pkg : new String[] {"com.example.chat", "com.example.mail"}) {
            ContentValues row = new ContentValues();
            row.put("pkg", pkg);
            row.put("state", pkg.endsWith("chat") ? 1 : 0);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse("content://com.oplus.startup.provider/startup"), row);
        }

        DiagnosisData selfStart = PerformanceDetectManager.getInstance()
                .diagnose(Collections.singletonList("020107")).get(0);
        assertEquals("1", selfStart.getDiagnosisResult());
        assertEquals("t02010701", selfStart.getErrors().get(0).getErrorNo());
        // The param holds the self-starting packages in list toString form.
        assertEquals("[com.example.chat]", selfStart.getErrors().get(0).getParams().get(0));
    }

    /**
     * 020112: with at most half of memory free, the abnormal memory events that the EM service of
     * com.oplus.athena reports make the item abnormal with repair 0209; none leave it normal, and
     * with more than half free they aren't asked for. The check waits for the bind on the detection
     * thread.
     */
    @Test
    public void abnormalMemoryEventsOfTheEmServiceAreAbnormal() throws Exception {
        // 3 GB of 8 GB is 37.5% free, which is at most half, so the EM events are asked for.
        memory(8_000_000_000L, 3_000_000_000L);
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("oplus.intent.action.BIND_EM_SERVICE").setPackage("com.oplus.athena");
        EmService em = Robolectric.setupService(EmService.class);
        // A bind with the athena package's EM action resolves to this service's binder, so the
        // manager reads events from em in-process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.oplus.athena", EmService.class.getName()), em.onBind(bind));

        DiagnosisData none = abnormalMemory();
        assertEquals("0", none.getDiagnosisResult());
        assertTrue(none.getErrors().isEmpty());

        // An event with code 16 and an empty bundle is enough to turn the next diagnosis abnormal
        // with repair 0209.
        em.report(16, new Bundle());
        DiagnosisData memory = abnormalMemory();
        assertEquals("1", memory.getDiagnosisResult());
        ErrorData error = memory.getErrors().get(0);
        assertEquals("t02011201", error.getErrorNo());
        assertEquals("0209", error.getRepairInfoList().get(0).getRepairNo());

        // 4.1 GB of 8 GB is 51.25% free, above half, so the event reported earlier no longer shows
        // up.
        memory(8_000_000_000L, 4_100_000_000L);
        assertTrue(abnormalMemory().getErrors().isEmpty());
    }

    /**
     * 020112 on a device without the EM service: no abnormal memory event is known, so the item
     * stays normal and offers no repair.
     */
    @Test
    public void withoutTheEmServiceMemoryIsNormal() throws Exception {
        // This is the same 37.5% free figure, but no service is registered for the bind, so no
        // events can be read.
        memory(8_000_000_000L, 3_000_000_000L);

        DiagnosisData memory = abnormalMemory();
        assertEquals("0", memory.getDiagnosisResult());
        assertTrue(memory.getErrors().isEmpty());
    }

    /**
     * diagnose blocks on the bind, and its callback is delivered through the main looper. Running
     * diagnose on its own thread lets this loop idle the looper every 20 ms until the task is
     * done.
     */
    private static DiagnosisData abnormalMemory() throws Exception {
        FutureTask<List<DiagnosisData>> detect = new FutureTask<>(() ->
                PerformanceDetectManager.getInstance().diagnose(Collections.singletonList("020112")));
        new Thread(detect).start();
        long end = System.currentTimeMillis() + 10_000;
        while (!detect.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            // Fails the test once 10 seconds pass without the task finishing, so a bind that never
            // completes can't hang the run.
            assertTrue(System.currentTimeMillis() < end);
        }
        // The task is already done, so the timeout only bounds get; get rethrows any exception
        // that diagnose raised.
        return detect.get(1, TimeUnit.SECONDS).get(0);
    }
}
