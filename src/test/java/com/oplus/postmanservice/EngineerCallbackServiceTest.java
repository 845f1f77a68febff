/*
 * Registers a listener on EngineerCallbackManager and binds the callback service through its AIDL
 * stub. It calls sendResult twice, each time with a different running-process name reported for
 * this pid. After polling the main looper, it expects exactly one delivery, joined with slashes in
 * the listener's argument order, and only from the engineer-mode caller.
 */
package com.oplus.postmanservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Looper;
import android.os.Process;

import com.oplus.postmanservice.engineer.EngineerCallbackManager;
import com.oplus.postmanservice.engineer.IEngineerResultListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Engineer mode reports a test result through the bound EngineerCallbackService; the result goes to
 * the engine as the request engineer_result and reaches the items that wait on EngineerCallbackManager.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineerCallbackServiceTest {

    private static void callerIs(String processName) {
        // Builds one running-process entry with this test's own pid under the given name;
        // setProcesses replaces any earlier list, so each call changes the name reported for this
        // pid.
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(
                processName, Process.myPid(), null);
        ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(caller));
    }

    @Test
    public void resultOfEngineerModeReachesWaitingItemsAndOtherCallersAreIgnored() throws Exception {
        // A thread-safe list, because the loop below reads it between sleeps while results may be
        // added from another thread.
        List<String> received = new CopyOnWriteArrayList<>();
        IEngineerResultListener item = (source, id, result) -> received.add(source + "/" + id + "/" + result);
        EngineerCallbackManager.getInstance().registerListener(item);
        IEngineerCallbackService service = IEngineerCallbackService.Stub.asInterface(
                Robolectric.buildService(EngineerCallbackService.class).create().get().onBind(null));

        callerIs("com.example.other");
        service.sendResult("000801", "pass", "none");
        callerIs("com.oplus.engineermode");
        // The accepted caller's call still returns false, so the return value does not signal
        // acceptance; the listener list below does.
        assertFalse(service.sendResult("000802", "fail", "no sound"));

        // Polls up to 500 rounds, 20 ms apart (about ten seconds), idling the main looper each
        // round, until the first result is recorded.
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Unregistering before the assertion removes this listener from the singleton manager even
        // when the assertion fails.
        EngineerCallbackManager.getInstance().unregisterListener(item);
        // A single-element list shows that the call from the other process was dropped and that
        // the accepted result arrived only once.
        assertEquals(Collections.singletonList("000802/fail/no sound"), received);
    }
}
