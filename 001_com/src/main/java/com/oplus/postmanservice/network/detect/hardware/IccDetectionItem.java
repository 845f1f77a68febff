/*
 * Runs the ICC self test through the shared IccSelftestHelper and waits a bounded time for it. It
 * then counts 053301 events whose MODEM_ICC_STATE_ERR_KEYLOG_INSTANT record has mcu_state 4. A
 * passed self test gives NORMAL; otherwise any such event gives ABNORMAL with a mobile error, and
 * none gives NORMAL.
 */
package com.oplus.postmanservice.network.detect.hardware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;

import java.util.List;
import java.util.Map;

public class IccDetectionItem extends DetectionItem {
    private static final String TAG = "IccDetectionItem";
    /**
     * Holds the singleton helper, fetched again on each diagnose call.
     */
    public IccSelftestHelper selftestHelper;

    public IccDetectionItem() {
        eventIds.add("053301");
    }

    @Override
    public DiagnosisData diagnose(Map events) {
        logDebug("performDetection");

        DiagnosisData diagnosisData = new DiagnosisData();
        List<StampEvent> recordEvents = (List<StampEvent>) events.get("053301");
        // startTest finishes at once when the feature is absent. Otherwise results arrive through
        // the helper's main-looper handler, so they can land during the wait below only when
        // diagnose runs off the main thread.
        selftestHelper = IccSelftestHelper.getInstance();
        selftestHelper.startTest();

        final int loopCount = 3;
        final int waitDelay = 5000;
        int counter = 0;
        // Sleeps at most three times for 5000 ms, about 15 s in all, close to the helper's own
        // 15000 ms timeout. An interrupted sleep is logged and still uses up one of the three
        // tries.
        while (!selftestHelper.isFinished() && counter++ < loopCount) {
            try {
                logDebug("wait for test result");
                Thread.sleep(waitDelay);
            } catch (Exception e) {
                logDebug("err: " + e.getMessage());
            }
        }

        // If the test is still running after the wait, passed stays false from start(), so the
        // event count decides the result.
        int iccFailCount = 0;
        if (recordEvents != null) {
            Log.i(TAG, " recordEvents is " + recordEvents + ", recordEvents.size() is " + recordEvents.size());

            for (StampEvent event : recordEvents) {
                JSONObject logMapObject = JSON.parseObject(event.getLogMap());
                if (logMapObject == null) {
                    continue;
                }
                JSONObject contentObject = logMapObject.getJSONObject("content");
                if (contentObject == null) {
                    continue;
                }

                JSONObject testObject = JSON.parseObject(contentObject.toString()).getJSONObject("MODEM_ICC_STATE_ERR_KEYLOG_INSTANT");
                if (testObject == null) {
                    continue;
                }

                logDebug(" iccFailObjectTemp:" + testObject);
                String mcuState = testObject.getString("mcu_state");
                if (mcuState == null || mcuState.isEmpty()) {
                    continue;
                }
                // A non-numeric mcu_state is logged and that event is skipped.
                try {
                    int state = Integer.parseInt(mcuState);
                    if (state == 4) {
                        iccFailCount++;
                    }
                } catch (Exception e) {
                    logDebug("err: " + e.getMessage());
                }
            }
        }

        diagnosisData.setItemNo("051401");
        // A passed self test wins over any recorded failures. The events decide only when the test
        // did not pass.
        if (selftestHelper.isPassed()) {
            setResultCode(diagnosisData, DiagnosisResult.NORMAL);
            logDebug("icc test pass");
        } else if (iccFailCount != 0) {
            setResultCode(diagnosisData, DiagnosisResult.ABNORMAL);
            diagnosisData.addErrorData(newTypedError("t05140101", "mobile"));
        } else {
            setResultCode(diagnosisData, DiagnosisResult.NORMAL);
            logDebug("icc test pass, self test result not match mass_data");
        }

        return diagnosisData;
    }

    public final void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    private void setResultCode(DiagnosisData diagnosisData, DiagnosisResult result) {
        diagnosisData.setDiagnosisResult(result.getCode());
    }

    private ErrorData newTypedError(String errorNo, String type) {
        Log.i(TAG, " errorNo:" + errorNo);

        ErrorData errorData = new ErrorData();
        errorData.setErrorType(type);
        errorData.setErrorNo(errorNo);
        return errorData;
    }

}
