/*
 * Opens the check screen on single sensor items and drives each one through Robolectric's shadows.
 * Sensors are added to the shadow sensor manager and fed events, while system features and
 * properties decide which items can run. Binder stubs serve the IR emitter, and the fingerprint
 * manager's engineering channel answers the item's commands. The sensors field and the
 * accelerometer feature come from @Before, and feed waits for a registered listener before it
 * sends anything.
 */
package com.oplus.postmanservice.sensor.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.IConsumerIrService;
import android.hardware.Sensor;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.hardware.SensorManager;
import android.os.SystemProperties;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand;
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.ConsumerIrCustomView;
import com.oplus.postmanservice.sensor.view.LightSensorCustomView;
import com.oplus.postmanservice.sensor.view.ProximitySensorCustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sensor items on the check screen, fed by Robolectric's sensor manager. */
@RunWith(RobolectricTestRunner.class)
public class SensorItemsTest {
    /**
     * Set before each test and read by feed and by the warm-up helper.
     */
    private SensorManager sensors;

    @Before
    public void setUp() {
        // The accelerometer feature is declared for every test, but the sensor itself is added
        // only by tests that need one, so the missing-sensor test finds none.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Sends the values to the item once it listens. */
    private void feed(int type, float... values) throws InterruptedException {
        // Nothing is sent while the listener list is empty, because an event sent before the item
        // registers would reach no one.
        CheckScreen.await(() -> shadowOf(sensors).getListeners().isEmpty() ? null : sensors);
        // The event is built for the default sensor of the type, so the test must first add a
        // sensor of that type.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
    }

    /** The item drops the samples of its first 500 ms, then passes on five more. */
    private void assertPassesOnFiveSamplesAfterTheWarmUp(int type, String itemNo, float... values) throws Exception {
        // Adds a sensor of the type so that getDefaultSensor finds it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        try (CheckScreen check = CheckScreen.open(itemNo)) {
            // This first sample goes out at the starting clock, inside the first 500 ms.
            feed(type, values);
            // Moving the clock on 600 ms puts the following samples past the 500 ms warm-up, with
            // 100 ms to spare.
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            // Exactly five samples follow, and result "0" is expected after them.
            for (int i = 0; i < 5; i++) {
                feed(type, values);
            }
            assertEquals("0", check.result(itemNo).getDiagnosisResult());
        }
    }

    @Test
    public void gSensorPassesOnFiveSamplesAfterTheWarmUp() throws Exception {
        // Readings near rest, with gravity along z: x 0.1, y 0.2, z 9.8.
        assertPassesOnFiveSamplesAfterTheWarmUp(Sensor.TYPE_ACCELEROMETER, "100401", 0.1f, 0.2f, 9.8f);
    }

    @Test
    public void gSensorMissingFailsWithItsCalibrationRepair() throws Exception {
        // Only the feature from setUp is present and no accelerometer was added, so the item finds
        // no sensor.
        try (CheckScreen check = CheckScreen.open("100401")) {
            DiagnosisData data = check.result("100401");
            assertEquals("1", data.getDiagnosisResult());
            assertEquals("t10040102", data.getErrors().get(0).getErrorNo());
            assertEquals("1004", data.getErrors().get(0).getRepairList());
        }
    }

    @Test
    public void lightSensorShowsTheReadingAndReportsTheUsersAnswer() throws Exception {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        try (CheckScreen check = CheckScreen.open("100201")) {
            LightSensorCustomView card = check.view(LightSensorCustomView.class);
            // The card shows 12.9 as 12, so it drops the fraction rather than rounding to 13.
            feed(Sensor.TYPE_LIGHT, 12.9f);
            TextView reading = card.findViewById(R.id.check_status_value);
            CheckScreen.await(() -> "12".equals(reading.getText().toString()) ? reading : null);
            // The negative answer gives "1" even though the sensor sent a reading: the user's
            // answer decides the result.
            card.findViewById(R.id.negative_view).performClick();

            assertEquals("1", check.result("100201").getDiagnosisResult());
        }
    }

