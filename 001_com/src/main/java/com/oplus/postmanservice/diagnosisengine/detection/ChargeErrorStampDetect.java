/*
 * Diagnoses charging errors from stamp events. The constructor loads four lookup tables from an
 * XML asset. detect parses each event's JSON log map and counts matching errors by name. It also
 * records description/time pairs for a chart and writes the counts and a JSON chart string into
 * the DiagnosisData. The chart rows are appended to the charge record chart held in the
 * ChargeRecordChart singleton. The count maps are instance fields that detect never clears, so
 * repeated calls on one instance keep adding to earlier counts.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Charging error data check.
 */
public class ChargeErrorStampDetect extends StampDetectBase {
    protected static final String TAG = "ChargeErrorStampDetect";

    /**
     * Read from the application's assets once per instance by initDiagnosisLogic.
     */
    private static final String CHARGE_ERROR_DIAGNOSIS_LOGIC = "charge_error_diagnosis_logic.xml";
    /**
     * The "field" attribute of each diagnosis-logic element picks the table that its item children
     * fill. Each item's "value" attribute becomes the key and its text becomes the value.
     */
    private static final String LOGIC_CONF_TAG_DIAGNOSIS_LOGIC = "diagnosis-logic";
    private static final String LOGIC_CONF_TAG_FIELD = "field";
    private static final String LOGIC_CONF_TAG_VALUE = "value";
    private static final String LOGIC_CONF_TAG_ITEM = "item";
    private static final String LOGIC_CONF_TAG_FLAG_REASON_DES = "flag_reason_describe";
    private static final String LOGIC_CONF_TAG_FLAG_DES = "flag_describe";

    private static final String LOG_MAP_KEY_FLAG_REASON = "flag_reason";
    private static final String LOG_MAP_KEY_FLAG = "flag";
    /**
     * In the older event format, the time is embedded in "other". In the newer format, it is in
     * "time".
     */
    private static final String LOG_MAP_KEY_FLAG_TIME_V1 = "other";
    private static final String LOG_MAP_KEY_FLAG_TIME_V2 = "time";
    private static final String LOG_MAP_KEY_FLAG_SYS_VER = "systemVersion";
    private static final String LOG_MAP_KEY_FLAG_EXP_NAME = "expName";
    /**
     * Older format: the value must be longer than 23 characters, and the time runs from index 5 up
     * to the first ']'. Newer format: the value must be longer than 19 characters, and the time
     * runs from index 1 up to the first ']'. For example, a newer value made of '[', 19 characters
     * and ']' is 21 long, so substring(1, 20) returns the 19 characters.
     */
    private static final int LOG_MAP_TIME_AND_OTHER_LENGTH_MIN_V1 = 23;
    private static final int LOG_MAP_TIME_AND_OTHER_LENGTH_MIN_V2 = 19;
    private static final int LOG_MAP_TIME_START_INDEX_V1 = 5;
    private static final int LOG_MAP_TIME_START_INDEX_V2 = 1;
    private static final String LOG_MAP_VALUE_FLAG_TIME = "time";
    private static final String LOG_MAP_VALUE_FLAG = "1";

    // charge error chart id
    private static final String CHARGE_ERROR_CHART_ID = "03010101";

    private ChargeRecordStampDetect mChargeRecord = new ChargeRecordStampDetect();

    /**
     * mFlagReason maps a flag_reason code to an error name. mFlag maps a decimal bit mask to an
     * error name. mFlagReasonDes and mFlagDes map an error name to its description.
     */
    private final Map<String, String> mFlagReason = new HashMap<>();
    private final Map<String, String> mFlag = new HashMap<>();
    private final Map<String, String> mFlagReasonDes = new HashMap<>();
    private final Map<String, String> mFlagDes = new HashMap<>();

    // flag reason chart: even index holds the description, odd index holds the time
    private final Map<Integer, String> mFlagReasonChart = new HashMap<>();

    // flag chart: even index holds the description, odd index holds the time
    private final Map<Integer, String> mFlagChart = new HashMap<>();

    // <reason,errCount>
    private final Map<String, Integer> mFlagErrMap = new HashMap<>();
    /**
     * Count of matching events per error name on the flag_reason path. mFlagErrMap holds the same
     * for the bit-flag path.
     */
    private final Map<String, Integer> mFlagReaseonErrMap = new HashMap<>();

