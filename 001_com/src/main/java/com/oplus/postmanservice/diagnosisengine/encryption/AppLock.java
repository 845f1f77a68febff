/*
 * Reports the state of the app-lock feature as a switch detection. With no privacy password set,
 * the state is read directly. Otherwise it opens CheckPrivacyPwdActivity unless a success is
 * already recorded, then loops until that activity sets its success or failure flag, returning
 * either the lock-state data or the failure data.
 */
package com.oplus.postmanservice.diagnosisengine.encryption;

import com.oplus.postmanservice.diagnosisengine.ISwitchDetection;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;

public class AppLock implements ISwitchDetection {
    private static final String SUGGESTION_ON_CODE = "t17040101";

    @Override
    public DiagnosisData detect(String itemNo) {
        DiagnosisData diagnosisData;
        if (!Utils.hasSettingsPassword()) {
            // 没有设置隐私空间密码 默认为开启
            diagnosisData = Utils.getDiagnosisData(itemNo, Utils.LOCK_TYPE, SUGGESTION_ON_CODE);
        } else {
            // 有设置密码，需验证后才可检测
            if (!CheckPrivacyPwdActivity.getCheckStatus()) {
                Utils.startCheckPrivacyPwd();
            }
            for (; ; ) {
                if (CheckPrivacyPwdActivity.getCheckStatus()) {
                    diagnosisData = Utils.getDiagnosisData(itemNo, Utils.LOCK_TYPE, SUGGESTION_ON_CODE);
                    break;
                }
                if (CheckPrivacyPwdActivity.getCheckFailStatus()) {
                    diagnosisData = Utils.getDiagnosisFailedData(itemNo);
                    break;
                }
            }
            // Only the failure flag is cleared here; the success flag stays as it is.
            CheckPrivacyPwdActivity.resetCheckFail();
        }

        return diagnosisData;
    }

}