    @Test
    public void proximitySensorShowsANearHandAndReportsTheUsersAnswer() throws Exception {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        try (CheckScreen check = CheckScreen.open("100301")) {
            ProximitySensorCustomView card = check.view(ProximitySensorCustomView.class);
            // A distance of 0 makes check_status_change visible.
            feed(Sensor.TYPE_PROXIMITY, 0f);
            View near = card.findViewById(R.id.check_status_change);
            CheckScreen.await(() -> near.getVisibility() == View.VISIBLE ? near : null);
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("100301").getDiagnosisResult());
        }
    }

    @Test
    public void mSensorPassesOnThreeSamplesOfAllAxes() throws Exception {
        // The compass feature is declared here because setUp declares only the accelerometer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        try (CheckScreen check = CheckScreen.open("100501")) {
            // The first sample has y = 0. The next three set y to 5 and keep x and z, so all three
            // axes are non-zero in each of them.
            feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, 12f);
            for (int i = 0; i < 3; i++) {
                feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, 5f, 12f);
            }
            assertEquals("0", check.result("100501").getDiagnosisResult());
        }
    }

    @Test
    public void gyroscopePassesOnFiveSamplesAfterTheWarmUpEvenAtRest() throws Exception {
        // All-zero readings go through the same helper and still give "0".
        assertPassesOnFiveSamplesAfterTheWarmUp(Sensor.TYPE_GYROSCOPE, "100601", 0f, 0f, 0f);
    }

    @Test
    public void faceCameraMarkedUnavailableWithoutTheCameraPermissionFailsWithItsRepair() throws Exception {
        // Declares the front camera and sets the face-hardware property to "1"; nothing in this
        // test grants the camera permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        SystemProperties.set("persist.sys.face.hardware.unavailable", "1");
        try (CheckScreen check = CheckScreen.open("100901")) {
            DiagnosisData data = check.result("100901");
            assertEquals("1", data.getDiagnosisResult());
            // the item's own entry follows the one that the engine writes for a failure
            ErrorData error = data.getErrors().get(data.getErrors().size() - 1);
            assertEquals("t10090101", error.getErrorNo());
            // The repair list 2208 does not share the item number's prefix 1009, so it cannot be
            // derived from the item number.
            assertEquals("2208", error.getRepairList());
        }
    }

    /** The device's IR emitter: it keeps the patterns that it sends. */
    private static class IrEmitter extends IConsumerIrService.Stub {
        /**
         * Copy-on-write lets the test read the size and entries while further transmits are still
         * being added.
         */
        final List<int[]> sent = new CopyOnWriteArrayList<>();

        @Override
        public boolean hasIrEmitter() {
            // Always reports an emitter, so the item goes on to transmit.
            return true;
        }

        @Override
        public void transmit(String packageName, int carrierFrequency, int[] pattern) {
            // Keeps each pattern array as it was passed, for comparison with the item's patterns.
            sent.add(pattern);
        }

        @Override
        public int[] getCarrierFrequencies() {
            // A min/max pair, giving a single range of exactly 38000 Hz.
            return new int[] {38000, 38000};
        }
    }

    @Test
    public void irEmitterSendsTheKeyThenRepeatsUntilTheUserAnswers() throws Exception {
        IrEmitter emitter = new IrEmitter();
        // Registered under the consumer IR service name so that the platform's IR manager reaches
        // this stub.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
        try (CheckScreen check = CheckScreen.open("100701")) {
            ConsumerIrCustomView card = check.view(ConsumerIrCustomView.class);
            // More than two patterns means the key pattern and at least one repeat have gone out.
            CheckScreen.await(() -> emitter.sent.size() > 2 ? emitter : null);
            // The first transmit must be the key pattern and the second the repeat pattern, both
            // taken from ItemConsumerIr.
            assertArrayEquals(ItemConsumerIr.keyPattern, emitter.sent.get(0));
            assertArrayEquals(ItemConsumerIr.repeatPattern, emitter.sent.get(1));
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("100701").getDiagnosisResult());
            // the answer ends the check, and with it the repeats
            int sent = emitter.sent.size();
            // Moves the shadow clock on 100 ms and also sleeps 100 ms of real time, so a repeat
            // due by either clock would have been sent before the count is compared.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(100);
            assertEquals(sent, emitter.sent.size());
        }
    }

    @Test
    public void fingerprintQualityPassesOnAValidCaptureOfGoodQuality() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        try (CheckScreen check = CheckScreen.open("100101")) {
            // the sensor answers the item's quality request (command 1): valid, quality 60
            Map<Integer, String> capture = new HashMap<>();
            capture.put(0, "1");
            capture.put(1, "60");
            // Both conditions sit in one check, so the capture is delivered only once the item's
            // last command is 1; until the delivery is taken the supplier yields null.
            CheckScreen.await(() -> OplusFingerprintManager.getLastCommand() == 1
                    && OplusFingerprintManager.deliverEngineeringInfo(capture) ? capture : null);

            assertEquals("0", check.result("100101").getDiagnosisResult());
        }
    }

    @Test
    public void fingerprintAutoTestRunsOnResumeOnceTheDisabledPlatformAppIsEnabled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        // The platform app is installed disabled, which is what makes the item show its dialog
        // below.
        installPlatformApp(false);
        // the self-check leaves this item out; a remote diagnosis runs it on the check screen
        CheckScreen.cancelRunning();
        // The status is set after the running check is cancelled, so the detect call below runs as
        // a remote diagnosis.
        DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS);
        // Starts detection of 100102 alone through the engine and hands the resulting screen to
        // CheckScreen.shown.
        try (CheckScreen check = CheckScreen.shown(DetectRepairManager.getInstance()
                .detect(new DetectCommand(Collections.singletonList("100102"), null, null)).test())) {
            // Waits until the dialog that the disabled app brings up is showing.
            CheckScreen.await(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
            // the user enables the app and comes back to the check screen; the sensor then answers
            // the self-test (command 3) with 0
            installPlatformApp(true);
            // The self-test answer, given as entry 0 set to "0".
            Map<Integer, String> passed = new HashMap<>();
            passed.put(0, "0");
            // Polls every 10 ms because command 3 is sent only after the resume below. The loop
            // ends once command 3 is seen and the answer is taken, or when the thread is
            // interrupted.
            Thread sensor = new Thread(() -> {
                while (!(OplusFingerprintManager.getLastCommand() == 3
                        && OplusFingerprintManager.deliverEngineeringInfo(passed))) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            });
            // Daemon, so a thread still polling cannot keep the JVM alive if command 3 never
            // comes.
            sensor.setDaemon(true);
            sensor.start();
            // Pause then resume mimics the user leaving to enable the app and coming back; the
            // assertion shows the self-test then runs.
            check.screen.pause().resume();

            assertEquals("0", check.result("100102").getDiagnosisResult());
        }
    }

    /**
     * Called twice in the fingerprint test, first disabled and then enabled, to switch the state
     * of the same package.
     */
    private static void installPlatformApp(boolean enabled) {
        PackageInfo platform = new PackageInfo();
        platform.packageName = "com.oplus.appplatform";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = platform.packageName;
        platform.applicationInfo.enabled = enabled;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(platform);
    }
}