    /**
     * new charge error object
     */
    public ChargeErrorStampDetect() {
        // If the asset cannot be opened or parsed, all tables stay empty and detect matches
        // nothing.
        initDiagnosisLogic();
    }

    /**
     * Counts errors and builds the chart from logList. It sets ABNORMAL when any error is counted,
     * and NORMAL only when no result has been set yet.
     */
    @Override
    public void detect(List<StampEvent> logList, DiagnosisData result) {
        // Ends as the OTA version of the last event that parsed, whether or not it matched. It
        // stays "null" when no event parses.
        String sysVersion = "null";
        // Both indices advance by 2 per chart entry, so the number of chart rows is index / 2.
        int mFlagChartIndex = 0;
        int mFlagReasonIndex = 0;

        Map<String, Object> logMap;

        // Holds "null" unless the singleton's chart was set beforehand.
        String chargeChart = ChargeRecordChart.newInstance().getChargeRecord();
        for (StampEvent log : logList) {
            // The casts below need these JSON values to be strings, because Gson turns JSON
            // numbers in a Map<String, Object> into Double.
            logMap = new Gson().
                    fromJson(log.getLogMap(), new TypeToken<HashMap<String, Object>>() {}.getType());
            // A null parse skips only this event.
            if (null == logMap) {
                continue;
            }

            // An absent or empty flag_reason selects the bit-flag path, which then needs a "flag"
            // value.
            if (TextUtils.isEmpty((String) logMap.get(LOG_MAP_KEY_FLAG_REASON))) {
                for (Map.Entry<String, String> entryFlag : mFlag.entrySet()) {
                    // The flag is read as hex after "0x" is removed, while the mask key is read as
                    // decimal. For example, "0x12" gives 18. Mask "2" matches because 18 & 2 == 2,
                    // and mask "4" does not because 18 & 4 == 0.
                    int parseFlagValue = Integer.parseInt(((String) logMap.get(LOG_MAP_KEY_FLAG)).replace("0x", ""), 16);
                    int i = Integer.parseInt(entryFlag.getKey());
                    // A match needs every bit of the mask to be set, and one event can match
                    // several masks. Each match adds a count and a chart pair.
                    if ((parseFlagValue & i) == i) {
                        // The empty-map branch does the same as the absent-key branch: it starts
                        // the count at 1.
                        if (mFlagErrMap.isEmpty()) {
                            mFlagErrMap.put(entryFlag.getValue(), 1);
                        } else {
                            if (mFlagErrMap.containsKey(entryFlag.getValue())) {
                                int value = mFlagErrMap.get(entryFlag.getValue());
                                mFlagErrMap.replace(entryFlag.getValue(), value + 1);
                            } else {
                                mFlagErrMap.put(entryFlag.getValue(), 1);
                            }
                        }
                        // The time stored here is the raw "other" value, without the substring
                        // extraction used on the flag_reason path.
                        mFlagChart.put(mFlagChartIndex, mFlagDes.get(entryFlag.getValue()));
                        mFlagChart.put(mFlagChartIndex + 1, (String) logMap.get(LOG_MAP_KEY_FLAG_TIME_V1));
                        mFlagChartIndex += 2;
                    }
                }
            } else {
                // A flag_reason code missing from the table is ignored: it adds no count and no
                // chart entry.
                if (this.mFlagReason.containsKey(logMap.get(LOG_MAP_KEY_FLAG_REASON))) {
                    if (mFlagReaseonErrMap.isEmpty()) {
                        mFlagReaseonErrMap.put(this.mFlagReason.get(logMap.get(LOG_MAP_KEY_FLAG_REASON)), 1);
                    } else {
                        if (mFlagReaseonErrMap.containsKey(this.mFlagReason.get(logMap.get(LOG_MAP_KEY_FLAG_REASON)))) {
                            int value = mFlagReaseonErrMap.get(this.mFlagReason.get(logMap.get(LOG_MAP_KEY_FLAG_REASON)));
                            mFlagReaseonErrMap.replace(this.mFlagReason.get(logMap.get(LOG_MAP_KEY_FLAG_REASON)), value + 1);
                        } else {
                            mFlagReaseonErrMap.put(this.mFlagReason.get(logMap.get(LOG_MAP_KEY_FLAG_REASON)), 1);
                        }
                    }
                    // If a name has no description, the chart row later prints the text "null".
                    mFlagReasonChart.put(mFlagReasonIndex, mFlagReasonDes.get(this.mFlagReason.get(logMap.get(LOG_MAP_KEY_FLAG_REASON))));
                    // An empty "time" means the older format, so the time is taken from "other".
                    if (TextUtils.isEmpty((String) logMap.get(LOG_MAP_KEY_FLAG_TIME_V2))) {
                        String timeOrOther = (String) logMap.get(LOG_MAP_KEY_FLAG_TIME_V1);
                        if (timeOrOther.length() > LOG_MAP_TIME_AND_OTHER_LENGTH_MIN_V1) {
                            // This needs a ']' after index 5 in the value.
                            String time = timeOrOther.substring(LOG_MAP_TIME_START_INDEX_V1, timeOrOther.indexOf("]"));
                            mFlagReasonChart.put(mFlagReasonIndex + 1, time);
                        } else {
                            // A value that is too short still fills the slot, so every even index
                            // has a time beside it.
                            mFlagReasonChart.put(mFlagReasonIndex + 1, "null");
                        }
                    } else {
                        String timeOrOther = (String) logMap.get(LOG_MAP_KEY_FLAG_TIME_V2);
                        if (timeOrOther.length() > LOG_MAP_TIME_AND_OTHER_LENGTH_MIN_V2) {
                            String time = timeOrOther.substring(LOG_MAP_TIME_START_INDEX_V2, timeOrOther.indexOf("]"));
                            mFlagReasonChart.put(mFlagReasonIndex + 1, time);
                        } else {
                            mFlagReasonChart.put(mFlagReasonIndex + 1, "null");
                        }
                    }
                    mFlagReasonIndex += 2;
                }
            }
            // Runs for each parsed event, including one that matched nothing.
            sysVersion = log.getOtaVersion();
        }

        if (!mFlagErrMap.isEmpty()) {
            for (Map.Entry<String, Integer> p : mFlagErrMap.entrySet()) {
                // Each error name adds its own error entry with its count through a new
                // ChargeDetectManager.
                setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
                new ChargeDetectManager().addErrorData(result.getErrors(),
                        p.getKey(), p.getValue());
            }
        }

        if (!mFlagReaseonErrMap.isEmpty()) {
            for (Map.Entry<String, Integer> p : mFlagReaseonErrMap.entrySet()) {
                setDiagnosisResult(result, DiagnosisResult.ABNORMAL);
                new ChargeDetectManager().addErrorData(result.getErrors(),
                        p.getKey(), p.getValue());
            }
        }

        // constuct json array
        String jsonFormat = "[";

        // Flag rows go into the chart only when there are no flag_reason rows. When both kinds
        // exist, only the flag_reason rows appear, although both kinds are still counted.
        if (mFlagChartIndex != 0 && mFlagReasonIndex == 0) {
            // This compares references, so it is false only when chargeChart is the same interned
            // "null" literal as the default.
            if (chargeChart != "null") {
                // Strips the record chart's outer brackets so its elements and the new rows form
                // one array. For example, "[{a},{b}]" becomes "{a},{b}", and jsonFormat becomes
                // "[{a},{b},".
                chargeChart = chargeChart.substring(1, chargeChart.length() - 1);
                jsonFormat = "[" + chargeChart + ",";
            }
            for (int i = 0; i < mFlagChartIndex; i += 2) {
                jsonFormat += "{";
                jsonFormat += "\"" + LOG_MAP_KEY_FLAG_EXP_NAME + "\":\"" + mFlagChart.get(i) + "\",";
                jsonFormat += "\"" + LOG_MAP_KEY_FLAG_TIME_V2 + "\":\"" + mFlagChart.get(i + 1) + "\",";
                jsonFormat += "\"" + LOG_MAP_KEY_FLAG_SYS_VER + "\":\"" + sysVersion + "\"}";
                // With an index of 4, the row at i=0 is followed by "," and the row at i=2 closes
                // the array with "]".
                if (i != (mFlagChartIndex - 2)) {
                    jsonFormat += ",";
                } else {
                    jsonFormat += "]";
                }
            }
            // Stored under the fixed charge error chart id.
            addChartData(result.getCharts(), CHARGE_ERROR_CHART_ID, jsonFormat);
            mFlagReasonChart.clear();
        }

        // jsonFormat is still "[" here because the flag branch did not run.
        if (mFlagReasonIndex != 0) {
            if (chargeChart != "null") {
                chargeChart = chargeChart.substring(1, chargeChart.length() - 1);
                jsonFormat = jsonFormat + chargeChart + ",";
            }
            for (int i = 0; i < mFlagReasonIndex; i += 2) {
                jsonFormat += "{";
                jsonFormat += "\"" + LOG_MAP_KEY_FLAG_EXP_NAME + "\":\"" + mFlagReasonChart.get(i) + "\",";
                jsonFormat += "\"" + LOG_MAP_KEY_FLAG_TIME_V2 + "\":\"" + mFlagReasonChart.get(i + 1) + "\",";
                jsonFormat += "\"" + LOG_MAP_KEY_FLAG_SYS_VER + "\":\"" + sysVersion + "\"}";
                if (i != (mFlagReasonIndex - 2)) {
                    jsonFormat += ",";
                } else {
                    jsonFormat += "]";
                }
            }
            addChartData(result.getCharts(), CHARGE_ERROR_CHART_ID, jsonFormat);
            mFlagReasonChart.clear();
        }

        // With no matches, the record chart is passed on unchanged, which may be the text "null".
        if(mFlagChartIndex == 0 && mFlagReasonIndex == 0) {
            addChartData(result.getCharts(), CHARGE_ERROR_CHART_ID, chargeChart);
        }

        // Other detectors sharing this DiagnosisData may have set the result already, and that
        // result is kept.
        if (TextUtils.isEmpty(result.getDiagnosisResult())) {
            setDiagnosisResult(result, DiagnosisResult.NORMAL);
        }

        Log.i(TAG, "diagnosis result " + result.getDiagnosisResult());
    }

