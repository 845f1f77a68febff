/*
 * Binds the detect-repair service as a caller with no mapped handler and checks the codes that its
 * binder methods return. The caller is identified from the running process list. Callback
 * exceptions are collected to check the error code that is sent for a missing command.
 */
package com.oplus.postmanservice.communication.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.oplus.postmanservice.IDetectRepair;
import com.oplus.postmanservice.IDetectRepairCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binder's own rules, as an app that no handler is mapped for binds it: its tasks get the
 * default answer 2, a missing command is reported to its callback (5), a missing callback is
 * refused (3), and the current detection type is told.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectRepairServiceTest {

    @Test
    public void unmappedCallerGetsDefaultAnswerAndBadTasksAreRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The only running process is this one, under a package name no handler is mapped for, so
        // the service resolves the caller to an unmapped app.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        "com.example.unknown", Process.myPid(), null)));
        // The service is created and bound directly. In one process, asInterface returns the local
        // stub, so the calls run without a real binder hop.
        IDetectRepair service = IDetectRepair.Stub.asInterface(
                Robolectric.buildService(DetectRepairService.class).create().get().onBind(new Intent()));
        // A thread-safe list is used so that a callback delivered off the test thread can add to
        // it.
        List<String> exceptions = new CopyOnWriteArrayList<>();
        IDetectRepairCallback callback = new IDetectRepairCallback.Stub() {
            @Override
            public void onDetectRepairComplete(String json) {
            }

            @Override
            public void onDetectRepairException(String json) {
                exceptions.add(json);
            }

            @Override
            public void onDetectRepairProcess(String json) {
            }
        };

        // A valid task from the unmapped caller gets the default answer 2.
        assertEquals(2, service.sendDetectRepairTask("mobile_check_menu", "{}", callback));
        assertEquals(3, service.sendDetectRepairTask("mobile_check_menu", "{}", null));
        // A null command returns 5 and is also reported through the callback's exception method.
        assertEquals(5, service.sendDetectRepairTask(null, "{}", callback));
        assertTrue(exceptions.toString(), exceptions.get(0).contains("\"error_code\":\"detect_frame_error_2\""));
        // No detection is running, so the current type is IDLE_DIAGNOSIS.
        assertEquals("IDLE_DIAGNOSIS", service.checkDetectingType("{}"));
    }
}
