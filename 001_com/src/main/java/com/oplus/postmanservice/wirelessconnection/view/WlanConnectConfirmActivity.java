/*
 * Shows a dialog asking to turn on WLAN when started with confirm_type 101. It returns RESULT_OK
 * or RESULT_CANCELED depending on which button is pressed and finishes in both cases.
 */
package com.oplus.postmanservice.wirelessconnection.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.garberex.appcompat.theme.COUIThemeOverlay;
import com.oplus.postmanservice.baseview.utils.StatusBarUtils;
import com.oplus.postmanservice.pc.R;

/**
 * wifi connect confirm
 */
public class WlanConnectConfirmActivity extends AppCompatActivity {

    public final void handleConfirmIntent() {
        Intent intent = getIntent();
        // A missing intent ends the activity at once without setting a result.
        if (intent == null) {
            finish();
            return;
        }
        int confirmType = intent.getIntExtra("confirm_type", -1);
        // Any other confirm_type, including the default -1 for a missing extra, shows nothing and
        // leaves the activity open.
        if (101 == confirmType) {
            showConfirmDialog();
        }
    }

    public final void onOpenClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The caller reads RESULT_OK as consent and RESULT_CANCELED as refusal through the
        // activity result.
        setResult(RESULT_OK);
        finish();
    }

    public final void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_CANCELED);
        finish();
    }

    public final void showConfirmDialog() {
        Dialog confirmDialog = new COUIAlertDialogBuilder(this, com.support.dialog.R.style.COUIAlertDialog_Center)
                .setTitle(R.string.turn_on_wlan)
                .setMessage(R.string.wlan_connect_tip)
                .setPositiveButton(R.string.open, (dialog, which) -> onOpenClicked(dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which))
                .create();
        // Outside touches do not dismiss the dialog, so the user must press one of the two buttons
        // to produce a result.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        COUIThemeOverlay.i().b(this);
        StatusBarUtils.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        handleConfirmIntent();
    }
}