    /**
     * Fills the four tables from the asset. A diagnosis-logic element whose field attribute
     * matches none of the four names is ignored. A repeated item value overwrites the earlier
     * entry. Parsing finishes before any table is filled, so a parse error leaves every table
     * empty.
     */
    private void initDiagnosisLogic() {
        InputStream inputStream = null;
        try {
            inputStream = PostmanApplication.getAppContext().getResources().
                    getAssets().open(CHARGE_ERROR_DIAGNOSIS_LOGIC);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document document = db.parse(inputStream);
            Element root = document.getDocumentElement();
            NodeList typeLogicNodeList = root.getElementsByTagName(LOGIC_CONF_TAG_DIAGNOSIS_LOGIC);
            for (int i = 0; i < typeLogicNodeList.getLength(); i++) {
                Element typeLogicElement = (Element) typeLogicNodeList.item(i);
                // Matches item elements at any depth under this element, not only direct children.
                NodeList itemNodeList = typeLogicElement.getElementsByTagName(LOGIC_CONF_TAG_ITEM);
                for (int j = 0; j < itemNodeList.getLength(); j++) {
                    Element item = (Element) itemNodeList.item(j);
                    if (LOG_MAP_KEY_FLAG_REASON.equals(typeLogicElement.getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mFlagReason.put(item.getAttribute(LOGIC_CONF_TAG_VALUE), item.getTextContent());
                    } else if (LOG_MAP_KEY_FLAG.equals(typeLogicElement.getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mFlag.put(item.getAttribute(LOGIC_CONF_TAG_VALUE), item.getTextContent());
                    } else if (LOGIC_CONF_TAG_FLAG_REASON_DES.equals(typeLogicElement.getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mFlagReasonDes.put(item.getAttribute(LOGIC_CONF_TAG_VALUE), item.getTextContent());
                    } else if (LOGIC_CONF_TAG_FLAG_DES.equals(typeLogicElement.getAttribute(LOGIC_CONF_TAG_FIELD))) {
                        mFlagDes.put(item.getAttribute(LOGIC_CONF_TAG_VALUE), item.getTextContent());
                    }
                }
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            // The stream is closed in finally, so it is released even when parsing fails.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close conf file error: " + e);
                }
            }
        }
    }
}
