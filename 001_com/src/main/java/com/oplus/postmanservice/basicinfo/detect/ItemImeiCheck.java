/*
 * Runs the IMEI check as a background detection item. One diagnosis record, numbered 000201, is
 * filled by DetectImei and then reported through the user-defined callback.
 */
package com.oplus.postmanservice.basicinfo.detect;

import com.oplus.postmanservice.basicinfo.R;
import com.oplus.postmanservice.common.utils.JudgeUtils;
import com.oplus.postmanservice.detect.realtime.checkitem.RealtimeBackgroundDetection;
import com.oplus.postmanservice.detect.realtime.checkitem.StringWrapper;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.util.Arrays;

public class ItemImeiCheck extends RealtimeBackgroundDetection {
    @Override
    public StringWrapper getTitle() {
        return new StringWrapper.Builder(getContext(),R.string.cat_imei_label).build();
    }

    @Override
    public void startCheck() {
        DiagnosisData[] diagnosisDataList = new DiagnosisData[1];
        DiagnosisData diagnosisData = new DiagnosisData();
        diagnosisDataList[0] = diagnosisData;
        diagnosisData.setItemNo("000201");
        // diagnose has to fill the record before its result code is read for the callback.
        new DetectImei().diagnose(diagnosisData);
        // The list wraps the one-element array, so the callback receives the same record whose
        // result code is passed alongside it.
        getProxy().getUserDefinedCallback().onUserResult(diagnosisData.getDiagnosisResult(), Arrays.asList(diagnosisDataList));
    }

    @Override
    public String getKey() {
        return "key_imei";
    }

    /**
     * Offered on every device except tablets.
     */
    @Override
    public boolean isCheckable() {
        return !JudgeUtils.isTablet();
    }

    @Override
    public void performCheck() {

    }

    @Override
    public void onResult(int result, DiagnosisData diagDataInfo) {

    }
}
