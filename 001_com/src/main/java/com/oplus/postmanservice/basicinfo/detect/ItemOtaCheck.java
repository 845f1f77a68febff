/*
 * Checks whether the device runs the latest OTA version. The item is offered only when the OTA
 * provider returns data. DetectOta fills a record numbered 000001, and its result code picks the
 * message shown before the result goes to the user-defined callback.
 */
package com.oplus.postmanservice.basicinfo.detect;

import com.oplus.postmanservice.basicinfo.OTAUtils;
import com.oplus.postmanservice.basicinfo.R;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;

import java.util.Arrays;

public class ItemOtaCheck extends RealtimeBackgroundDetection {

    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(),R.string.cat_ota_label).build();
    }

    @Override
    public void startCheck() {
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisData.setItemNo("000001");
        new DetectOta().diagnose(diagnosisData);
        reportOtaResult(diagnosisData);
    }

    /**
     * The message is set before the callback fires. Codes are compared against the NORMAL and
     * ABNORMAL codes, so any other value, including null, falls through to the no-network message.
     */
    public final void reportOtaResult(DiagnosisData diagnosisData) {
        if (DiagnosisResult.NORMAL.getCode().equals(diagnosisData.getDiagnosisResult())) {
            setResultMessage(R.string.result_ota_latest_version);
        } else if (DiagnosisResult.ABNORMAL.getCode().equals(diagnosisData.getDiagnosisResult())) {
            setResultMessage(R.string.result_ota_need_update);
        } else {
            setResultMessage(R.string.result_ota_not_network);
        }
        getProxy().getUserDefinedCallback().onUserResult(diagnosisData.getDiagnosisResult(), Arrays.asList(diagnosisData));
    }

    @Override
    public String getKey() {
        return "key_ota";
    }

    /**
     * Each call queries the OTA provider again; nothing is cached.
     */
    @Override
    public boolean isCheckable() {
        return OTAUtils.hasOtaInfo(getContext());
    }

    @Override
    public void performCheck() {

    }

    @Override
    public void onResult(int result, DiagnosisData diagDataInfo) {

    }
}
