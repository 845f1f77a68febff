/*
 * Turns a list of charge stamp events, each carrying a JSON log map, into a diagnosis result,
 * error counts and two chart strings. The constructor loads matching rules from an XML asset into
 * four lookup maps. detect then parses every record, matches its Reason text and its
 * PowerUIStatistics value against those rules, counts hits per error code and gathers
 * description/time pairs. After the loop, the counts become error entries with an ABNORMAL result,
 * and the pairs become a JSON-like array handed to ChargeRecordChart. Records holding both Result
 * and Reason become the chart with id 03010102, and the result falls back to NORMAL when nothing
 * else set it.
 */
package com.oplus.postmanservice.diagnosisengine.detection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.ChargeDetectManager;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChargeRecordStampDetect extends StampDetectBase {
    /**
     * Keys used when a combined BeginTimeAndPowerLevel or EndTimeAndPowerLevel value is split into
     * separate time and level entries for the record chart.
     */
    private static final String LOG_MAP_KEY_BEGIN_LEVEL = "BeginPowerLevel";
    private static final String LOG_MAP_KEY_BEGIN_TIME = "BeginTime";
    private static final String LOG_MAP_KEY_BEGIN_TIME_AND_LEVEL = "BeginTimeAndPowerLevel";
    private static final String LOG_MAP_KEY_END_LEVEL = "EndPowerLevel";
    private static final String LOG_MAP_KEY_END_TIME = "EndTime";
    private static final String LOG_MAP_KEY_END_TIME_AND_LEVEL = "EndTimeAndPowerLevel";

    /**
     * Field names written into each entry of the chart array built from reason and UI statistics
     * hits.
     */
    private static final String LOG_MAP_KEY_FLAG_EXP_NAME = "expName";
    private static final String LOG_MAP_KEY_FLAG_SYS_VER = "systemVersion";
    private static final String LOG_MAP_KEY_FLAG_TIME = "time";
    private static final String LOG_MAP_KEY_POWER_UI_STATISTICS = "PowerUIStatistics";
    private static final String LOG_MAP_KEY_POWER_UI_STATISTICS_DES = "PowerUIStatistics_describe";
    private static final String LOG_MAP_KEY_REASON = "Reason";
    private static final String LOG_MAP_KEY_REASON_DES = "ChargeTips_reason";
    private static final String LOG_MAP_KEY_RESULT = "Result";
    /**
     * Reason rules apply only when Result equals this string; Gson parses JSON numbers as Double,
     * so a numeric 0 does not match.
     */
    private static final String LOG_MAP_VALUE_RESULT = "0";
    private static final String TAG = "ChargeRecordStampDetect";
    /**
     * A combined time-and-level value must be longer than this to be split: 19 time characters, a
     * separator at index 19, and at least one level character from index 20.
     */
    private static final int LOG_MAP_TIME_AND_LEVEL_VALUE_LENGTH_MIN = 20;

    private static final String CHARGE_RECOED_CHART_ID = "03010102";

    private static final String CHARGE_RECORD_DIAGNOSIS_LOGIC = "charge_record_diagnosis_logic.xml";

    private static final String LOGIC_CONF_TAG_DIAGNOSIS_LOGIC = "diagnosis-logic";
    private static final String LOGIC_CONF_TAG_FIELD = "field";
    private static final String LOGIC_CONF_TAG_ITEM = "item";
    private static final String LOGIC_CONF_TAG_VALUE = "value";

    /**
     * Filled by initDiagnosisLogic: a substring searched for in a record's Reason text, mapped to
     * the error code it reports.
     */
    private final Map<String, String> mReasonCheck = new HashMap<>();
    /**
     * Error code from mReasonCheck mapped to the description written into the chart.
     */
    private final Map<String, String> mReasonDes = new HashMap<>();
    /**
     * An exact PowerUIStatistics value mapped to an error code.
     */
    private final Map<String, String> mPowerUIStatisticsCheck = new HashMap<>();
    /**
     * Error code from mPowerUIStatisticsCheck mapped to its description.
     */
    private final Map<String, String> mPowerUIStatisticsDes = new HashMap<>();
    /**
     * Raw log map of each record holding both Result and Reason, keyed by its order 0, 1, 2 and so
     * on.
     */
    private final Map<Integer, String> mPowerConsumptionMap = new HashMap<>();
    /**
     * Flat pair lists: an even key holds a description and the next odd key holds the time of the
     * same hit.
     */
    private final Map<Integer, String> mChargeUiMap = new HashMap<>();
    private final Map<Integer, String> mChargeReasonMap = new HashMap<>();
    /**
     * Hit counts per error code, turned into error entries after the loop.
     */
    private final Map<String, Integer> mReasonErrMap = new HashMap<>();
    private final Map<String, Integer> mPowerUiErrMap = new HashMap<>();

    public ChargeRecordStampDetect() {
        initDiagnosisLogic();
    }

    @Override
    public void detect(List<StampEvent> chargeRecords, DiagnosisData result) {
        ChargeRecordChart chargeRecordChart = ChargeRecordChart.newInstance();
        // reasonIndex and timeAndLevelIndex grow by 2 per hit, so each is twice its hit count;
        // recordIndex counts kept records. sysVersion ends as the OTA version of the last record
        // that produced a hit and is written into every chart entry.
        int reasonIndex = 0;
        int timeAndLevelIndex = 0;
        int recordIndex = 0;
        String sysVersion = "null";
        for (StampEvent stampEvent : chargeRecords) {
            String logMap = stampEvent.getLogMap();
            Gson gson = new Gson();

            Map<String, Object> map = gson.fromJson(
                    logMap, new TypeToken<HashMap<String, Object>>() {
                    }.getType());
            // A record that parses to null is skipped, and detection goes on with the next one.
            if (map == null) {
                continue;
            }
            // Each rule whose key occurs anywhere in the Reason text is a hit, so one record can
            // yield several hits, in HashMap iteration order.
            if (map.containsKey(LOG_MAP_KEY_RESULT) && LOG_MAP_VALUE_RESULT
                    .equals(map.get(LOG_MAP_KEY_RESULT))) {
                if (map.containsKey(LOG_MAP_KEY_REASON)) {
                    for (Map.Entry<String, String> entry : mReasonCheck.entrySet()) {
                        String reason = (String) map.get(LOG_MAP_KEY_REASON);
                        if (reason.contains(entry.getKey())) {
                            // Increments the count for the rule's error code, starting at 1 for a
                            // code not yet seen.
                            if (mReasonErrMap.isEmpty()) {
                                mReasonErrMap.put(entry.getValue(), 1);
                            } else if (mReasonErrMap.containsKey(entry.getValue())) {
                                int errCount = mReasonErrMap.get(entry.getValue()) + 1;
                                mReasonErrMap.replace(entry.getValue(), errCount);
                            } else {
                                mReasonErrMap.put(entry.getValue(), 1);
                            }
                            // The description goes at the even index and the time at the following
                            // odd index.
                            mChargeReasonMap.put(reasonIndex, mReasonDes.get(entry.getValue()));
                            String tempTime;
                            if (map.containsKey(LOG_MAP_KEY_END_TIME_AND_LEVEL)) {
                                String tempValue = (String) map.get(LOG_MAP_KEY_END_TIME_AND_LEVEL);
                                // The first 19 characters are taken as the time. A value shorter
                                // than 19 characters is taken whole.
                                tempTime = tempValue.substring(0, Math.min(19, tempValue.length()));
                                mChargeReasonMap.put(reasonIndex + 1, tempTime);
                            } else {
                                mChargeReasonMap.put(reasonIndex + 1, "null");
                            }
                            reasonIndex += 2;
                            sysVersion = stampEvent.getOtaVersion();
                        }
                    }
                }
            }
            // UI statistics are checked on every parsed record, whatever its Result, and the value
            // must equal a rule key exactly.
            if (map.containsKey(LOG_MAP_KEY_POWER_UI_STATISTICS)) {
                if (mPowerUIStatisticsCheck.containsKey(
                        map.get(LOG_MAP_KEY_POWER_UI_STATISTICS))) {
                    if (mPowerUiErrMap.isEmpty()) {
                        mPowerUiErrMap.put(mPowerUIStatisticsCheck.get(
                                map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)), 1);
                    } else if (mPowerUiErrMap.containsKey(mPowerUIStatisticsCheck.get(
                            map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)))) {
                        int errCount = mPowerUiErrMap.get(mPowerUIStatisticsCheck.get(
                                map.get(LOG_MAP_KEY_POWER_UI_STATISTICS))) + 1;
                        mPowerUiErrMap.replace(mPowerUIStatisticsCheck.get(
                                map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)), errCount);
                    } else {
                        mPowerUiErrMap.put(mPowerUIStatisticsCheck.get(
                                map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)), 1);
                    }

                    // The statistics value is also used as a key into the same record. The pair is
                    // stored only if the record has a field with that name and a description
                    // exists, so a hit can be counted without a chart entry. Example:
                    // PowerUIStatistics "X" with a field "X" holding a time string gives the pair
                    // (description of X's code, that string).
                    if (map.containsKey(
                            map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)) &&
                            mPowerUIStatisticsDes.containsKey(
                                    mPowerUIStatisticsCheck.get(
                                            map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)))) {
                        mChargeUiMap.put(timeAndLevelIndex, mPowerUIStatisticsDes.get(
                                mPowerUIStatisticsCheck.get(
                                        map.get(LOG_MAP_KEY_POWER_UI_STATISTICS))));
                        mChargeUiMap.put(timeAndLevelIndex + 1,
                                (String) map.get(map.get(LOG_MAP_KEY_POWER_UI_STATISTICS)));
                        timeAndLevelIndex += 2;
                        sysVersion = stampEvent.getOtaVersion();
                    }
                }
            }
            // Records holding both Result and Reason are kept for the record chart whatever their
            // Result value.
            if (map.containsKey(LOG_MAP_KEY_RESULT) && map.containsKey(LOG_MAP_KEY_REASON)) {
                mPowerConsumptionMap.put(recordIndex, stampEvent.getLogMap());
                recordIndex++;
            }
        }
        // Each counted error code is added with its hit count through ChargeDetectManager, and the
        // result is set to ABNORMAL.
        if (!mReasonErrMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : mReasonErrMap.entrySet()) {
                setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
                ChargeDetectManager manager = new ChargeDetectManager();
                manager.addErrorData(result.getErrors(), entry.getKey(), entry.getValue());
            }
        }
        if (!mPowerUiErrMap.isEmpty()) {
            for (Map.Entry<String, Integer> entry : mPowerUiErrMap.entrySet()) {
                setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
                ChargeDetectManager manager = new ChargeDetectManager();
                manager.addErrorData(result.getErrors(), entry.getKey(), entry.getValue());
            }
        }
        // Builds a JSON-like array by string concatenation, with one object holding expName, time
        // and systemVersion per stored pair; values are inserted without escaping. Example: two
        // reason hits give [{...},{...}].
        String chargeReasonData = "null";
        if (reasonIndex != 0) {
            chargeReasonData = "[";
            for (int i = 0; i < reasonIndex; i += 2) {
                chargeReasonData += "{";
                String tempStr = mChargeReasonMap.get(i);
                chargeReasonData += "\"" + LOG_MAP_KEY_FLAG_EXP_NAME + "\":\"" + tempStr + "\",";
                tempStr = mChargeReasonMap.get(i + 1);
                chargeReasonData += "\"" + LOG_MAP_KEY_FLAG_TIME + "\":\"" + tempStr + "\",";
                chargeReasonData += "\"" + LOG_MAP_KEY_FLAG_SYS_VER + "\":\""
                        + sysVersion + "\"}";
                if (i != reasonIndex - 2) {
                    chargeReasonData += ",";
                } else {
                    chargeReasonData += "]";
                }
            }
            // When UI hits also exist, the chart is set once below with both parts together.
            if (timeAndLevelIndex == 0) {
                chargeRecordChart.setChargeRecordChart(chargeReasonData);
            }
            mChargeReasonMap.clear();
        }
        if (timeAndLevelIndex != 0) {
            if (reasonIndex == 0) {
                chargeReasonData = "[";
            } else {
                // Drops the closing ] of the reason array and adds a comma, so the UI entries
                // continue the same array.
                chargeReasonData = chargeReasonData.substring(0, chargeReasonData.length() - 1) + ",";
            }
            for (int i = 0; i < timeAndLevelIndex; i += 2) {
                chargeReasonData += "{";
                String tempStr = mChargeUiMap.get(i);
                chargeReasonData += ("\"" + LOG_MAP_KEY_FLAG_EXP_NAME + "\":\"" + tempStr + "\",");
                tempStr = mChargeUiMap.get(i + 1);
                chargeReasonData += ("\"" + LOG_MAP_KEY_FLAG_TIME + "\":\"" + tempStr + "\",");
                chargeReasonData += ("\"" + LOG_MAP_KEY_FLAG_SYS_VER + "\":\""
                        + sysVersion + "\"}");
                if (i != timeAndLevelIndex - 2) {
                    chargeReasonData += ",";
                } else {
                    chargeReasonData += "]";
                }
            }
            chargeRecordChart.setChargeRecordChart(chargeReasonData);
            mChargeUiMap.clear();
        }
        if (recordIndex != 0) {
            String chargeRecord = "[";
            for (int i = 0; i < recordIndex; i++) {
                String logMap = mPowerConsumptionMap.get(i);
                Gson gson = new Gson();
                // Each kept record is parsed again from its raw JSON, so the combined fields can
                // be split in a fresh map.
                Map<String, Object> map = gson.fromJson(
                        logMap, new TypeToken<HashMap<String, Object>>() {
                        }.getType());
                if (map == null) {
                    continue;
                }
                if (map.containsKey(LOG_MAP_KEY_BEGIN_TIME_AND_LEVEL)) {
                    String tempValue = (String) map.get(LOG_MAP_KEY_BEGIN_TIME_AND_LEVEL);
                    // Example: a 25-character value gives the time from characters 0 to 18 and the
                    // level from characters 20 to 24, and character 19 is dropped. Values of 20
                    // characters or fewer stay combined.
                    if (tempValue.length() > LOG_MAP_TIME_AND_LEVEL_VALUE_LENGTH_MIN) {
                        String tempTime = tempValue.substring(0, 19);
                        String tempLevel = tempValue.substring(
                                20, tempValue.length());
                        map.put(LOG_MAP_KEY_BEGIN_LEVEL, tempLevel);
                        map.put(LOG_MAP_KEY_BEGIN_TIME, tempTime);
                        map.remove(LOG_MAP_KEY_BEGIN_TIME_AND_LEVEL);
                    }
                }
                if (map.containsKey(LOG_MAP_KEY_END_TIME_AND_LEVEL)) {
                    String tempValue = (String) map.get(LOG_MAP_KEY_END_TIME_AND_LEVEL);
                    if (tempValue.length() > LOG_MAP_TIME_AND_LEVEL_VALUE_LENGTH_MIN) {
                        String tempTime = tempValue.substring(0, 19);
                        String tempLevel = tempValue.substring(
                                20, tempValue.length());
                        map.put(LOG_MAP_KEY_END_LEVEL, tempLevel);
                        map.put(LOG_MAP_KEY_END_TIME, tempTime);
                        map.remove(LOG_MAP_KEY_END_TIME_AND_LEVEL);
                    }
                }
                chargeRecord += "{";
                int entryIndex = 0;
                // Every value is written quoted through its toString, in HashMap order, so a JSON
                // number parsed as Double appears as text such as "1.0".
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    entryIndex++;
                    chargeRecord += "\"" + entry.getKey() + "\":\"" + entry.getValue() + "\"";
                    if (entryIndex != map.size()) {
                        chargeRecord += ",";
                    }
                }
                chargeRecord += "}";
                if (i != recordIndex - 1) {
                    chargeRecord += ",";
                } else {
                    chargeRecord += "]";
                }
            }
            addChartData(result.getCharts(), CHARGE_RECOED_CHART_ID, chargeRecord);
            mPowerConsumptionMap.clear();
        }
        // NORMAL is set only when nothing above has marked the result.
        if (TextUtils.isEmpty(result.getDiagnosisResult())) {
            setDiagnosisResult(result, DiagnosisResult.NORMAL);
        }
    }

    /**
     * Reads the XML asset. Each diagnosis-logic element names a log field in its field attribute,
     * and each item below it maps its value attribute to its text. The field decides which of the
     * four maps receives the pair, and elements naming any other field are ignored.
     */
    private void initDiagnosisLogic() {
        InputStream is = null;
        try {
            is = PostmanApplication.getAppContext().getResources().getAssets().open(
                    CHARGE_RECORD_DIAGNOSIS_LOGIC);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element elementConfig = doc.getDocumentElement();
            NodeList rules = elementConfig.getElementsByTagName(LOGIC_CONF_TAG_DIAGNOSIS_LOGIC);
            for (int i = 0; i < rules.getLength(); i++) {
                Element elementLogicRule = (Element) rules.item(i);
                NodeList lineList = elementLogicRule.getElementsByTagName(LOGIC_CONF_TAG_ITEM);
                for (int j = 0; j < lineList.getLength(); j++) {
                    Element elementLine = (Element) lineList.item(j);
                    if (LOG_MAP_KEY_REASON.equals(elementLogicRule
                            .getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mReasonCheck.put(elementLine.getAttribute(LOGIC_CONF_TAG_VALUE),
                                elementLine.getTextContent());
                    } else if (LOG_MAP_KEY_POWER_UI_STATISTICS.equals(elementLogicRule
                            .getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mPowerUIStatisticsCheck.put(elementLine.getAttribute(LOGIC_CONF_TAG_VALUE),
                                elementLine.getTextContent());
                    } else if (LOG_MAP_KEY_REASON_DES.equals(elementLogicRule
                            .getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mReasonDes.put(elementLine.getAttribute(LOGIC_CONF_TAG_VALUE),
                                elementLine.getTextContent());
                    } else if (LOG_MAP_KEY_POWER_UI_STATISTICS_DES.equals(elementLogicRule
                            .getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mPowerUIStatisticsDes.put(elementLine.getAttribute(
                                LOGIC_CONF_TAG_VALUE), elementLine.getTextContent());
                    }
                }
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Parsing completes before any rule is stored, so a failure leaves the maps empty and
            // detect then finds no hits.
            Log.e(TAG, "init config file error: " + e);
        } finally {
            // The stream is closed whether or not reading and parsing succeeded.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Close conf file error: " + e);
            }
        }
    }
}
