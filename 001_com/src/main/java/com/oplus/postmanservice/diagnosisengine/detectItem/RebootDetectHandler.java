/*
 * Diagnoses screen hang events from stored stamps. detect fetches the events for the configured
 * stamp ids, routes ids 090203 and 090204 to their two detectors, and getDiagnosisResult grades
 * each detector's buried point count. A count above 3 marks the result ABNORMAL and records the
 * count under one of two keys, chosen by whether it also exceeds 5. setDiagnosisItemConf must run
 * before detect.
 */
package com.oplus.postmanservice.diagnosisengine.detectItem;

import com.oplus.postmanservice.diagnosisengine.MultimediaDetectHandler;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.detectPoint.DisplayHungScreenDetect;
import com.oplus.postmanservice.diagnosisengine.detectPoint.DisplayHungScreenToRestartDetect;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RebootDetectHandler extends MultimediaDetectHandler {
    private static final String TAG = "MultimediaDetectHandler";
    private DiagnosisItemConf mDiagnosisItemConf;

    private DisplayHungScreenDetect mDisplayHungScreenDetect = new DisplayHungScreenDetect();
    private DisplayHungScreenToRestartDetect mDisplayHungScreenToRestartDetect = new DisplayHungScreenToRestartDetect();

    @Override
    public void setDiagnosisItemConf(DiagnosisItemConf diagnosisItemConf) {
        mDiagnosisItemConf = diagnosisItemConf;
    }

    @Override
    public void detect(DiagnosisData diagnosisData) {
        diagnosisData.setItemNo(mDiagnosisItemConf.getDiagnosisId());
        Map<String, List<StampEvent>> stampEventMap = StampDbHelper.getStamps(getStampItemId());

        for (StampItemConf stampItemConf : mDiagnosisItemConf.getStampItemConfList()) {
            if (!stampEventMap.containsKey(stampItemConf.getStampId())) {
                continue;
            }
            List<StampEvent> stampEvents = stampEventMap.get(stampItemConf.getStampId());

            switch (stampItemConf.getStampId()) {
                case "090203":
                    mDisplayHungScreenDetect.detect(stampEvents);
                break;
                case "090204":
                    mDisplayHungScreenToRestartDetect.detect(stampEvents);
                break;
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

    /**
     * Public, unlike the other handlers' versions, but it reads only detector state, so calling it
     * on its own scores whatever counts the detectors currently hold.
     */
    public void getDiagnosisResult(DiagnosisData diagnosisData) {
        String result;
        Map<String, Integer> detectInfoMap = new HashMap<>();
        String version = null;

        result = DiagnosisResult.NORMAL.getCode();
        int hxPoint1 = mDisplayHungScreenDetect.getBuriedPointCount();
        int hxPoint2 = mDisplayHungScreenToRestartDetect.getBuriedPointCount();

        // Bands: 3 or less adds nothing, 4 or 5 goes under 09021401, and 6 or more goes under
        // 09021402. Example: hxPoint1 = 4 stores 4 under 09021401.
        if (hxPoint1 > 3) {
            result = DiagnosisResult.ABNORMAL.getCode();
            if (hxPoint1 > 5) {
                detectInfoMap.put("09021402", hxPoint1);
            } else {
                detectInfoMap.put("09021401", hxPoint1);
            }
        }
        // Writes the same two keys as the first detector, so when both counts fall in one band
        // this count replaces the first. Example: hxPoint1 = 4 and hxPoint2 = 5 leave 09021401
        // mapped to 5; with hxPoint1 = 6 and hxPoint2 = 4, both keys are present.
        if (hxPoint2 > 3) {
            result = DiagnosisResult.ABNORMAL.getCode();
            if (hxPoint2 > 5) {
                detectInfoMap.put("09021402", hxPoint2);
            } else {
                detectInfoMap.put("09021401", hxPoint2);
            }
        }
        // The ABNORMAL code reaches only onAssembleResult; diagnosisData's result is not set here.
        onAssembleResult(diagnosisData, detectInfoMap, null, result);
    }
}
