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
 * Bluetooth / Wi-Fi coexistence detection:
 * 1. is_btc_score_connected=true AND cw_is5G=false AND cw_score <= 51
 * is diagnosed as a problem and returns t06020901, reported only once.
 * 2. Otherwise, when the BT connection is not false, cw_is5G is not true and cw_score <= 50,
 * the result is reference.
 * 3. If nothing matches, return normal.
 */
public class WirelessBtcDetect extends StampDetectBase {
    protected static final String TAG = "WirelessBtcDetect";

    private static final String eventId = "060209";
    private static final String errorCode = "t06020901";
    /**
     * The once-only flag lives per instance. WirelessDetectHandler builds a new instance on every
     * call, so the flag starts false on each run.
     */
    private boolean btc_flag = false;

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
            // is skipped and leaves whatever matched earlier in place.
            if (logMapGson == null) {
                continue;
            }

            if (!event.getEventId().equals(eventId)) {
                continue;
            }

            BtcExceptionLog btcExceptionLog = new BtcExceptionLog();
            // The casts assume the values are JSON strings, because Gson returns JSON numbers in
            // an Object map as Double.
            btcExceptionLog.isBtcConnect = (String) logMapGson.get("is_btc_score_connected");
            btcExceptionLog.cwScore = (String) logMapGson.get("cw_score");
            btcExceptionLog.cwIs5G = (String) logMapGson.get("cw_is5G");

            if ("true".equals(btcExceptionLog.isBtcConnect) && "false".equals(btcExceptionLog.cwIs5G)
                    && Integer.parseInt(btcExceptionLog.cwScore) <= 51 && !btc_flag) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.ABNORMAL);
                addErrorData(diagnosisData.getErrors(), errorCode);
                btc_flag = true;
            } else if (!"false".equals(btcExceptionLog.isBtcConnect) && !"true".equals(btcExceptionLog.cwIs5G)
                    && Integer.parseInt(btcExceptionLog.cwScore) <= 50) {
                setDiagnosisResult(diagnosisData, DiagnosisResult.REFERENCE);
            }
        }
    }

    class BtcExceptionLog {
        public String isBtcConnect;
        public String cwScore;
        public String cwIs5G;
    }

}
