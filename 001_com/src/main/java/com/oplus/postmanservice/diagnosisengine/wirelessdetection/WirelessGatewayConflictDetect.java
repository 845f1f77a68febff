package com.oplus.postmanservice.diagnosisengine.wirelessdetection;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gateway conflict detection:
 * 1. All stamps: if there is MAC and clienttime,
 * you can consider this diagnosis item.
 * 2. The diagnosis result is abnormal, return t06020801.
 * 3. Return normal when the detection is not met.
 **/
public class WirelessGatewayConflictDetect extends StampDetectBase {
    protected static final String TAG = "WirelessGatewayConflictDetect";

    private static final String eventId = "060208";
    private static final String errorCode = "t06020801";

    /**
     * There is no once-only flag here, so each matching stamp appends another t06020801 and
     * repeated entries are possible.
     */
    @Override
    public void detect(List<StampEvent> events, DiagnosisData diagnosisData) {
        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);

        if (events.size() <= 0) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            return;
        }

        boolean abnormalFound = false;
        for (StampEvent event : events) {
            // Gson解析logMap
            Map<String, Object> logMapGson =
                    new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // As in the other detectors, a null parse ends the scan before the event id is checked
            // and resets the result to normal unless an abnormal result is already set.
            if (logMapGson == null) {
                if (!abnormalFound) {
                    diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                }
                return;
            }

            if (!event.getEventId().equals(eventId)) {
                continue;
            }

            GatewayConflictExceptionLog gatewayConflictExceptionLog = new GatewayConflictExceptionLog();
            gatewayConflictExceptionLog.mac = (String) logMapGson.get("MAC");
            gatewayConflictExceptionLog.clientTime = (String) logMapGson.get("clienttime");

            if (gatewayConflictExceptionLog.mac != null && gatewayConflictExceptionLog.clientTime != null) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                addErrorData(diagnosisData.getErrors(), errorCode);
                abnormalFound = true;
            }
        }
    }

    class GatewayConflictExceptionLog {
        public String mac;
        public String clientTime;
    }

}
