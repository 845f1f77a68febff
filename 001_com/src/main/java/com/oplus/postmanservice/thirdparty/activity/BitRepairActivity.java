/*
 * Shows a dialog for turning on 32-bit app support and acts on the user's choice. onCreate
 * finishes at once when ThirdPartyUtils.isApp32Enabled is false. Otherwise it stores
 * isApp32Supported in enabled before buildDialog runs, because buildDialog and onConfirmClick both
 * branch on that field. When isApp32Active is true the dialog offers only an acknowledge button;
 * otherwise a confirm button enables the setting and then shows a toast or reboots. Every button
 * path dismisses the dialog and finishes the activity, and onDestroy dismisses any dialog still
 * showing.
 */
package com.oplus.postmanservice.thirdparty.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.common.utils.ProceduralUtils;
import com.oplus.postmanservice.thirdparty.R;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

/**
 * 32位应用修复ACTIVITY
 *
 */
public class BitRepairActivity  extends AppCompatActivity {
    private static final String TAG = "BitRepairActivity";
    /**
     * Kept so onDestroy can dismiss the dialog; it stays null when onCreate finishes without
     * building one.
     */
    private AlertDialog alertDialog = null;

    /**
     * Held as fields so buildDialog can attach the same listener instances to whichever buttons it
     * adds.
     */
    private DialogInterface.OnClickListener cancelListener = (dialog, whichButton) -> onCancelClick(dialog, whichButton);
    private DialogInterface.OnClickListener confirmListener = (dialog, whichButton) -> onConfirmClick(dialog, whichButton);
    /**
     * Defaults to true, but onCreate overwrites it before buildDialog reads it; it picks the
     * message, the confirm label and onConfirmClick's follow-up.
     */
    private boolean enabled = true;

    private void onCancelClick(DialogInterface dialog, int whichButton) {
        Log.d(TAG, "cancel.");
        dialog.dismiss();
        // The activity exists only to host this dialog, so closing the dialog also finishes the
        // activity.
        finish();
    }

    private void onConfirmClick(DialogInterface dialog, int whichButton) {
        // The setting is always enabled here; the flag then decides the follow-up.
        ThirdPartyUtils.enable32App("engineer_active", true);
        if (enabled) {
            Log.d(TAG, "enable and show toast");
            Toast.makeText(getApplicationContext(), R.string.app32_opened, Toast.LENGTH_SHORT).show();
        } else {
            Log.d(TAG, "enable and reboot");
            // Reached only when the setting is not supported, which is the case where the confirm
            // button was labelled restart.
            ProceduralUtils.rebootDevice();
        }
        dialog.dismiss();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(false);

        if (ThirdPartyUtils.isApp32Enabled()) {
            // Must be set before buildDialog below, since both the message and the button text
            // read it.
            enabled = ThirdPartyUtils.isApp32Supported();

            Context dialogtheme = COUIAlertDialogBuilder.e0(this,
                    com.support.appcompat.R.style.Theme_COUI_Main,
                    com.support.dialog.R.style.COUIAlertDialog_BottomWarning);

            COUIThemeOverlay.h().a(dialogtheme);

            COUIAlertDialogBuilder builder = buildDialog(dialogtheme);
            builder.K(true);
            alertDialog = builder.show();
        } else {
            Log.i(TAG, "do not support app32");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null dialog means onCreate finished early; the isShowing check skips a dialog a button
        // has already dismissed.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    protected COUIAlertDialogBuilder buildDialog(Context context) {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(context);

        builder.setTitle(R.string.app32_install_title);

        // Already active: only an acknowledge button is offered, and it leads to onCancelClick, so
        // nothing is changed.
        if (ThirdPartyUtils.isApp32Active()) {
            builder.setMessage(R.string.app32_msg_enabled);
            builder.setNegativeButton(R.string.app32_got_it, cancelListener);
        } else {
            // With enabled true the dialog shows need_open and "open immediately"; with false it
            // shows disabled and "restart", matching the reboot branch in onConfirmClick.
            builder.setMessage(enabled ?
                    R.string.app32_msg_need_open : R.string.app32_msg_disabled);
            builder.setPositiveButton(enabled ?
                    R.string.app32_open_immediately : R.string.app32_restart, confirmListener);
            builder.setNegativeButton(R.string.app32_cancel, cancelListener);
        }

        builder.a0(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        // Back presses and outside taps cannot close the dialog, so finishing happens only through
        // a button listener.
        builder.setCancelable(false);
        return builder;
    }
}
