/*
 * Drives DetectRepairManager's detect, repair, request and cancelDetect calls under Robolectric
 * and checks the JSON their RxJava test observers receive. Most tests poll with await, which
 * advances the main looper's clock in 20 ms steps until an emitted value passes a predicate,
 * failing at once on an observer error. Self-check tests set DetectFilter to SELF_DIAGNOSIS, build
 * the check screen and DetectService by hand from the recorded intents, and reset the filter to
 * idle in finally so a failure does not leave later tests in self-diagnosis. The last test feeds
 * parcels straight into BinderDetectListener to check how split results are joined per listener.
 */
package com.oplus.postmanservice.detectrepair.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.google.gson.Gson;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ResultContainer;
import com.oplus.postmanservice.detectrepair.api.BinderDetectListener;
import com.oplus.postmanservice.detectrepair.api.listener.DetectListener;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand;
import com.oplus.postmanservice.detectrepair.api.requst.RepairCommand;
import com.oplus.postmanservice.detectrepair.api.result.DetectResult;
import com.oplus.postmanservice.detectrepair.api.result.RepairResult;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectActivity;
import com.oplus.postmanservice.detectrepairengine.detect.foreground.DetectService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.reactivex.rxjava3.observers.TestObserver;
import vendorapps.EarDiagnosisService;
import vendor.oplus.hardware.cryptoeng.V1_0.ICryptoeng;

