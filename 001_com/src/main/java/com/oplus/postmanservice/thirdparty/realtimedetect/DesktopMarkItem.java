/*
 * Checks desktop marks, available only when diagnosis code "170108" is allowed. startCheck reads
 * the stored DiagnosisData for that code from ThirdPartyDetectManager, decides NORMAL or ABNORMAL
 * from its errors and reports through the user-defined callback. onResult is therefore left empty.
 */
package com.oplus.postmanservice.thirdparty.realtimedetect;

import android.text.TextUtils;

import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.thirdparty.R;
import com.oplus.postmanservice.thirdparty.ThirdPartyDetectManager;
import com.oplus.postmanservice.thirdparty.ThirdPartyUtils;

import java.util.Arrays;

public class DesktopMarkItem extends RealtimeBackgroundDetection {

    @Override
    public String getKey() {
        return "item_desktop_mark";
    }

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(proxy.getContext(), R.string.desktop_mark).build();
    }

    @Override
    public boolean isCheckable() {
        return ThirdPartyUtils.runSdkDiagnosis(proxy.getContext(), "170108");
    }

    @Override
    public void performCheck() {
    }

    @Override
    public void startCheck() {
        DiagnosisData diagnosisData = ThirdPartyDetectManager.getInstance().getDiagnosisData("170108");
        String res = DiagnosisResult.NORMAL.getCode();
        // If no data exists, the result stays NORMAL and Arrays.asList wraps null as the single
        // list element.
        if (diagnosisData != null) {
            for (ErrorData errorData : diagnosisData.getErrors()) {
                // The first non-null error with a non-empty repair list ends the scan with
                // ABNORMAL.
                if ((errorData != null) && !TextUtils.isEmpty(errorData.getRepairList())) {
                    res = DiagnosisResult.ABNORMAL.getCode();
                    break;
                }
            }
            // The result is stored on the data object itself as well as sent as the overall
            // result.
            diagnosisData.setDiagnosisResult(res);
        }
        proxy.getUserDefinedCallback().onUserResult(res, Arrays.asList(diagnosisData));
    }

    @Override
    public void onChangeToForeground() {

    }

    @Override
    public void onResult(int code, DiagnosisData diagnosisData) {

    }

    @Override
    public void onDestroy() {

    }
}
