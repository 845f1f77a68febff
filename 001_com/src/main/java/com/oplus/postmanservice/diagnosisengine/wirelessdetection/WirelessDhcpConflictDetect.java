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
 * DHCP conflict detection:
 * 1. If a stamp records both internetAccess and SSID,
 * the t06020701 problem is returned once and the detection of this topic is stopped.
 * 2. If no data, return normal.
 **/
public class WirelessDhcpConflictDetect extends StampDetectBase {
    protected static final String TAG = "WirelessDhcpConflictDetect";

    private static final String eventId = "060207";
    private static final String errorCode = "t06020701";

    /**
     * The flag is per instance, so a handler run reports at most one t06020701, however many
     * stamps match.
     */
    private boolean dhcp_flag = false;

    @Override
    public void detect(List<StampEvent> events, DiagnosisData diagnosisData) {
        setDiagnosisResult(diagnosisData, DiagnosisResult.NORMAL);

        if (events.size() <= 0) {
            diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
            return;
        }

        for (StampEvent event : events) {
            // Gson解析logMap
            Map<String, Object> logMapGson =
                    new Gson().fromJson(event.getLogMap(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // This check comes before the event id filter, so an unparseable stamp of any event id
            // ends the scan and, unless a conflict was already reported, resets the result to normal.
            if (logMapGson == null) {
                if (!dhcp_flag) {
                    diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                }
                return;
            }

            if (!event.getEventId().equals(eventId)) {
                continue;
            }

            DhcpConflictExceptionLog dhcpConflictExceptionLog = new DhcpConflictExceptionLog();
            dhcpConflictExceptionLog.internetAccess = (String) logMapGson.get("internetAccess");
            dhcpConflictExceptionLog.ssid = (String) logMapGson.get("SSID");

            // Only presence matters: any non-null string in both fields counts.
            if (dhcpConflictExceptionLog.internetAccess != null && dhcpConflictExceptionLog.ssid != null
                    && !dhcp_flag) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                addErrorData(diagnosisData.getErrors(), errorCode);
                dhcp_flag = true;
            }
        }
    }

    class DhcpConflictExceptionLog {
        public String internetAccess;
        public String ssid;
    }

}
