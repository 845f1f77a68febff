/*
 * Diagnoses audio recording with the same fetch, dispatch and score flow as the playback handler,
 * but over only the ADSP crash, server crash and four HAL detectors. detect pulls the events for
 * the configured stamp ids from StampDbHelper and routes each list to the detector that owns that
 * id; getDiagnosisResult then reads the detectors' counts. Rules only set a flag, and ABNORMAL is
 * written to both the local result and diagnosisData once at the end. setDiagnosisItemConf must
 * precede detect.
 */
package com.oplus.postmanservice.diagnosisengine.detectItem;

import com.oplus.postmanservice.diagnosisengine.MultimediaDetectHandler;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioAdspCrashDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalEnableDeviceDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalOpenStreamDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalPcmOpenDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHalStartStreamDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioServerCrashDetect;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioRecordDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";
    private DiagnosisItemConf mDiagnosisItemConf;

    private AudioAdspCrashDetect mAudioAdspCrashDetect = new AudioAdspCrashDetect();
    private AudioServerCrashDetect mAudioServerCrashDetect = new AudioServerCrashDetect();
    private AudioHalEnableDeviceDetect mAudioHalEnableDeviceDetect = new AudioHalEnableDeviceDetect();
    /**
     * All three HAL detectors receive 20132 here, where the playback handler passes 20131.
     */
    private AudioHalPcmOpenDetect mAudioHalPcmOpenDetect = new AudioHalPcmOpenDetect(20132);
    private AudioHalStartStreamDetect mAudioHalStartStreamDetect = new AudioHalStartStreamDetect(20132);
    private AudioHalOpenStreamDetect mAudioHalOpenStreamDetect = new AudioHalOpenStreamDetect(20132);

    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf diagnosisItemConf) {
        mDiagnosisItemConf = diagnosisItemConf;
    }

    @Override
    public void detect(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        Map<String, List<StampEvent>> stampEventMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            // Ids with no events in the map are skipped, so their detectors are not called and
            // keep whatever counts they already hold.
            if (stampEventMap.containsKey(stampItemConf.getStampId())) {
                List<StampEvent> stampEvents = stampEventMap.get(stampItemConf.getStampId());

                // Configured ids with no case fall through and are ignored.
                switch (stampItemConf.getStampId()) {
                    case "090001":
                        mAudioAdspCrashDetect.detect(stampEvents);
                        break;
                    case "090002":
                        mAudioServerCrashDetect.detect(stampEvents);
                        break;
                    case "090007":
                        mAudioHalEnableDeviceDetect.detect(stampEvents);
                        break;
                    case "090003":
                        mAudioHalPcmOpenDetect.detect(stampEvents);
                        break;
                    case "090005":
                        mAudioHalStartStreamDetect.detect(stampEvents);
                        break;
                    case "090006":
                        mAudioHalOpenStreamDetect.detect(stampEvents);
                        break;
                }
            }
        }
        getDiagnosisResult(diagnosisData);
    }

    /**
     * Stamp ids in configuration order, duplicates kept, used as the database query.
     */
    private List<String> getStampItemId() {
        List<String> stampIds = new ArrayList<>();
        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            stampIds.add(stampItemConf.getStampId());
        }
        return stampIds;
    }

    private void getDiagnosisResult(DiagnosisData diagnosisData) {
        // Collects the outcome of every rule so that ABNORMAL is applied once after all of them,
        // rather than inside each branch.
        boolean bDiagnosisResultAbnormal = false;
        String result;
        Map<String, Integer> detectInfoMap = new HashMap<>();
        String version = null;

        result = DiagnosisResult.NORMAL.getCode();
        int iBuriedPointCountAdsp = mAudioAdspCrashDetect.getTotalCount();
        int iBuriedPointCountServer = mAudioServerCrashDetect.getTotalCount();
        int iBuriedPointCountHalPcm = mAudioHalPcmOpenDetect.getTotalCount();
        int iBuriedPointCountHalStart = mAudioHalStartStreamDetect.getTotalCount();
        int iBuriedPointCountHalOpen = mAudioHalOpenStreamDetect.getTotalCount();
        int iBuriedPointCountHalEnable = mAudioHalEnableDeviceDetect.getTotalCount();

        // Every rule here reports this sum of the six detectors' totals, not a per-detector count.
        // Example: server total 3 and all others 0 give 3, so 02013201 and 02013204 fire with 3.
        // 02013202 also fires if the server's buried count is positive while the other five buried
        // counts are 0.
        int iBuriedPointCountNeg = iBuriedPointCountAdsp + iBuriedPointCountServer + iBuriedPointCountHalPcm + iBuriedPointCountHalStart
                + iBuriedPointCountHalOpen + iBuriedPointCountHalEnable;
        if (iBuriedPointCountNeg > 0) {
            bDiagnosisResultAbnormal = true;
            detectInfoMap.put("02013201", iBuriedPointCountNeg);
        }

        if (mAudioServerCrashDetect.getBuriedPointCount() > 0 && (mAudioAdspCrashDetect.getBuriedPointCount()
                + mAudioHalPcmOpenDetect.getBuriedPointCount() + mAudioHalStartStreamDetect.getBuriedPointCount()
                + mAudioHalOpenStreamDetect.getBuriedPointCount() + mAudioHalEnableDeviceDetect.getBuriedPointCount()) == 0) {
            bDiagnosisResultAbnormal = true;
            detectInfoMap.put("02013202", iBuriedPointCountNeg);
        }

        // Uses the ADSP detector's buried point count, whereas the playback handler compares its
        // total count against the same limit of 30.
        if (mAudioAdspCrashDetect.getBuriedPointCount() > 30) {
            bDiagnosisResultAbnormal = true;
            detectInfoMap.put("02013203", iBuriedPointCountNeg);
        }

        // Implies the iBuriedPointCountNeg > 0 rule, so 02013204 never appears without 02013201.
        if (iBuriedPointCountNeg > 0 && iBuriedPointCountNeg < 5) {
            bDiagnosisResultAbnormal = true;
            detectInfoMap.put("02013204", iBuriedPointCountNeg);
        }

        // Only place diagnosisData's result is set; when no rule fires it is left untouched, and
        // only the NORMAL local result goes to onAssembleResult.
        if (bDiagnosisResultAbnormal) {
            result = DiagnosisResult.ABNORMAL.getCode();//异常
            diagnosisData.setDiagnosisResult(DiagnosisResult.ABNORMAL.getCode());
        }
        onAssembleResult(diagnosisData, detectInfoMap, null, result);
    }

}
