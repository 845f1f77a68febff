/*
 * Sends the confirmation action to this app's package with confirm_type 101 and checks, through
 * the package manager, that it resolves to WlanConnectConfirmActivity. The activity is set up from
 * that intent, the latest dialog's positive button is clicked, and the activity must then be
 * finishing with RESULT_OK.
 */
package com.oplus.postmanservice.wirelessconnection.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The WLAN confirmation asked before pairing: the app's action with confirm_type 101 opens the
 * dialog, and "turn on" answers RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class WlanConnectConfirmActivityTest {
    @Test
    public void confirmTypeOpensTheDialogAndTurnOnAnswersOk() {
        Intent intent = new Intent("com.oplus.postmanservice.WLAN_CONNECT_CONFIRM")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("confirm_type", 101);
        // Resolving through the package manager checks the manifest's intent filter, not only the
        // class.
        assertEquals(WlanConnectConfirmActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(WlanConnectConfirmActivity.class, intent)
                .setup().get();

        // The cast assumes the activity shows an androidx AlertDialog; Robolectric tracks it as
        // the latest dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posts to the main looper before checking whether the activity is
        // finishing.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
