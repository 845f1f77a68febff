/*
 * Opens the signal test activity, connects a separate proxy through EvolutionConnector, and sets
 * the audio antenna type twice: once while the activity is alive and once after it is destroyed.
 * antennaTypeReaches drains the main looper one task at a time and checks the activity's handler
 * for the RF type change message after each task.
 */
package com.oplus.engineernetwork.satellite.signaltest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.oplus.evolution.EvolutionConnector;
import com.oplus.evolution.SatelliteProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The signal test screen: the satellite model hands radio events to it while it is open, and no
 * longer once it is closed.
 */
@RunWith(RobolectricTestRunner.class)
public class SignalTestTest {

    @Test
    public void satelliteEventsReachTheScreenOnlyWhileItIsOpen() {
        ActivityController<SignalTest> controller =
                Robolectric.buildActivity(SignalTest.class).setup();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        SignalTest activity = controller.get();
        Handler handler = activity.getHandler();
        SatelliteProxy[] proxy = new SatelliteProxy[1];
        // A one-element array holds the proxy because a lambda cannot assign to a local variable;
        // proxy[0] is read only after the idle below.
        new EvolutionConnector(activity.getApplicationContext()).connect(p -> proxy[0] = p);
        looper.idle();

        proxy[0].setAudioAntennaType(2);
        assertTrue(antennaTypeReaches(handler, looper));

        controller.pause().stop().destroy();
        proxy[0].setAudioAntennaType(1);
        assertFalse(antennaTypeReaches(handler, looper));
    }

    private static boolean antennaTypeReaches(Handler handler, ShadowLooper looper) {
        boolean reached = false;
        // Checking hasMessages after every single task, not once at the end, catches a message
        // that is queued and then handled within the same drain.
        while (!looper.isIdle()) {
            looper.runOneTask();
            reached |= handler.hasMessages(SignalTest.EVENT_ON_RF_TYPE_CHANGE);
        }
        return reached;
    }
}
