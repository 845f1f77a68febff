/*
 * Opens the system settings screen that confirms the privacy password, even over the lock screen,
 * and turns its result into one of two static volatile flags that other code polls. The activity
 * finishes as soon as a result comes back. It only ever sets the flags, so clearing them is left
 * to callers; ThirdPartyDetectManager.detect, for one, clears the confirmed flag after every run.
 */
package com.oplus.postmanservice.thirdparty;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * <p>ClassName: CheckPrivacyPwdActivity</p>
 * <p>Description: 检查隐私密码确认页</p>
 */
public class CheckPrivacyPwdActivity extends AppCompatActivity {

    public static volatile boolean sIsPwdRejected;
    public static volatile boolean sIsPwdConfirmed;

    public static boolean isPwdRejected() {
        return sIsPwdRejected;
    }

    public static boolean isPwdConfirmed() {
        return sIsPwdConfirmed;
    }

    public static void clearPwdRejected() {
        sIsPwdRejected = false;
    }

    public static void clearPwdConfirmed() {
        sIsPwdConfirmed = false;
    }

    public static void setPwdRejected() {
        sIsPwdRejected = true;
    }

    public static void setPwdConfirmed() {
        sIsPwdConfirmed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel, any other result code or any other request code all count as a rejection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setPwdConfirmed();
        } else {
            setPwdRejected();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        Intent intent = new Intent("oplus.intent.action.settings.PRIVACY_PWD_CONFIRM");
        intent.setPackage("com.android.settings");
        intent.putExtra("confirm_password_type", 3);

        // Request code 1 must match the check in onActivityResult, or even a confirmed password is
        // stored as rejected.
        startActivityForResult(intent, 1);
    }
}