/**
 * The engine's jobs as the app reaches them: DetectRepairManager (joined at the app's start) binds the
 * plug-in's DetectRepairService through the plug-in manager and sends it commands.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectRepairManagerTest {
    /**
     * Written by each selfCheck call and never cleared, so the last started check service stays
     * strongly reachable after selfCheck returns.
     */
    private static ServiceController<DetectService> checkService;

    /** Runs the main looper until a value passes done (the binding and the engine post to it). */
    private static Object await(TestObserver<?> observer, Predicate<Object> done) throws InterruptedException {
        // Bounded at 1000 rounds, each with 20 ms of looper clock and at least 20 ms of real
        // sleep, before the AssertionError below.
        for (int i = 0; i < 1000; i++) {
            // the clock moves too: the engine ends a category after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Every value emitted so far is tested each round, in emission order, so the first one
            // that passes is returned even if later ones arrived.
            for (Object value : observer.values()) {
                if (done.test(value)) {
                    return value;
                }
            }
            // An error emitted by the observer fails the test in this round instead of after the
            // full timeout.
            observer.assertNoErrors();
            Thread.sleep(20);
        }
        // The message lists all values seen, which shows the partial results when no passing value
        // ever arrives.
        throw new AssertionError("no result: " + observer.values());
    }

    @Test
    public void detectRunsBackgroundModuleAndReportsUnsupportedItem() throws Exception {
        // A 64-byte record with every byte set to 1 is handed to ICryptoeng as the unlock record
        // before item 000301 runs; the checks below expect that item to end with result "1" and
        // error t00030100.
        byte[] foreignRecord = new byte[64];
        Arrays.fill(foreignRecord, (byte) 1);
        ICryptoeng.setUnlockRecord(foreignRecord);

        // 999999 is expected back as an unsupported item, result "2" with error t2, alongside the
        // module's 000301.
        TestObserver<DetectResult> observer = DetectRepairManager.getInstance()
                .detect(new DetectCommand(Arrays.asList("000301", "999999"), null, null)).test();
        // The final result waits for the unsupported ids too, however soon the module is done.
        DetectResult.Success result = (DetectResult.Success) await(observer,
                value -> value instanceof DetectResult.Success && ((DetectResult.Success) value).getCompleted());

        ResultContainer container = new Gson().fromJson(result.getResult(), ResultContainer.class);
        assertEquals("FINISH", container.getStatus());
        List<DiagnosisData> data = container.getData();
        assertEquals(2, data.size());
        // The two results come in no fixed order, so each is picked by item number; exactly two
        // were asserted, so if the first entry is not 000301 the second is.
        DiagnosisData security = data.get(0).getItemNo().equals("000301") ? data.get(0) : data.get(1);
        DiagnosisData unsupported = security == data.get(0) ? data.get(1) : data.get(0);
        assertEquals("1", security.getDiagnosisResult());
        assertEquals("t00030100", security.getErrors().get(0).getErrorNo());
        assertEquals("999999", unsupported.getItemNo());
        assertEquals("2", unsupported.getDiagnosisResult());
        assertEquals("t2", unsupported.getErrors().get(0).getErrorNo());
    }

    @Test
    public void finalResultWaitsForUnsupportedItemsWhenTheEngineerItemIsAnsweredAtOnce() throws Exception {
        // Over WLAN (connect type 1) the engineer's WLAN item 060204 is answered at once, as interrupted.
        DetectCommand command = new DetectCommand(Arrays.asList("060204", "999999"), null, null);
        command.setConnectType(1);
        TestObserver<DetectResult> observer = DetectRepairManager.getInstance().detect(command).test();
        DetectResult.Success result = (DetectResult.Success) await(observer,
                value -> value instanceof DetectResult.Success && ((DetectResult.Success) value).getCompleted());

        List<DiagnosisData> data = new Gson().fromJson(result.getResult(), ResultContainer.class).getData();
        // The raw result is the failure message; two entries show that the completed result waited
        // until 999999 was answered as well as 060204.
        assertEquals(result.getResult(), 2, data.size());
    }

    /** Starts a self-check of the item and runs the check screen and service that it opens. */
    private static TestObserver<DetectResult> selfCheck(String item) throws Exception {
        // Under Robolectric the detect's activity and service starts are only recorded on the
        // shadow application, so both are built by hand below.
        TestObserver<DetectResult> observer = DetectRepairManager.getInstance()
                .detect(new DetectCommand(Arrays.asList(item), null, null)).test();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent screen = null;
        // Stops at the first recorded activity start or after 1000 rounds; the looper has to run
        // because the start is posted to it.
        for (int i = 0; i < 1000 && screen == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = app.getNextStartedActivity();
            Thread.sleep(20);
        }
        // setup takes the activity through create, start and resume, so the screen is showing when
        // the engine reports items to it.
        Robolectric.buildActivity(DetectActivity.class, screen).setup();
        // kept as the system keeps a started service: the engine holds it weakly
        checkService = Robolectric.buildService(DetectService.class, app.getNextStartedService()).create().startCommand(0, 1);
        return observer;
    }

    @Test
    public void selfCheckRunsForegroundItemOnTheCheckScreen() throws Exception {
        // Set before the detect starts, as the self-check's caller does; finally puts it back to
        // idle whatever the outcome.
        DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS);
        try {
            TestObserver<DetectResult> observer = selfCheck("000201");

            DetectResult.Success result = (DetectResult.Success) await(observer,
                    value -> value instanceof DetectResult.Success && ((DetectResult.Success) value).getCompleted());
            List<DiagnosisData> data = new Gson().fromJson(result.getResult(), ResultContainer.class).getData();
            assertEquals(1, data.size());
            assertEquals("000201", data.get(0).getItemNo());
        } finally {
            DetectFilter.resetIdleStatus();
        }
    }

    @Test
    public void earphoneDetectGoesToTheEarphoneAppsDiagnosisService() throws Exception {
        // A package is installed for the earphone app, and binding its diagnosis action is routed
        // to the binder of a locally created EarDiagnosisService, so the manager's bind succeeds
        // within this process.
        PackageInfo melody = new PackageInfo();
        melody.packageName = "com.oplus.melody";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(melody);
        Intent bind = new Intent("oplus.intent.action.EarDiagnosisService").setPackage("com.oplus.melody");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.oplus.melody", EarDiagnosisService.class.getName()),
                Robolectric.buildService(EarDiagnosisService.class).create().get().onBind(bind));
        // The iot_mobile_info request's result is ignored; 50 rounds of looper idling and 20 ms
        // sleeps, about a second, let the work it posts settle before the earphone detect.
        DetectRepairManager.getInstance().request("iot_mobile_info", "").test();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Unlike the other detects, this one passes "earphone" as the command's third argument.
        TestObserver<DetectResult> observer = DetectRepairManager.getInstance()
                .detect(new DetectCommand(Arrays.asList("300101"), null, "earphone")).test();
        DetectResult.Success result = (DetectResult.Success) await(observer,
                value -> value instanceof DetectResult.Success && ((DetectResult.Success) value).getCompleted());

        assertEquals("FINISH", new Gson().fromJson(result.getResult(), ResultContainer.class).getStatus());
        // The item's data is read from the first emitted value, not the completed one: its first
        // entry must be 300101 with result "0".
        DetectResult.Success status = (DetectResult.Success) observer.values().get(0);
        DiagnosisData earphone = new Gson().fromJson(status.getResult(), ResultContainer.class).getData().get(0);
        assertEquals("300101", earphone.getItemNo());
        assertEquals("0", earphone.getDiagnosisResult());
    }

    @Test
    public void cancelStopsTheRunningSelfCheck() throws Exception {
        // the light sensor check waits for the user to cover the sensor
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The shadow SensorManager gets a light sensor so item 100201 has one to wait on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        DetectFilter.setDetectStatus(DetectTypeEnum.SELF_DIAGNOSIS);
        try {
            TestObserver<DetectResult> detect = selfCheck("100201");
            // About half a second of looper rounds with no emission shows the check is still
            // waiting rather than finished.
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            detect.assertNoValues();
            assertEquals(DetectTypeEnum.SELF_DIAGNOSIS, DetectFilter.getCurrentDetectType());

            // cancelDetect is sent while the check still waits; it is this observer's completion
            // that is awaited.
            TestObserver<Object> cancel = DetectRepairManager.getInstance().cancelDetect(new DeviceCommand()).test();
            // Each round waits up to 20 ms for the cancel to complete and otherwise runs the main
            // looper; after 1000 rounds assertComplete fails.
            for (int i = 0; i < 1000 && !cancel.await(20, TimeUnit.MILLISECONDS); i++) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            cancel.assertComplete();
            // the running check is stopped and the engine is idle again
            assertEquals(DetectTypeEnum.IDLE_DIAGNOSIS, DetectFilter.getCurrentDetectType());
        } finally {
            DetectFilter.resetIdleStatus();
        }
    }

    @Test
    public void repairRunsTheRegisteredTask() throws Exception {
        // ADB is switched on first so that the last assertion can see repair 0101 set it back to
        // 0.
        Settings.Global.putInt(ContextUtils.getContext().getContentResolver(), Settings.Global.ADB_ENABLED, 1);

        TestObserver<RepairResult> observer = DetectRepairManager.getInstance()
                .repair(new RepairCommand(Arrays.asList("0101"), null, null)).test();
        RepairResult.Success result = (RepairResult.Success) await(observer,
                value -> value instanceof RepairResult.Success && ((RepairResult.Success) value).getCompleted());

        assertTrue(result.getResult(), result.getResult().contains("{\"repair_item\":\"0101\",\"result\":\"SUCCESS\"}"));
        assertEquals(0, Settings.Global.getInt(ContextUtils.getContext().getContentResolver(), Settings.Global.ADB_ENABLED));
    }

    @Test
    public void repairAnswersAnItemThatNoTaskIsRegisteredFor() throws Exception {
        // 999999 has no registered repair task; the engine still completes, reporting FAILED for
        // it rather than an error.
        TestObserver<RepairResult> observer = DetectRepairManager.getInstance()
                .repair(new RepairCommand(Arrays.asList("999999"), null, null)).test();
        RepairResult.Success result = (RepairResult.Success) await(observer,
                value -> value instanceof RepairResult.Success && ((RepairResult.Success) value).getCompleted());

        assertTrue(result.getResult(), result.getResult().contains("{\"repair_item\":\"999999\",\"result\":\"FAILED\"}"));
    }

    @Test
    public void requestSelfSupportItemsListsTheSelfCheckCategories() throws Exception {
        // This request emits its answer as a plain String, so await returns the first String
        // value.
        TestObserver<String> observer = DetectRepairManager.getInstance()
                .request("mobile_detect_self_support_item", "").test();
        String json = (String) await(observer, value -> value instanceof String);

        // The list only has to contain 000201, the item the self-check test runs.
        assertTrue(json, json.contains("\"000201\""));
    }

    /** Sends one chunk of a result split for the binder, as the plug-in's listener does. */
    private static void sendChunk(Binder listener, String text, int total, int index) throws Exception {
        // Each chunk is a completed Success carrying the caller's total and its index in flag,
        // marked as a subsection; these are the fields the listener reads to join chunks.
        DetectResult.Success chunk = new DetectResult.Success(text, true);
        chunk.setTotal(total);
        chunk.setFlag(index);
        chunk.setSubsection(true);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token goes first and the parcelled result after it; on a local Binder,
            // transact calls its onTransact directly in this process.
            data.writeInterfaceToken(DetectListener.DESCRIPTOR);
            chunk.writeToParcel(data, 0);
            listener.transact(DetectListener.TRANSACTION_RESULT, data, reply, 0);
        } finally {
            // Both parcels are recycled even if transact throws.
            reply.recycle();
            data.recycle();
        }
    }

    @Test
    public void chunkedResultsOfTwoDetectionsAreJoinedApart() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        BinderDetectListener one = new BinderDetectListener(r -> first.add(((DetectResult.Success) r).getResult()));
        BinderDetectListener two = new BinderDetectListener(r -> second.add(((DetectResult.Success) r).getResult()));

        // The two listeners' chunks are interleaved, so any buffer shared between them would mix
        // ab with xy.
        sendChunk(one, "ab", 4, 0);
        sendChunk(two, "xy", 4, 0);
        sendChunk(one, "cd", 4, 1);
        sendChunk(two, "zw", 4, 1);

        // Each callback fired once, after the second chunk, with the chunks joined in index order:
        // ab then cd gives abcd.
        assertEquals(Arrays.asList("abcd"), first);
        assertEquals(Arrays.asList("xyzw"), second);
    }
}
