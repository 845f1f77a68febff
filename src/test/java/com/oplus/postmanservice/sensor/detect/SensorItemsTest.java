package com.oplus.postmanservice.sensor.detect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.LightSensorCustomView;
import com.oplus.postmanservice.sensor.view.ProximitySensorCustomView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The sensor items on the check screen, fed by Robolectric's sensor manager. */
@RunWith(RobolectricTestRunner.class)
public class SensorItemsTest {
    private SensorManager sensors;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Sends the values to the item once it listens. */
    private void feed(int type, float... values) throws InterruptedException {
        CheckScreen.await(() -> shadowOf(sensors).getListeners().isEmpty() ? null : sensors);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build());
    }

    @Test
    public void gSensorPassesOnFiveSamplesAfterTheWarmUp() throws Exception {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        try (CheckScreen check = CheckScreen.open("100401")) {
            feed(Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f);
            ShadowSystemClock.advanceBy(Duration.ofMillis(600));
            for (int i = 0; i < 5; i++) {
                feed(Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f);
            }
            assertEquals("0", check.result("100401").getDiagnosisResult());
        }
    }

    @Test
    public void gSensorMissingFailsWithItsCalibrationRepair() throws Exception {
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
            feed(Sensor.TYPE_LIGHT, 12.9f);
            TextView reading = card.findViewById(R.id.check_status_value);
            CheckScreen.await(() -> "12".equals(reading.getText().toString()) ? reading : null);
            card.findViewById(R.id.negative_view).performClick();

            assertEquals("1", check.result("100201").getDiagnosisResult());
        }
    }

    @Test
    public void proximitySensorShowsANearHandAndReportsTheUsersAnswer() throws Exception {
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        try (CheckScreen check = CheckScreen.open("100301")) {
            ProximitySensorCustomView card = check.view(ProximitySensorCustomView.class);
            feed(Sensor.TYPE_PROXIMITY, 0f);
            View near = card.findViewById(R.id.check_status_change);
            CheckScreen.await(() -> near.getVisibility() == View.VISIBLE ? near : null);
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("100301").getDiagnosisResult());
        }
    }

    @Test
    public void mSensorPassesOnThreeSamplesOfAllAxes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        try (CheckScreen check = CheckScreen.open("100501")) {
            feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, 12f);
            for (int i = 0; i < 3; i++) {
                feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, 5f, 12f);
            }
            assertEquals("0", check.result("100501").getDiagnosisResult());
        }
    }
}
