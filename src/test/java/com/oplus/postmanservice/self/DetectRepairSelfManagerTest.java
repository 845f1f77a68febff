/*
 * Robolectric tests that bind the detect-repair service's binder as a chosen caller process and
 * drive it through sendDetectRepairTask. Each test checks the return code of the call and then
 * what arrives later on a recording callback. bindAs fakes the running-process list, and Answers
 * collects the completed and exception payloads. Results that arrive asynchronously are awaited by
 * a bounded loop that idles the main looper and sleeps. The busy status set through DetectFilter
 * is reset after every test, so a refusal set up in one test cannot carry into the next.
 */
package com.oplus.postmanservice.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.oplus.postmanservice.IDetectRepair;
import com.oplus.postmanservice.IDetectRepairCallback;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.communication.service.DetectRepairService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The health-check app binds DetectRepairService, which hands its commands to DetectRepairSelfManager:
 * the self-check categories come back through IDetectRepairCallback, and a second caller is refused
 * with 4 while another detection runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectRepairSelfManagerTest {

    /**
     * The callback binder records every completed and exception payload. CopyOnWriteArrayList is
     * used because a callback may arrive on a worker thread while the test thread polls isEmpty
     * and reads the lists.
     */
    static class Answers extends IDetectRepairCallback.Stub {
        final List<String> completed = new CopyOnWriteArrayList<>();
        final List<String> exceptions = new CopyOnWriteArrayList<>();

        @Override
        public void onDetectRepairComplete(String json) {
            completed.add(json);
        }

        /**
         * Progress reports are ignored, because the tests check only final payloads and error
         * payloads.
         */
        @Override
        public void onDetectRepairProcess(String json) {
        }

        @Override
        public void onDetectRepairException(String json) {
            exceptions.add(json);
        }
    }

    /**
     * DetectFilter is used through static calls, so its busy state outlives a single test. Without
     * this reset, the REMOTE_DIAGNOSIS status set in the first test would make later service calls
     * return the refusal code.
     */
    @After
    public void idle() {
        DetectFilter.resetIdleStatus();
    }

    /**
     * Returns the binder of a freshly created service after first making the running-process list
     * show the given name for this process.
     */
    private static IDetectRepair bindAs(String callerProcess) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo caller = new ActivityManager.RunningAppProcessInfo(
                callerProcess, Process.myPid(), null);
        // The list has one entry, under the test's own pid, so any lookup of the current pid in
        // that list yields callerProcess.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(caller));
        // For a Stub returned in the same process, asInterface gives back the local object, so
        // these calls run directly without a real IPC transaction.
        return IDetectRepair.Stub.asInterface(
                Robolectric.buildService(DetectRepairService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void healthCheckGetsTheSelfCheckCategoriesAndIsRefusedWhileBusy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A package with this name and long version code 13006001 is installed in the shadow
        // package manager, so the service can find the health-check app when it looks it up.
        PackageInfo healthCheck = new PackageInfo();
        healthCheck.packageName = "com.coloros.healthcheck";
        healthCheck.setLongVersionCode(13006001L);
        shadowOf(app.getPackageManager()).installPackage(healthCheck);
        IDetectRepair service = bindAs("com.coloros.healthcheck");
        Answers answers = new Answers();

        // A return of 0 only means the task was accepted; the category list arrives later through
        // onDetectRepairComplete.
        assertEquals(0, service.sendDetectRepairTask("mobile_detect_self_support_item", "{}", answers));
        // The loop runs at most 500 rounds of idle plus 20 ms of sleep, about 10 s, and stops as
        // soon as the first completion arrives.
        for (int i = 0; i < 500 && answers.completed.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // If the wait timed out, get(0) throws and the test fails at this point, not at the
        // content checks.
        String categories = answers.completed.get(0);
        assertTrue(categories, categories.contains("\"command\":\"mobile_detect_self_support_item_result\""));
        assertTrue(categories, categories.contains("\"000201\""));

        // Marks another detection as running, so the same command is now refused with 4 and no
        // task is started.
        DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS);
        assertEquals(4, service.sendDetectRepairTask("mobile_detect_self_support_item", "{}", answers));
    }

    @Test
    public void unknownCommandIsReportedToTheCallback() throws Exception {
        Answers answers = new Answers();
        // An unknown command is still accepted with 0. The exception callback is asserted without
        // any waiting, so it must already have been delivered by the time sendDetectRepairTask
        // returns.
        assertEquals(0, bindAs("com.oplus.postmantest").sendDetectRepairTask("no_such_command", "{}", answers));
        assertEquals(1, answers.exceptions.size());
        assertTrue(answers.exceptions.get(0), answers.exceptions.get(0).contains("detect_frame_error_2"));
        assertTrue(answers.completed.isEmpty());
    }
}
