/*
 * Builds the antenna test activity through a full Robolectric lifecycle, then taps the radio
 * switch and reads the radio state text. The main looper is idled after setup and again after the
 * click, so queued main-thread work such as a connection callback runs before each check.
 */
package com.oplus.engineernetwork.satellite.antennatest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.oplus.engineernetwork.satellite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The antenna test screen: once the satellite proxy has connected, its switch turns the radio on.
 */
@RunWith(RobolectricTestRunner.class)
public class SatcomAntTestTest {

    @Test
    public void radioSwitchTurnsTheRadioOnOnceTheProxyConnects() {
        ActivityController<SatcomAntTest> controller =
                Robolectric.buildActivity(SatcomAntTest.class).setup();
        // Runs the main-thread messages queued during setup, so the enabled check below sees the
        // switch after that work has run.
        shadowOf(Looper.getMainLooper()).idle();
        SatcomAntTest activity = controller.get();

        Switch radioSwitch = activity.findViewById(R.id.radio_sw);
        assertTrue(radioSwitch.isEnabled());
        radioSwitch.performClick();
        // Any effect of the click that goes through the main looper reaches the text view only
        // after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        TextView radioState = activity.findViewById(R.id.radio_state_tv);
        assertEquals("Available", radioState.getText().toString());
        // Takes the activity through pause, stop and destroy, so its teardown code also runs in
        // the test.
        controller.pause().stop().destroy();
    }
}
