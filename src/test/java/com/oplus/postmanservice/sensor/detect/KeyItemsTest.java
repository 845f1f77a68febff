/*
 * Opens the check screen on one key item at a time and plays the user's part. Key events go
 * through the key event manager, answers are taps on the card's buttons, the slider runs in a
 * second activity, and a fake misc HAL serves items that read driver nodes. Each test closes the
 * screen with try-with-resources, and the @After hook drops the misc service so the next install
 * starts afresh. Each item's result is read back by item number and checked for its code and, on
 * failure, its last error entry.
 */
package com.oplus.postmanservice.sensor.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.OplusKeyEventManager;
import android.os.Process;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.oplus.postmanservice.EngineerCallbackService;
import com.oplus.postmanservice.IEngineerCallbackService;
import com.oplus.postmanservice.android.api.OplusMiscHelper;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.AlertSliderCheckActivity;
import com.oplus.postmanservice.sensor.view.ActionKeypadCustomView;
import com.oplus.postmanservice.sensor.view.AlertSliderCustomView;
import com.oplus.postmanservice.sensor.view.KeypadCustomView;
import com.oplus.postmanservice.sensor.view.PressureKeyAfterCustomView;
import com.oplus.postmanservice.sensor.view.VibrateCustomView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import vendor.oplus.hardware.misc.IOplusMisc;

