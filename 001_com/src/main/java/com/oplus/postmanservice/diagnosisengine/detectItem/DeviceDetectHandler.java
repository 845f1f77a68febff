/*
 * Diagnoses headset behaviour from stored stamps. detect fetches events for every configured stamp
 * id and feeds each present list to the single headset detector. getDiagnosisResult then tests
 * bits of the detector's headset type and the count from getBuriedCountForFSA4480. Each rule that
 * fires stores 1 under its key and raises the local result to ABNORMAL, which goes only to
 * onAssembleResult.
 */
package com.oplus.postmanservice.diagnosisengine.detectItem;

import com.oplus.postmanservice.diagnosisengine.MultimediaDetectHandler;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.detectPoint.AudioHeadsetDetect;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";
    private DiagnosisItemConf mDiagnosisItemConf;

    private AudioHeadsetDetect mAudioHeadsetDetect = new AudioHeadsetDetect();

    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf diagnosisItemConf) {
        mDiagnosisItemConf = diagnosisItemConf;
    }

    @Override
    public void detect(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        Map<String, List<StampEvent>> stampEventMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            if (stampEventMap.containsKey(stampItemConf.getStampId())) {
                List<StampEvent> stampEvents = stampEventMap.get(stampItemConf.getStampId());
                // No switch on the stamp id: every configured id that has events goes to the same
                // detector, in configuration order.
                mAudioHeadsetDetect.detect(stampEvents);
            }
        }
        getDiagnosisResult(diagnosisData);
    }

    private List<String> getStampItemId() {
        List<String> stampIds = new ArrayList<>();
        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            stampIds.add(stampItemConf.getStampId());
        }
        return stampIds;
    }

    private void getDiagnosisResult(DiagnosisData diagnosisData) {
        String result;
        Map<String, Integer> detectInfoMap = new HashMap<>();
        String version = null;

        result = DiagnosisResult.NORMAL.getCode();
        int headsetType = mAudioHeadsetDetect.getHeadsetType();

        // Tests bits 0, 1 and 5 together (0x23); any one of them set fires the rule. Example:
        // headsetType 0x12 gives 0x12 & 0x23 = 0x02, so 08041101 fires; 0x12 & 0x10 is nonzero, so
        // 08041102 fires too; 0x40 is clear, so 08041103 does not.
        if ((headsetType & 0x23) != 0) {
            result = DiagnosisResult.ABNORMAL.getCode();//异常
            // Stores 1 as a flag rather than a count, as do the other three rules.
            detectInfoMap.put("08041101", 1);
        }

        if ((headsetType & 0x10) != 0) {
            result = DiagnosisResult.ABNORMAL.getCode();//异常
            detectInfoMap.put("08041102", 1);
        }

        if ((headsetType & 0x40) != 0) {
            result = DiagnosisResult.ABNORMAL.getCode();//异常
            detectInfoMap.put("08041103", 1);
        }

        // The threshold is strictly greater than 5, so a count of exactly 5 stays NORMAL.
        if (mAudioHeadsetDetect.getBuriedCountForFSA4480() > 5) {
            result = DiagnosisResult.ABNORMAL.getCode();//异常
            detectInfoMap.put("08041104", 1);
        }

        onAssembleResult(diagnosisData, detectInfoMap, null, result);
    }

}
