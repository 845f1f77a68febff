package com.oplus.postmanservice.sensor.detect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.OplusKeyEventManager;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import com.oplus.postmanservice.detect.CheckScreen;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.sensor.R;
import com.oplus.postmanservice.sensor.view.AlertSliderCheckActivity;
import com.oplus.postmanservice.sensor.view.ActionKeypadCustomView;
import com.oplus.postmanservice.sensor.view.AlertSliderCustomView;
import com.oplus.postmanservice.sensor.view.KeypadCustomView;
import com.oplus.postmanservice.sensor.view.VibrateCustomView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key items on the check screen: the stand-in device presses the keys. */
@RunWith(RobolectricTestRunner.class)
public class KeyItemsTest {

    @Test
    public void keypadMarksEachPressedKeyAndReportsTheUsersAnswer() throws Exception {
        try (CheckScreen check = CheckScreen.open("110101")) {
            KeypadCustomView card = check.view(KeypadCustomView.class);
            OplusKeyEventManager keys = OplusKeyEventManager.getInstance();
            CheckScreen.await(() -> keys.dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)) ? keys : null);
            keys.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            View circle = card.findViewById(R.id.volume_up_circle);
            CheckScreen.await(() -> circle.getVisibility() == View.VISIBLE ? circle : null);
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("110101").getDiagnosisResult());
        }
    }

    @Test
    public void actionKeyPressedOnTheCheckScreenShowsItsPress() throws Exception {
        SystemProperties.set("ro.oplus.key.actionbutton", "1");
        try (CheckScreen check = CheckScreen.open("110201")) {
            ActionKeypadCustomView card = check.view(ActionKeypadCustomView.class);
            OplusKeyEventManager keys = OplusKeyEventManager.getInstance();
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
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        try (CheckScreen check = CheckScreen.open("120201")) {
            VibrateCustomView card = check.view(VibrateCustomView.class);
            card.findViewById(R.id.iv_button).findViewById(R.id.progress_button).performClick();
            CheckScreen.await(() -> shadowOf(vibrator).isVibrating() ? vibrator : null);
            assertArrayEquals(new long[] {500, 1000, 500}, shadowOf(vibrator).getPattern());
            card.findViewById(R.id.positive_view).performClick();

            assertEquals("0", check.result("120201").getDiagnosisResult());
        }
    }

    @Test
    public void alertSliderPassesOnceTheUserConfirmsAllThreePositions() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.software.audio.alert_slider", true);
        try (CheckScreen check = CheckScreen.open("260101")) {
            check.view(AlertSliderCustomView.class).findViewById(R.id.tri_key_start).performClick();
            AlertSliderCheckActivity slider = check.started(AlertSliderCheckActivity.class);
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
            check.started(AlertSliderCheckActivity.class).findViewById(R.id.button_negative).performClick();

            DiagnosisData data = check.result("260101");
            assertEquals("1", data.getDiagnosisResult());
            assertEquals("t26010101", data.getErrors().get(0).getErrorNo());
            assertEquals("2601", data.getErrors().get(0).getRepairList());
        }
    }
}
