/*
 * Forwards a privacy-password confirmation to the system settings app and records the outcome in
 * two static flags, which the detectors poll from their own threads. onCreate starts the settings
 * confirmation screen for a result. onActivityResult sets the success or the failure flag and
 * closes the activity, and the detectors reset the flags through the static methods.
 */
package com.oplus.postmanservice.diagnosisengine.encryption;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class CheckPrivacyPwdActivity extends AppCompatActivity {

    private static final String PACKAGE_NAME_SETTINGS = "com.android.settings";
    private static final String ACTION_SETTINGS_CONFIRM = "oplus.intent.action.settings.PRIVACY_PWD_CONFIRM";
    private static final int SETTINGS_TYPE = 3;
    private static final String EXTRA_CONFIRM_PASSWORD_TYPE = "confirm_password_type";
    private static final int CONFIRM_PASSWORD = 1;
    /**
     * This equals the platform's Activity.RESULT_OK value of -1.
     */
    private static final int RESULT_OK = -1;

    /**
     * Both flags are volatile so that a detector looping on another thread sees the writes made on
     * the UI thread.
     */
    private static volatile boolean sIsCheckFail = false;
    private static volatile boolean sIsChecked = false;

    public static boolean getCheckFailStatus() {
        return sIsCheckFail;
    }

    public static void setCheckFailStatus() {
        sIsCheckFail = true;
    }

    public static void resetCheckFail() {
        sIsCheckFail = false;
    }

    public static boolean getCheckStatus() {
        return sIsChecked;
    }

    public static void setCheckStatus() {
        sIsChecked = true;
    }

    public static void resetCheckStatus() {
        sIsChecked = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets the confirmation appear over the lock screen.
        setShowWhenLocked(true);

        Intent intent = new Intent(ACTION_SETTINGS_CONFIRM);
        intent.setPackage(PACKAGE_NAME_SETTINGS);
        intent.putExtra(EXTRA_CONFIRM_PASSWORD_TYPE, SETTINGS_TYPE);
        startActivityForResult(intent, CONFIRM_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result, including a cancel, counts as a failure, so a waiting
        // detector always gets an outcome.
        if (requestCode == CONFIRM_PASSWORD && resultCode == RESULT_OK) {
            setCheckStatus();
        } else {
            setCheckFailStatus();
        }
        finish();
    }

}
