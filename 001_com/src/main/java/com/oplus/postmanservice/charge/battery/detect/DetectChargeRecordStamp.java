/*
 * Turns charge-record stamp events into chart JSON for a diagnosis. The constructor reads an XML
 * asset into four lookup maps. detect then walks the events and gathers two kinds of chart
 * entries, failure reasons and PowerUIStatistics values, as index-keyed pairs. It sets the
 * combined array on the ChargeRecordChart singleton. It also rebuilds every record that has both
 * Result and Reason into a JSON array added as chart "03010102". The instance maps are filled and
 * emptied inside one detect call, so detect leans on the maps loaded at construction.
 */
package com.oplus.postmanservice.charge.battery.detect;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DetectChargeRecordStamp extends StampDetectBase {
    /**
     * Maps a substring to look for in an event's Reason to a key into chargeTipsReasonMap.
     */
    public final Map reasonToKeyMap = new HashMap();
    /**
     * Maps a key from reasonToKeyMap to the text shown as an entry's expName.
     */
    public final Map chargeTipsReasonMap = new HashMap();
    /**
     * Maps an event's PowerUIStatistics value to a key into powerUIStatisticsDescribe.
     */
    public final Map powerUIStatisticsMap = new HashMap();
    public final Map powerUIStatisticsDescribe = new HashMap();
    /**
     * Keeps the raw log-map strings of qualifying events under indexes 0, 1, 2 and so on, for
     * later Gson parsing.
     */
    public final Map logMaps = new HashMap();
    /**
     * Holds flat pairs: an even index holds the description and the next odd index holds the
     * value.
     */
    public final Map<Integer, String> powerUIChartItems = new HashMap();
    /**
     * Holds flat pairs: an even index holds the tip text and the next odd index holds the time.
     */
    public final Map<Integer, String> reasonChartItems = new HashMap();

    public DetectChargeRecordStamp() {
        loadConfig();
    }

    /**
     * The field attribute of each diagnosis-logic element picks the target map. Each item below it
     * adds the entry value attribute to text content, and a repeated value overwrites the earlier
     * one. Unknown fields are ignored. A read or parse error is only logged, which can leave the
     * maps empty or partly filled. Any other throwable is rethrown after the stream is closed.
     */
    private void loadConfig() {
        InputStream inputStream = null;
        try {
            inputStream = ContextUtils.getContext().getResources().getAssets().open("charge_record_diagnosis_logic.xml");
            Element rootElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream).getDocumentElement();
            NodeList subNodeList = rootElement.getElementsByTagName("diagnosis-logic");
            for (int i = 0; i < subNodeList.getLength(); i++) {
                Element element = (Element) subNodeList.item(i);
                NodeList itemNodeList = element.getElementsByTagName("item");
                for (int j = 0; j < itemNodeList.getLength(); j++) {
                    Element item = (Element) itemNodeList.item(j);
                    // getElementsByTagName matches item descendants at any depth, not only direct
                    // children.
                    if ("Reason".equals(element.getAttribute("field"))) {
                        this.reasonToKeyMap.put(item.getAttribute("value"), item.getTextContent());
                    } else if ("PowerUIStatistics".equals(element.getAttribute("field"))) {
                        this.powerUIStatisticsMap.put(item.getAttribute("value"), item.getTextContent());
                    } else if ("ChargeTips_reason".equals(element.getAttribute("field"))) {
                        this.chargeTipsReasonMap.put(item.getAttribute("value"), item.getTextContent());
                    } else if ("PowerUIStatistics_describe".equals(element.getAttribute("field"))) {
                        this.powerUIStatisticsDescribe.put(item.getAttribute("value"), item.getTextContent());
                    }
                }
            }
            // The stream is closed here on the success path, because each catch branch closes it
            // by itself.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("ChargeRecordStampDetect", "Close conf file error: " + e);
                }
            }
        } catch (IOException | SAXException | ParserConfigurationException e) {
            Log.e("ChargeRecordStampDetect","init config file error: " + e);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    Log.e("ChargeRecordStampDetect", "Close conf file error: " + closeException);
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("ChargeRecordStampDetect", "Close conf file error: " + e);
                }
            }
            // Passes unexpected failures to the caller once the stream is closed.
            throw th;
        }
    }

    public void detect(List<StampEvent> stampList, DiagnosisData diagnosisData) {
        Gson gson = new Gson();
        ChargeRecordChart instance = ChargeRecordChart.getInstance();
        // Stays the text "null" unless an event adds an entry. Otherwise it takes the OTA version
        // of the last event that added one, and every entry shares it.
        String systemVersion = "null";
        int reasonChartItemCount = 0;
        int powerUIChartItemCount = 0;
        int logMapCount = 0;
        for (StampEvent event : stampList) {
            Map map = event.getLogMapObject();
            // An event without a log map is skipped, and the pass goes on with the next one.
            if (map == null) {
                continue;
            }
            // Only a Result of exactly the string "0" counts as a failure worth a reason entry.
            if (map.containsKey("Result") && "0".equals(map.get("Result")) && map.containsKey("Reason")) {
                String reason = (String) map.get("Reason");
                if (reason == null) {
                    continue;
                }
                // One Reason can match several configured substrings and add one pair for each.
                // Their order follows HashMap iteration.
                for (Map.Entry entry : (Set<Map.Entry>) this.reasonToKeyMap.entrySet()) {
                    if (reason.contains((CharSequence) entry.getKey())) {
                        // A key missing from chargeTipsReasonMap stores null, and null later
                        // prints as null in the JSON.
                        this.reasonChartItems.put(reasonChartItemCount, (String) this.chargeTipsReasonMap.get(entry.getValue()));
                        if (map.containsKey("EndTimeAndPowerLevel")) {
                            // The first 19 characters are the time. A shorter value is taken whole.
                            String endTimeAndLevel = (String) map.get("EndTimeAndPowerLevel");
                            this.reasonChartItems.put(reasonChartItemCount + 1, endTimeAndLevel.substring(0, Math.min(19, endTimeAndLevel.length())));
                        } else {
                            this.reasonChartItems.put(reasonChartItemCount + 1, "null");
                        }
                        reasonChartItemCount += 2;
                        systemVersion = event.getOtaVersion();
                    }
                }
            }
            // The PowerUIStatistics value is used twice: as a key into powerUIStatisticsMap and as
            // the name of another field in the same log map. For example, with PowerUIStatistics =
            // "X", a config of X to K and K to some text, and a field X = "5", the pair is (text,
            // "5"). All four checks must hold.
            if (map.containsKey("PowerUIStatistics")
                    && this.powerUIStatisticsMap.containsKey(map.get("PowerUIStatistics"))
                    && map.containsKey(map.get("PowerUIStatistics"))
                    && this.powerUIStatisticsDescribe.containsKey(this.powerUIStatisticsMap.get(map.get("PowerUIStatistics")))) {
                this.powerUIChartItems.put(powerUIChartItemCount, (String) this.powerUIStatisticsDescribe.get(this.powerUIStatisticsMap.get(map.get("PowerUIStatistics"))));
                this.powerUIChartItems.put(powerUIChartItemCount + 1, (String) map.get(map.get("PowerUIStatistics")));
                powerUIChartItemCount += 2;
                systemVersion = event.getOtaVersion();
            }
            // Any event with Result and Reason is kept for the log chart, whatever its Result
            // value.
            if (map.containsKey("Result") && map.containsKey("Reason")) {
                this.logMaps.put(logMapCount, event.getLogMap());
                logMapCount++;
            }
        }
        String chartJson = "null";
        // The loop steps through the pairs two at a time. With a count of 4 it writes entries at i
        // = 0 and i = 2, and ']' follows the entry at i = 2 = count - 2, while earlier entries get
        // ','.
        if (reasonChartItemCount != 0) {
            String reasonJson = "[";
            for (int i = 0; i < reasonChartItemCount; i += 2) {
                String entryJson = reasonJson + "{"
                        + "\"expName\":\"" + this.reasonChartItems.get(i) + "\","
                        + "\"time\":\"" + this.reasonChartItems.get(i + 1) + "\","
                        + "\"systemVersion\":\"" + systemVersion + "\"}";
                reasonJson = i != reasonChartItemCount - 2 ? entryJson + "," : entryJson + "]";
            }
            // The reason-only array is set here only when no PowerUI entries exist. Otherwise the
            // combined array is set below.
            if (powerUIChartItemCount == 0) {
                instance.setChartData(reasonJson);
            }
            this.reasonChartItems.clear();
            chartJson = reasonJson;
        }
        if (powerUIChartItemCount != 0) {
            if (reasonChartItemCount != 0) {
                // Drops the closing ']' and appends ',' so the PowerUI entries continue the same
                // array: "[{...}]" becomes "[{...},".
                chartJson = chartJson.substring(0, chartJson.length() - 1) + ",";
            } else {
                chartJson = "[";
            }
            for (int i = 0; i < powerUIChartItemCount; i += 2) {
                String entryJson = chartJson + "{"
                        + "\"expName\":\"" + this.powerUIChartItems.get(i) + "\","
                        + "\"time\":\"" + this.powerUIChartItems.get(i + 1) + "\","
                        + "\"systemVersion\":\"" + systemVersion + "\"}";
                chartJson = i != powerUIChartItemCount - 2 ? entryJson + "," : entryJson + "]";
            }
            instance.setChartData(chartJson);
            this.powerUIChartItems.clear();
        }
        if (logMapCount != 0) {
            String logJson = "[";
            for (int i = 0; i < logMapCount; i++) {
                // Each stored string is parsed as a JSON object. A null result adds nothing for
                // that record.
                Map record = gson.fromJson((String) this.logMaps.get(i), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                if (record != null) {
                    if (record.containsKey("BeginTimeAndPowerLevel")) {
                        String beginTimeAndLevel = (String) record.get("BeginTimeAndPowerLevel");
                        // The value is split as 19 characters of time, one separator, then the
                        // level. A 23-character value gives a time from characters 0 to 18 and a
                        // level from characters 20 to 22. A value of 20 characters or fewer is
                        // left combined.
                        if (beginTimeAndLevel.length() > 20) {
                            String beginTime = beginTimeAndLevel.substring(0, 19);
                            record.put("BeginPowerLevel", beginTimeAndLevel.substring(20, beginTimeAndLevel.length()));
                            record.put("BeginTime", beginTime);
                            record.remove("BeginTimeAndPowerLevel");
                        }
                    }
                    if (record.containsKey("EndTimeAndPowerLevel")) {
                        String endTimeAndLevel = (String) record.get("EndTimeAndPowerLevel");
                        if (endTimeAndLevel.length() > 20) {
                            String endTime = endTimeAndLevel.substring(0, 19);
                            record.put("EndPowerLevel", endTimeAndLevel.substring(20, endTimeAndLevel.length()));
                            record.put("EndTime", endTime);
                            record.remove("EndTimeAndPowerLevel");
                        }
                    }
                    String recordJson = logJson + "{";
                    int fieldCount = 0;
                    for (Map.Entry field : (Set<Map.Entry>) record.entrySet()) {
                        fieldCount++;
                        // Each field is written as a quoted string pair, and ',' goes between
                        // fields but not after the last.
                        recordJson = recordJson + "\"" + ((String) field.getKey()) + "\":\"" + ((String) field.getValue()) + "\"";
                        if (fieldCount != record.size()) {
                            recordJson = recordJson + ",";
                        }
                    }
                    logJson = recordJson + "}";
                    // The record closes with ',' unless it is the last index, which closes the
                    // array with ']'.
                    logJson = i != logMapCount - 1 ? logJson + "," : logJson + "]";
                }
            }
            // The log chart goes into the diagnosis's chart list under the id "03010102".
            addChart(diagnosisData.getCharts(), "03010102", logJson);
            this.logMaps.clear();
        }
    }
}
