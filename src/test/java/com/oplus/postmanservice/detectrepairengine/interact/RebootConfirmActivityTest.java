/*
 * Sets the shared need-reboot flag, runs ProcedureUtils.finish, and checks that the started
 * activity is RebootConfirmActivity. It then builds that activity from the recorded intent, clicks
 * the positive button of its latest dialog and counts the reboots the shadow PowerManager has
 * recorded.
 */
package com.oplus.postmanservice.detectrepairengine.interact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import androidx.appcompat.app.AlertDialog;

import com.oplus.postmanservice.common.utils.ProceduralUtils;
import com.oplus.postmanservice.common.utils.ValueHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The end of a check that needs a reboot: the prompt opens and its only button reboots. */
@RunWith(RobolectricTestRunner.class)
public class RebootConfirmActivityTest {

    @Test
    public void finishingACheckThatNeedsARebootPromptsAndReboots() {
        Application app = RuntimeEnvironment.getApplication();
        ValueHelper.INSTANCE.setNeedReboot(true);
        try {
            // finish reads the flag while it is true. The finally resets the ValueHelper singleton
            // even if finish throws, because the singleton outlives this test.
            ProceduralUtils.finish();
        } finally {
            ValueHelper.INSTANCE.setNeedReboot(false);
        }
        // Robolectric records started activities instead of launching them, so the intent is read
        // from the shadow application and built by hand at 41 to get the dialog on screen.
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(RebootConfirmActivity.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(RebootConfirmActivity.class, prompt).setup();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the paused main looper runs any work the click posted before the reboot reasons
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // One recorded reason means the click asked for exactly one reboot.
        assertEquals(1, shadowOf(pm).getRebootReasons().size());
    }
}