/** The key items on the check screen: the stand-in device presses the keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyItemsTest {

    @Test
    public void keypadMarksEachPressedKeyAndReportsTheUsersAnswer() throws Exception {
        // CheckScreen.open runs only item 110101, and the try block closes the screen even when an
        // assertion fails.
        try (CheckScreen check = CheckScreen.open("110101")) {
            KeypadCustomView card = check.view(KeypadCustomView.class);
            OplusKeyEventManager keys = OplusKeyEventManager.getInstance();
            // The DOWN event is resent until dispatchKeyEvent returns true, that is until
            // something consumes it; a single early send could arrive before the card listens.
            CheckScreen.await(() -> keys.dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)) ? keys : null);
            // The matching UP is sent once, only after the DOWN was accepted, to complete the
            // press.
            keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            View circle = card.findViewById(R.id.volume_up_circle);
            // Waiting for the volume-up circle shows the press was registered before the user's
            // answer is tapped.
            CheckScreen.await(() -> circle.getVisibility() == View.VISIBLE ? circle : null);
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("110101").getDiagnosisResult());
        }
    }

    @Test
    public void actionKeyPressedOnTheCheckScreenShowsItsPress() throws Exception {
        // Set before the screen opens so that the item sees the action key when it starts.
        SystemProperties.set("ro.oplus.key.actionbutton", "1");
        try (CheckScreen check = CheckScreen.open("110201")) {
            ActionKeypadCustomView card = check.view(ActionKeypadCustomView.class);
            OplusKeyEventManager keys = OplusKeyEventManager.getInstance();
            // Uses the same retry as the keypad test, with key code 781 for both the DOWN and the
            // UP.
            CheckScreen.await(() -> keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 781)) ? keys : null);
            keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 781));
            View press = card.findViewById(R.id.iv_action_keypad_press);
            CheckScreen.await(() -> press.getVisibility() == View.VISIBLE ? press : null);
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("110201").getDiagnosisResult());
        }
    }

    @Test
    public void vibrateRunsItsPatternWhenTheUserTapsPlay() throws Exception {
        // Taken from the application so that shadowOf can report whether it is vibrating and which
        // pattern it ran.
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        try (CheckScreen check = CheckScreen.open("120201")) {
            VibrateCustomView card = check.view(VibrateCustomView.class);
            // The play control is the progress_button nested inside iv_button.
            card.findViewById(R.id.iv_button).findViewById(R.id.progress_button).performClick();
            // Vibration may start after the click returns, so the test waits for it before reading
            // the pattern.
            CheckScreen.await(() -> shadowOf(vibrator).isVibrating() ? vibrator : null);
            // In a Vibrator pattern the first value is the delay before turning on, then on and
            // off times alternate: wait 500 ms, vibrate 1000 ms, pause 500 ms.
            assertArrayEquals(new long[] {500, 1000, 500}, shadowOf(vibrator).getPattern());
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("120201").getDiagnosisResult());
        }
    }

    @Test
    public void alertSliderPassesOnceTheUserConfirmsAllThreePositions() throws Exception {
        // The slider item checks this system feature, so it is declared before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.software.audio.alert_slider", true);
        try (CheckScreen check = CheckScreen.open("260101")) {
            // tri_key_start launches the slider activity, and check.started hands back that
            // activity.
            check.view(AlertSliderCustomView.class).findViewById(R.id.tri_key_start).performClick();
            AlertSliderCheckActivity slider = check.started(AlertSliderCheckActivity.class);
            // One confirmation per position, three in all; the result is read only after the
            // third.
            for (int position = 1; position <= 3; position++) {
                slider.findViewById(R.id.button_positive).performClick();
            }

            assertEquals("0", check.result("260101").getDiagnosisResult());
        }
    }

    @Test
    public void alertSliderRefusedByTheUserFailsWithItsRepair() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.software.audio.alert_slider", true);
        try (CheckScreen check = CheckScreen.open("260101")) {
            check.view(AlertSliderCustomView.class).findViewById(R.id.tri_key_start).performClick();
            // A single refusal at the first position is enough to give the failing result checked
            // below.
            check.started(AlertSliderCheckActivity.class).findViewById(R.id.button_negative).performClick();

            DiagnosisData data = check.result("260101");
            assertEquals("1", data.getDiagnosisResult());
            assertEquals("t26010101", data.getErrors().get(0).getErrorNo());
            assertEquals("2601", data.getErrors().get(0).getRepairList());
        }
    }

    /** The device's misc HAL: the driver nodes that it has, with their text. */
    private static class MiscNodes extends IOplusMisc.Stub {
        /**
         * Maps node ids to their text. A node counts as supported exactly when its key is present,
         * even with a null value.
         */
        final Map<Integer, String> nodes = new HashMap<>();

        @Override
        public int isMiscNodeSupport(int deviceId, int node) {
            // Answers 1 for a present node and 0 otherwise.
            return nodes.containsKey(node) ? 1 : 0;
        }

        @Override
        public String miscReadNodeFile(int deviceId, int node) {
            // Gives null for a node that was never put.
            return nodes.get(node);
        }

        @Override
        public int miscWriteNodeFile(int deviceId, int node, String info) {
            // Stores each write so that a later read sees it, and reports 0 for every write.
            nodes.put(node, info);
            return 0;
        }
    }

    private static void install(MiscNodes device) {
        // Reset first so that the helper looks the service up again and finds this device rather
        // than an earlier one.
        OplusMiscHelper.resetService();
        // Registered under the name the HAL service is looked up by, with IOplusMisc as its
        // interface.
        ShadowServiceManager.addBinderService("vendor.oplus.hardware.misc.IOplusMisc/default", IOplusMisc.class, device);
    }

    @After
    public void forgetTheMiscService() {
        // Dropping the service after each test keeps one test's device out of the next.
        OplusMiscHelper.resetService();
    }

    @Test
    public void magneticHallFailedInEngineerModeIsInterruptedWithItsError() throws Exception {
        MiscNodes device = new MiscNodes();
        // With node 360 reading "1", the item launches the engineer-mode activity that is checked
        // below.
        device.nodes.put(360, "1");
        install(device);
        try (CheckScreen check = CheckScreen.open("071101")) {
            // The started activity must belong to the engineer-mode package and carry the item
            // number as diagnostic_id.
            Intent hallTest = CheckScreen.await(
                    shadowOf(RuntimeEnvironment.getApplication())::getNextStartedActivity);
            assertEquals("com.oplus.engineermode", hallTest.getComponent().getPackageName());
            assertEquals("071101", hallTest.getStringExtra("diagnostic_id"));
            // Engineer mode reports its verdict through the callback service that it binds.
            ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
            // Lists the engineer-mode package as a running process under this process's own pid
            // before the verdict is sent.
            shadowOf(am).setProcesses(Collections.singletonList(
                    new ActivityManager.RunningAppProcessInfo("com.oplus.engineermode", Process.myPid(), null)));
            // onBind(null) gives the binder, which is wrapped back into the AIDL interface as a
            // client would do; sendResult carries the item number, a FAIL verdict and a message.
            IEngineerCallbackService.Stub.asInterface(Robolectric.buildService(EngineerCallbackService.class)
                    .create().get().onBind(null)).sendResult("071101", "FAIL", "no magnet found");

            DiagnosisData data = check.result("071101");
            assertEquals("3", data.getDiagnosisResult());
            // the item's own entry follows the one that the engine writes for an interrupt
            assertEquals("t07110101", data.getErrors().get(data.getErrors().size() - 1).getErrorNo());
        }
    }

    @Test
    public void pressureKeyWhoseControllerDoesNotAnswerFailsItsChipCheck() throws Exception {
        MiscNodes device = new MiscNodes();
        // Node 140 reads "1", and node 145 holds an ic line and a fw_ver line joined by the
        // platform line separator.
        device.nodes.put(140, "1");
        device.nodes.put(145, "ic: nd2000" + System.lineSeparator() + "fw_ver: 12");
        install(device);
        // No user step is taken here: the item reaches its result from the nodes alone.
        try (CheckScreen check = CheckScreen.open("070101")) {
            DiagnosisData data = check.result("070101");
            assertEquals("3", data.getDiagnosisResult());
            // the item's own entry follows the one that the engine writes for an interrupt
            assertEquals("t07010101", data.getErrors().get(data.getErrors().size() - 1).getErrorNo());
        }
    }

    /** Answering No runs the hardware test at once; a controller that doesn't answer fails it. */
    @Test
    public void pressureKeyAfterWhoseControllerDoesNotAnswerFailsItsHardwareTest() throws Exception {
        MiscNodes device = new MiscNodes();
        // Unlike the chip check, node 145 is left out, and only node 140 is present.
        device.nodes.put(140, "1");
        install(device);
        try (CheckScreen check = CheckScreen.open("070102")) {
            // negative_view carries the No answer, and no key press comes before it.
            check.view(PressureKeyAfterCustomView.class).findViewById(R.id.negative_view).performClick();

            DiagnosisData data = check.result("070102");
            assertEquals("3", data.getDiagnosisResult());
            assertEquals("t07010201", data.getErrors().get(data.getErrors().size() - 1).getErrorNo());
        }
    }
}
