/*
 * Drives the bootup aging activity under Robolectric: it sets the activity up, clicks Start, and
 * lets the queued main-looper work run so the proxy's later answer can arrive. It then expects the
 * first record in the list to be a passed bootup with id "1", using the activity's own bootup
 * string as the item name.
 */
package com.oplus.engineernetwork.satellite.aging.agingbootup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.oplus.engineernetwork.satellite.R;
import com.oplus.engineernetwork.satellite.common.testRecrod.SatcomAgingTRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The bootup aging screen over the satellite proxy: Start connects to the proxy (which answers
 * later), powers the satellite on and records the bootup.
 */
@RunWith(RobolectricTestRunner.class)
public class SatcomAgingBootupRpcTest {

    @Test
    public void startPowersTheSatelliteOnOnceTheProxyConnects() {
        ActivityController<SatcomAgingBootupRpc> controller =
                Robolectric.buildActivity(SatcomAgingBootupRpc.class).setup();
        SatcomAgingBootupRpc activity = controller.get();

        activity.findViewById(R.id.id_satcom_aging_bootup_start_button).performClick();
        // Runs the main-looper tasks posted so far, among them the proxy's later connect answer,
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView records = activity.findViewById(R.id.satcom_test_record_listview);
        SatcomAgingTRecord first = (SatcomAgingTRecord) records.getAdapter().getItem(0);
        assertEquals("1", first.testingId);
        assertEquals(activity.getString(R.string.satcom_bootup), first.testingItem);
        assertEquals("PASS", first.testResult);

        // The satellite callback is unregistered before the activity goes through pause, stop and
        // destroy.
        activity.satelliteProxy.unregisterSatelliteCallback();
        controller.pause().stop().destroy();
    }
}
