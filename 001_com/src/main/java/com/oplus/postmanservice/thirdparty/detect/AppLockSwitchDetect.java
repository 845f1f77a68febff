/*
 * Builds the app-lock diagnosis, gating it on privacy password confirmation. If queryPrivacyState
 * is false, the access-control diagnosis is returned immediately. Otherwise the password activity
 * is opened unless already confirmed, and CheckPrivacyPwdActivity's static flags are polled.
 * Confirmation gives the access-control diagnosis and rejection gives an interrupt diagnosis; the
 * rejected flag is then cleared.
 */
package com.oplus.postmanservice.thirdparty.detect;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.thirdparty.CheckPrivacyPwdActivity;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

/**
 * App lock
 *
 */
public class AppLockSwitchDetect {

    private AppLockSwitchDetect(){}

    private static class SingleInstance{
        private static AppLockSwitchDetect instance = new AppLockSwitchDetect();
        private static AppLockSwitchDetect getInstance() {
            return instance;
        }
    }

    public static AppLockSwitchDetect getInstance(){
        return SingleInstance.getInstance();
    }

    public DiagnosisData getAppLockDiagnosis(String itemNo) {
        DiagnosisData diagnosisData = null;
        boolean privacyState = ThirdPartyUtils.queryPrivacyState();
        if (!privacyState) {
            diagnosisData = ThirdPartyUtils.createAccessControlDiagnosis(itemNo, "App_lock", "t17040101");
        } else {
            boolean privacyenter = CheckPrivacyPwdActivity.isPwdConfirmed();
            if (!privacyenter) {
                ThirdPartyUtils.openPrivacyPasswordActivity();
            }
            // Loops with no sleep or timeout; the calling thread blocks until the password
            // activity sets either flag.
            do {
                if (CheckPrivacyPwdActivity.isPwdConfirmed()) {
                    diagnosisData = ThirdPartyUtils.createAccessControlDiagnosis(itemNo, "App_lock", "t17040101");
                    break;
                }
                if (CheckPrivacyPwdActivity.isPwdRejected()) {
                    diagnosisData = ThirdPartyUtils.createInterruptDiagnosis(itemNo);
                    break;
                }
            } while (true);
            // Only the rejected flag is reset here, so a stale rejection cannot end the next call
            // immediately.
            CheckPrivacyPwdActivity.clearPwdRejected();
        }

        return diagnosisData;
    }
}
