/*
 * Checks the charger plug item of the battery category. The sticky battery broadcast is set first,
 * then the check screen is opened. A charging USB charger passes the item and brings in
 * charge-status item 190102. An unplugged battery lets the check time out.
 */
package com.oplus.postmanservice.charge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.oplus.postmanservice.detect.CheckScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The battery category on the check screen, fed by the sticky battery broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBatteryTest {

    @Test
    public void usbChargerPassesThePlugCheckAndAddsTheChargeStatusCheck() throws Exception {
        // Status 2 is BatteryManager's charging status and plugged 2 is USB. Because the broadcast
        // is sticky, a receiver registered later by the check screen still gets it.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", 2).putExtra("plugged", 2));
        try (CheckScreen check = CheckScreen.open("030102")) {
            assertEquals("0", check.result("030102").getDiagnosisResult());
            // Only 030102 was asked for, but a charging plug adds item 190102, and it passes too.
            assertEquals("0", check.result("190102").getDiagnosisResult());
        }
    }

    @Test
    public void noChargerWithinFifteenSecondsInterruptsThePlugCheck() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("status", 3).putExtra("plugged", 0));
        try (CheckScreen check = CheckScreen.open("030102")) {
            // the screen's clock runs on while the result is awaited, past the check's 15 s
            assertEquals("3", check.result("030102").getDiagnosisResult());
            // Result 3 marks the item as interrupted, and the timeout toast is the visible sign of
            // that.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_timeout_toast_tip),
                    ShadowToast.getTextOfLatestToast());
        }
    }
}
