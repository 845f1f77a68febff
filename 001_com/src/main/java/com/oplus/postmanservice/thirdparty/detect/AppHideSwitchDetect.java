/*
 * Builds the app-hide diagnosis, gating it on privacy password confirmation. When
 * queryPrivacyState is false it returns the access-control diagnosis at once. Otherwise it opens
 * the password activity unless already confirmed, then polls CheckPrivacyPwdActivity's static
 * flags. A confirmation produces the access-control diagnosis and a rejection produces an
 * interrupt diagnosis; the rejected flag is cleared afterwards.
 */
package com.oplus.postmanservice.thirdparty.detect;

import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.thirdparty.CheckPrivacyPwdActivity;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

/**
 * App hide
 *
 */
public class AppHideSwitchDetect {

    private AppHideSwitchDetect(){}

    private static class SingleInstance{
        private static AppHideSwitchDetect instance = new AppHideSwitchDetect();
        private static AppHideSwitchDetect getInstance() {
            return instance;
        }
    }

    public static AppHideSwitchDetect getInstance(){
        return SingleInstance.getInstance();
    }

    public DiagnosisData getAppHideDiagnosis(String itemNo) {
        DiagnosisData diagnosisData = null;
        boolean privacyState = ThirdPartyUtils.queryPrivacyState();
        if (!privacyState) {
            diagnosisData = ThirdPartyUtils.createAccessControlDiagnosis(itemNo, "App_hide", "t17040201");
        } else {
            boolean privacyenter = CheckPrivacyPwdActivity.isPwdConfirmed();
            if (!privacyenter) {
                ThirdPartyUtils.openPrivacyPasswordActivity();
            }
            // Polls with no sleep or timeout, so the calling thread stays here until the password
            // activity sets one of the two flags.
            do {
                if (CheckPrivacyPwdActivity.isPwdConfirmed()) {
                    diagnosisData = ThirdPartyUtils.createAccessControlDiagnosis(itemNo, "App_hide", "t17040201");
                    break;
                }
                if (CheckPrivacyPwdActivity.isPwdRejected()) {
                    diagnosisData = ThirdPartyUtils.createInterruptDiagnosis(itemNo);
                    break;
                }
            } while (true);
            // Only the rejected flag is cleared here, so a later call is not interrupted at once
            // by a stale rejection.
            CheckPrivacyPwdActivity.clearPwdRejected();
        }

        return diagnosisData;
    }
}
