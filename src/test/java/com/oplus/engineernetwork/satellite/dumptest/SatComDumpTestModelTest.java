/*
 * Creates the dump model while no proxy is connected and asks it to start a dump, passing a
 * message aimed at a main-looper handler. After idling, the test checks that the handler received
 * nothing.
 */
package com.oplus.engineernetwork.satellite.dumptest;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A dump request made before the satellite proxy has connected is dropped, not a crash. */
@RunWith(RobolectricTestRunner.class)
public class SatComDumpTestModelTest {

    @Test
    public void dumpBeforeTheProxyConnectsIsDropped() {
        AtomicReference<Object> reply = new AtomicReference<>();
        Handler caller = new Handler(Looper.getMainLooper(), msg -> {
            // Keeps the payload of whatever message arrives, so a non-null value below would mean
            // the model answered the request.
            reply.set(msg.obj);
            return true;
        });
        SatComDumpTestModel model = new SatComDumpTestModel(RuntimeEnvironment.getApplication());

        model.startSatDumpTest(caller.obtainMessage(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(reply.get());
    }
}
