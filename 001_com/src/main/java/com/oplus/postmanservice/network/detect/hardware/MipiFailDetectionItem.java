/*
 * Flags a modem MIPI failure from stamped log events of one event id. diagnose keeps the last
 * MIPI-missing record and the last operating-mode record it finds, each with its day number. Only
 * when both records exist and share a day does it parse the fail count and the mode. A positive
 * count with mode 2 yields ABNORMAL plus one error entry, and every other path yields NORMAL.
 */
package com.oplus.postmanservice.network.detect.hardware;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.detect.result.ErrorData;
import com.oplus.postmanservice.network.detect.DetectionItem;

import java.util.List;
import java.util.Map;

public class MipiFailDetectionItem extends DetectionItem {

    private static final String TAG = "MipiFailDetection";

    /**
     * The constructor registers this key and diagnose looks up the stamp list under it, so the two
     * uses must stay equal.
     */
    private static final String MODE_FAIL_EVENT_ID = "053301";
    private static final String ITEM_NO = "051301";
    private static final String ERROR_NO = "t05130101";

    public MipiFailDetectionItem() {
        eventIds.add(MODE_FAIL_EVENT_ID);
    }

    /**
     * Logs the error number, then returns a new entry carrying the given number and type.
     */
    private ErrorData createErrorData(String errorNo, String errorType) {
        Log.i(TAG, " errorNo:" + errorNo);
        ErrorData errorData = new ErrorData();
        errorData.setErrorType(errorType);
        errorData.setErrorNo(errorNo);
        return errorData;
    }

    private void applyResult(DiagnosisData data, DiagnosisResult result) {
        data.setDiagnosisResult(result.getCode());
    }

    @Override
    public DiagnosisData diagnose(Map events) {
        DiagnosisData diagnosisData = new DiagnosisData();
        JSONArray errorArray = new JSONArray();

        JSONObject mipiDataGroupJO = null;
        JSONObject operatingModeGroupJO = null;
        int mipifailCount = 0;
        // These defaults mean no usable data: mode 5 and count 0 can never pass the ABNORMAL test,
        // which needs mode 2 and a count above 0.
        int lastOprtMode = 5;

        String mipiEventDayno = "";
        String operatingMode = "";
        String oprtModeDayno = "";
        String mipiFailCount = "";
        // 提取数据
        String eventId = MODE_FAIL_EVENT_ID;
        // Events are read in list order, so for each record kind a later matching event overwrites
        // an earlier one.
        List<StampEvent> stampEvents = (List<StampEvent>) events.get(eventId);
        for (StampEvent stampEvent : stampEvents) {
            JSONObject jsonObjectLogStamp = JSON.parseObject(stampEvent.getLogMap());
            String dayno = stampEvent.getDayNo();
            // An event whose log map does not parse to an object, or that has no day number, is
            // skipped.
            if(jsonObjectLogStamp != null && dayno != null) {
                JSONObject contentObject = jsonObjectLogStamp.getJSONObject("content");
                if (contentObject == null) {
                    continue;
                }
                JSONObject obj = JSON.parseObject(contentObject.toString())
                        .getJSONObject("MODEM_MIPI_DEVICE_MISSING_KEYLOG_INSTANT");
                // A MIPI record takes priority, so the same event is not also checked for an
                // operating-mode record.
                if (obj != null) {
                    mipiDataGroupJO = obj;
                    mipiEventDayno = dayno;
                    continue;
                }
                obj = JSON.parseObject(contentObject.toString())
                        .getJSONObject("MODEM_OPERATING_MODE_INSTANT");
                if (obj != null) {
                    operatingModeGroupJO = obj;
                    oprtModeDayno = dayno;
                }
            }
        }

        diagnosisData.setItemNo(ITEM_NO);
        // A MIPI record on one day and a mode record on another fall through to NORMAL, even when
        // the count is positive.
        if (mipiDataGroupJO != null && operatingModeGroupJO != null && mipiEventDayno.equals(oprtModeDayno)) {
            operatingMode = operatingModeGroupJO.getString("operating_mode");
            mipiFailCount = mipiDataGroupJO.getString("mipi_fail_count");
            // A missing, empty or non-numeric operating_mode leaves the mode at 5, which cannot
            // trigger ABNORMAL.
            if(operatingMode != null && !operatingMode.isEmpty()) {
                try {
                    lastOprtMode = Integer.parseInt(operatingMode);
                } catch (NumberFormatException e) {
                    lastOprtMode = 5;
                    e.printStackTrace();
                }
            }

            // A bad count falls back to 0. For example, count "3" with mode "2" reaches ABNORMAL,
            // while count "3" with mode "x" gives mode 5 and ends NORMAL.
            if(mipiFailCount != null && !mipiFailCount.isEmpty()) {
                try {
                    mipifailCount = Integer.parseInt(mipiFailCount);
                } catch (NumberFormatException e) {
                    mipifailCount = 0;
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "mipifailCount is " + mipifailCount + ",mipiFailDayno=" + mipiEventDayno
                    + ", lastOprtMode is " + lastOprtMode + ",oprtModeDayno=" + oprtModeDayno);
            // Returns early so the NORMAL result below does not overwrite ABNORMAL.
            if (mipifailCount > 0 && lastOprtMode == 2) {
                applyResult(diagnosisData, DiagnosisResult.ABNORMAL);
                diagnosisData.addErrorData(createErrorData(ERROR_NO, "mobile"));
                return diagnosisData;
            }
        }
        applyResult(diagnosisData, DiagnosisResult.NORMAL);
        return diagnosisData;
    }
}
