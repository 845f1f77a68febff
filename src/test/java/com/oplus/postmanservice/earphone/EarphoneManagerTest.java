/*
 * Installs the earphone app and binds its service through the EarphoneManager singleton, idling
 * the main looper so the bind completes before detection starts. It then runs one item with a
 * listener that gathers results in onComplete and releases a latch in onFinish, and checks the
 * gathered results once the latch opens.
 */
package com.oplus.postmanservice.earphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vendorapps.EarphoneApp;

/**
 * The earphone manager binds the earphone app's diagnosis service (com.oplus.melody, action
 * oplus.intent.action.EarDiagnosisService), runs the requested items there and hands their
 * results to the engine's listener until the service says DONE.
 */
@RunWith(RobolectricTestRunner.class)
public class EarphoneManagerTest {

    @Test
    public void detectRunsInTheEarphoneAppUntilDone() throws Exception {
        EarphoneApp.install();

        EarphoneManager manager = EarphoneManager.getInstance();
        manager.bindEarphoneService();
        // The bind completes on the main looper; without idling, startDetect would run before the
        // service is connected.
        shadowOf(Looper.getMainLooper()).idle();

        List<DiagnosisData> results = new ArrayList<>();
        // A count of 1: the first onFinish opens the latch.
        CountDownLatch done = new CountDownLatch(1);
        manager.startDetect(Collections.singletonList("190101"), new IDetectCompleteListener<DiagnosisData>() {
            @Override
            public void onComplete(List<? extends DiagnosisData> result) {
                // Results may come in more than one call, so they are gathered here and read only
                // after onFinish.
                results.addAll(result);
            }

            @Override
            public void onFinish() {
                done.countDown();
            }
        });
        // Waits at most 5 s; a false return means onFinish never came.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, results.size());
        assertEquals("190101", results.get(0).getItemNo());
        assertEquals("0", results.get(0).getDiagnosisResult());
    }
}
