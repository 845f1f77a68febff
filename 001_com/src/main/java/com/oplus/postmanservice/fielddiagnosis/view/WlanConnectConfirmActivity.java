/*
 * Dialog-only activity that asks the user to turn on WLAN and passes the answer to its caller as
 * RESULT_OK or RESULT_CANCELED. It applies the theme and status bar look, then shows the dialog
 * only when the launching intent carries confirm_type 101. Either button dismisses the dialog,
 * sets the result and finishes.
 */
package com.oplus.postmanservice.fielddiagnosis.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.garberex.appcompat.darkmode.COUIDarkModeUtil;
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.postmanservice.baseview.utils.StatusBarUtil;
import com.oplus.postmanservice.fielddiagnosis.R;

public class WlanConnectConfirmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.garberex.appcompat.theme.a_2.a().a(this);
        StatusBarUtil.setLightStatusBar(this, !COUIDarkModeUtil.isDarkMode(this));
        handleIntent();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra reads as -1. Any value other than 101 shows no dialog and leaves the
        // activity open.
        int confirmType = intent.getIntExtra("confirm_type", -1);
        if (confirmType == 101) {
            showConfirmDialog();
        }
    }

    private void showConfirmDialog() {
        AlertDialog dialog = new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Center)
                .a(R.string.turn_on_wlan)
                .b(R.string.wlan_connect_tip)
                .b(R.string.open, this::onOpenClicked)
                .c(R.string.cancel, this::onCancelClicked)
                .create();
        // Taps outside the dialog cannot close it, so the user must pick one of the buttons, each
        // of which sets a result.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onOpenClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
        setResult(RESULT_CANCELED);
        finish();
    }
}
