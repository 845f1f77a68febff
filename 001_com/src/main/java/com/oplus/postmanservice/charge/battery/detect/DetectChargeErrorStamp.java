/*
 * Turns charge stamp events into a JSON-like chart list of problem names, times and a system
 * version. Four lookup maps are read from the charge_error_diagnosis_logic.xml asset at
 * construction. For each event, detect either matches the hex flag against bit masks when
 * flag_reason is empty, or maps flag_reason to a description and extracts a time. Matches are
 * written in pairs into flagEntries or reasonEntries, appended after the items of the stored
 * ChargeRecordChart data, and passed to addChart under one chart id; with no match, the stored
 * chart text is passed on unchanged.
 */
package com.oplus.postmanservice.charge.battery.detect;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.oplus.postmanservice.common.stampdata.StampEvent;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 用户充电时出现的相关问题 类型检测
 *
 */
public class DetectChargeErrorStamp extends StampDetectBase {
    private static final String CONF_FILE = "charge_error_diagnosis_logic.xml";
    private static final String TAG = "ChargeErrorStampDetect";
    /**
     * Filled by loadConfig: flagReasonMap and flagMap map a value attribute to a key, and
     * flagReasonDescribeMap and flagDescribeMap map that key to display text.
     */
    public final Map flagReasonMap;
    public final Map flagMap;
    public final Map flagReasonDescribeMap;
    public final Map flagDescribeMap;
    /**
     * Per-call scratch maps keyed by slot index, cleared after their chart is built.
     */
    public final Map reasonEntries;
    public final Map flagEntries;

    public DetectChargeErrorStamp() {
        flagReasonMap = new HashMap<>();
        flagMap = new HashMap<>();
        flagReasonDescribeMap = new HashMap<>();
        flagDescribeMap = new HashMap<>();
        reasonEntries = new HashMap<>();
        flagEntries = new HashMap<>();
        loadConfig();
    }

    /**
     * Each diagnosis-logic element's field attribute chooses which map its item elements fill.
     * Each item is keyed by its value attribute, with its text as the value, and a later item with
     * the same value overwrites an earlier one. Other field values are ignored. A read or parse
     * error is logged and leaves the maps empty.
     */
    public final void loadConfig() {
        Resources resources = ContextUtils.getContext().getResources();
        InputStream stream = null;
        try {
            AssetManager assets = resources.getAssets();
            stream = assets.open(CONF_FILE);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = builder.parse(stream);
            Element configElement = document.getDocumentElement();
            NodeList diagnosisLogic = configElement.getElementsByTagName("diagnosis-logic");
            for (int i = 0; i < diagnosisLogic.getLength(); i++) {
                Element logicElement = (Element) diagnosisLogic.item(i);
                NodeList items = logicElement.getElementsByTagName("item");
                for (int j = 0; j < items.getLength(); j++) {
                    Element itemElement = (Element) items.item(j);
                    if ("flag_reason".equals(logicElement.getAttribute("field"))) {
                        flagReasonMap.put(itemElement.getAttribute("value"),
                                itemElement.getTextContent());
                    } else if ("flag".equals(logicElement.getAttribute("field"))) {
                        flagMap.put(itemElement.getAttribute("value"), itemElement.getTextContent());
                    } else if ("flag_reason_describe".equals(logicElement.getAttribute("field"))) {
                        flagReasonDescribeMap.put(itemElement.getAttribute("value"),
                                itemElement.getTextContent());
                    } else if ("flag_describe".equals(logicElement.getAttribute("field"))) {
                        flagDescribeMap.put(itemElement.getAttribute("value"),
                                itemElement.getTextContent());
                    }
                }
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Close conf file error: " + e);
            }
        }
    }

    /**
     * Returns the value only when it is a String, so numbers or other types in the log map read as
     * null.
     */
    public final String asString(Object object) {
        if (object == null) {
            return null;
        }
        return (object instanceof String) ? (String) object : null;
    }

