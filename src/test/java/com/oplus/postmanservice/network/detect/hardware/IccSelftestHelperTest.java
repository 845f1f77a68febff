/*
 * Runs the ICC self-test helper against a modem object registered as the RadioManager binder
 * service, with the RF ICC feature switched on. run starts the singleton helper and drains the
 * main looper. It requires the helper to have finished before it reads the pass flag. The feature
 * flag and the binder are set up before startTest is called.
 */
package com.oplus.postmanservice.network.detect.hardware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oplus.telephony.ISubsysRadio;
import com.oplus.telephony.RadioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import modem.StandInModem;

/**
 * The ICC self-test: its in-place (31) and bypass (32) commands go through the RF toolkit's
 * EngineerRfSTSManager and RadioManager to the modem behind "ISubsysRadio"; a failure gets one
 * hardware reset (30) and a second run.
 */
@RunWith(RobolectricTestRunner.class)
public class IccSelftestHelperTest {

    private static boolean run() {
        // The second run reuses this same singleton instance and calls startTest on it again.
        IccSelftestHelper helper = IccSelftestHelper.getInstance();
        helper.startTest();
        // Idling the main looper runs the helper's posted steps; the assertion below shows they
        // all complete in this one drain.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.isFinished());
        return helper.isPassed();
    }

    @Test
    public void modemAnswersDecideTheSelfTest() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("oplus.software.radio.rf_icc_support", true);
        StandInModem modem = new StandInModem();
        ShadowServiceManager.addBinderService(RadioManager.SERVICE_NAME, ISubsysRadio.class, modem);
        // Responses are set per command number before the first run. Only command 32's answer
        // changes between the two runs, and that change alone turns the outcome from passed to
        // failed.
        modem.setIccResponse(30, new byte[]{0});
        modem.setIccResponse(31, new byte[]{0, 1});
        modem.setIccResponse(32, new byte[]{0, 0});
        assertTrue(run());

        modem.setIccResponse(32, new byte[]{0, 1});
        assertFalse(run());
    }
}