    /**
     * Both entry maps hold pairs: an even index has the description and the next index has the
     * time text. flagSlotCount and reasonSlotCount count map slots, two per match.
     */
    @Override
    public void detect(List<StampEvent> stampEvents, DiagnosisData diagnosisData) {
        int flagSlotCount = 0;
        int reasonSlotCount = 0;
        ChargeRecordChart chargeRecordChart = ChargeRecordChart.getInstance();
        String chartData = chargeRecordChart.getChartData();
        String systemVersion = "null";
        for (StampEvent stampEvent : stampEvents) {
            Map<String, Object> logMap = stampEvent.getLogMapObject();
            // A null log map ends detect at once, before any chart is added for this call.
            if (logMap == null) {
                return;
            }
            String flagReason = asString(logMap.get("flag_reason"));
            if (TextUtils.isEmpty(flagReason)) {
                // Example: flag "0x0C" parses as hex 12. A key "4", parsed as decimal, matches
                // because 12 & 4 equals 4, while key "3" does not. Each match stores the
                // description and then the other field as the time.
                for (Map.Entry entry : (Set<Map.Entry>) flagMap.entrySet()) {
                    int flag = Integer.parseInt(
                            ((String) logMap.get("flag")).replace("0x", ""), 16);
                    int mask = Integer.parseInt((String) entry.getKey());
                    if ((flag & mask) == mask) {
                        flagEntries.put(flagSlotCount, flagDescribeMap.get(entry.getValue()));
                        flagEntries.put(flagSlotCount + 1, (String) logMap.get("other"));
                        flagSlotCount += 2;
                    }
                }
            } else if (flagReasonMap.containsKey(flagReason)) {
                reasonEntries.put(reasonSlotCount, flagReasonDescribeMap.get(
                        flagReasonMap.get(flagReason)));
                // Without a time field, when other is longer than 23 characters, the time is taken
                // from other, from index 5 up to the first closing bracket; otherwise the text
                // "null" is stored.
                if (TextUtils.isEmpty(asString(logMap.get("time")))) {
                    // time为空时，从other中截取时间
                    String other = asString(logMap.get("other"));
                    if (other != null && other.length() > 23) {
                        reasonEntries.put(reasonSlotCount + 1, other.substring(5, other.indexOf("]")));
                    } else {
                        reasonEntries.put(reasonSlotCount + 1, "null");
                    }
                } else {
                    String time = asString(logMap.get("time"));
                    // 截取time中方括号内的时间
                    if (time != null && time.length() > 19) {
                        reasonEntries.put(reasonSlotCount + 1, time.substring(1, time.indexOf("]")));
                    } else {
                        reasonEntries.put(reasonSlotCount + 1, "null");
                    }
                }
                reasonSlotCount += 2;
            }
            // The version written into every chart item is the last event's OTA version.
            systemVersion = stampEvent.getOtaVersion();
        }
        String charts = "[";
        // Flag entries are shown only when no reason entry matched, so reason entries take
        // priority.
        if (flagSlotCount != 0 && reasonSlotCount == 0) {
            // Stored chart data loses its outer brackets so its items and the new ones share one
            // list; for example "[{a}]" plus one entry gives "[{a},{...}]".
            if (chartData != null && !chartData.equals("null")) {
                charts = "[" + chartData.substring(1, chartData.length() - 1) + ",";
            }
            for (int m = 0; m < flagSlotCount; m += 2) {
                charts += "{";
                charts = charts + "\"expName\":\"" + flagEntries.get(m) + "\",";
                charts = charts + "\"time\":\"" + flagEntries.get(m + 1) + "\",";
                charts = charts + "\"systemVersion\":\"" + systemVersion + "\"}";
                // A comma follows each item except the last, which closes the list; with two slots
                // per item, the last item starts at slotCount - 2.
                if (m != flagSlotCount - 2) {
                    charts += ",";
                } else {
                    charts += "]";
                }
            }
            addChart(diagnosisData.getCharts(), "03010101", charts);
            flagEntries.clear();
        }
        if (reasonSlotCount != 0) {
            if (!chartData.equals("null")) {
                charts += chartData.substring(1, chartData.length() - 1) + ",";
            }
            for (int m = 0; m < reasonSlotCount; m += 2) {
                charts += "{";
                charts = charts + "\"expName\":\"" + reasonEntries.get(m) + "\",";
                charts = charts + "\"time\":\"" + reasonEntries.get(m + 1) + "\",";
                charts = charts + "\"systemVersion\":\"" + systemVersion + "\"}";
                if (m != reasonSlotCount - 2) {
                    charts += ",";
                } else {
                    charts += "]";
                }
            }
            addChart(diagnosisData.getCharts(), "03010101", charts);
            reasonEntries.clear();
        }
        // With no matches, the stored chart text, possibly the "null" text, is passed on as it is.
        if (flagSlotCount == 0 && reasonSlotCount == 0) {
            addChart(diagnosisData.getCharts(), "03010101",
                    chartData);
        }
        Log.i(TAG, "diagnosis result " + diagnosisData.getDiagnosisResult());
    }
}
