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

/**
 * Turns charge-record stamp events into chart JSON: failure reasons and power UI statistics go to
 * the shared ChargeRecordChart, and raw records go into the diagnosis charts.
 */
public class DetectChargeRecordStamp extends StampDetectBase {
    /**
     * The four lookup maps are filled once by loadConfig(). The chart maps are scratch space
     * reused by detect() and cleared after use.
     */
    public final Map reasonToKeyMap = new HashMap();
    public final Map chargeTipsReasonMap = new HashMap();
    public final Map powerUIStatisticsMap = new HashMap();
    public final Map powerUIStatisticsDescribe = new HashMap();
    public final Map logMaps = new HashMap();
    public final Map<Integer, String> powerUIChartItems = new HashMap();
    public final Map<Integer, String> reasonChartItems = new HashMap();

    public DetectChargeRecordStamp() {
        // Config is read at construction, so a missing or bad asset leaves the maps empty or
        // partly filled, and detect() then matches nothing.
        loadConfig();
    }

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
            // On success the stream is closed here. Parse failures close it in the catch below.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("ChargeRecordStampDetect", "Close conf file error: " + e);
                }
            }
        } catch (IOException | SAXException | ParserConfigurationException e2) {
            Log.e("ChargeRecordStampDetect","init config file error: " + e2);
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    Log.e("ChargeRecordStampDetect", "Close conf file error: " + e3);
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e3) {
                    Log.e("ChargeRecordStampDetect", "Close conf file error: " + e3);
                }
            }
            // Any other throwable still closes the stream before it propagates.
            throw th;
        }
    }

    public void detect(List<StampEvent> stampList, DiagnosisData diagnosisData) {
        Gson gson = new Gson();
        ChargeRecordChart instance = ChargeRecordChart.getInstance();
        // One system version is used for every chart entry: the OTA version of the last event that
        // added one, or "null" if none did.
        String str = "null";
        // Reason and power UI counters step by 2. Even keys hold the name and odd keys hold the
        // time, so 4 means two entries.
        int reasonChartItemCount2 = 0;
        int reasonChartItemCount3 = 0;
        int reasonChartItemCount4 = 0;
        for (StampEvent event : stampList) {
            Map map = event.getLogMapObject();
            // An event without a log map is skipped, and the pass goes on with the next one.
            if (map == null) {
                continue;
            }
            // Only failed records (Result "0") that carry a Reason go into the reason chart.
            if (map.containsKey("Result") && "0".equals(map.get("Result")) && map.containsKey("Reason")) {
                String str2 = (String) map.get("Reason");
                if (str2 == null) {
                    continue;
                }
                // Keys are matched as substrings, so one Reason can match several keys and add
                // several entries.
                for (Map.Entry entry : (Set<Map.Entry>) this.reasonToKeyMap.entrySet()) {
                    if (str2.contains((CharSequence) entry.getKey())) {
                        // A key with no entry in chargeTipsReasonMap stores null, which is later
                        // written out as "null".
                        this.reasonChartItems.put(Integer.valueOf(reasonChartItemCount2), (String) this.chargeTipsReasonMap.get(entry.getValue()));
                        if (map.containsKey("EndTimeAndPowerLevel")) {
                            // The first 19 characters are the time. A shorter value is taken whole.
                            String endTimeAndLevel = (String) map.get("EndTimeAndPowerLevel");
                            this.reasonChartItems.put(Integer.valueOf(reasonChartItemCount2 + 1), endTimeAndLevel.substring(0, Math.min(19, endTimeAndLevel.length())));
                        } else {
                            this.reasonChartItems.put(Integer.valueOf(reasonChartItemCount2 + 1), "null");
                        }
                        reasonChartItemCount2 += 2;
                        str = event.getOtaVersion();
                    }
                }
            }
            // The PowerUIStatistics value is both the key into powerUIStatisticsMap and the name
            // of another field in this log map that holds the time shown.
            if (map.containsKey("PowerUIStatistics")
                    && this.powerUIStatisticsMap.containsKey(map.get("PowerUIStatistics"))
                    && map.containsKey(map.get("PowerUIStatistics"))
                    && this.powerUIStatisticsDescribe.containsKey(this.powerUIStatisticsMap.get(map.get("PowerUIStatistics")))) {
                this.powerUIChartItems.put(Integer.valueOf(reasonChartItemCount3), (String) this.powerUIStatisticsDescribe.get(this.powerUIStatisticsMap.get(map.get("PowerUIStatistics"))));
                this.powerUIChartItems.put(Integer.valueOf(reasonChartItemCount3 + 1), (String) map.get(map.get("PowerUIStatistics")));
                reasonChartItemCount3 += 2;
                str = event.getOtaVersion();
            }
            // Every record with Result and Reason is kept for the raw chart, whatever the Result
            // value.
            if (map.containsKey("Result") && map.containsKey("Reason")) {
                this.logMaps.put(Integer.valueOf(reasonChartItemCount4), event.getLogMap());
                reasonChartItemCount4++;
            }
        }
        String str3 = "null";
        if (reasonChartItemCount2 != 0) {
            String str4 = "[";
            for (int i = 0; i < reasonChartItemCount2; i += 2) {
                String str5 = str4 + "{";
                String str6 = str5 + "\"expName\":\"" + this.reasonChartItems.get(Integer.valueOf(i)) + "\",";
                String str7 = str6 + "\"time\":\"" + this.reasonChartItems.get(Integer.valueOf(i + 1)) + "\",";
                String str8 = str7 + "\"systemVersion\":\"" + str + "\"}";
                // The last entry closes the array and the others get a comma. With a count of 4,
                // i=0 gets "," and i=2 gets "]".
                str4 = i != reasonChartItemCount2 + -2 ? str8 + "," : str8 + "]";
            }
            // With power UI entries present, the combined array is set below instead.
            if (reasonChartItemCount3 == 0) {
                instance.setChartData(str4);
            }
            this.reasonChartItems.clear();
            str3 = str4;
        }
        if (reasonChartItemCount3 != 0) {
            if (reasonChartItemCount2 != 0) {
                // Replaces the closing "]" with "," so both lists end up in one array.
                str3 = str3.substring(0, str3.length() - 1) + ",";
            } else {
                str3 = "[";
            }
            for (int i2 = 0; i2 < reasonChartItemCount3; i2 += 2) {
                String str9 = str3 + "{";
                String str10 = str9 + "\"expName\":\"" + this.powerUIChartItems.get(Integer.valueOf(i2)) + "\",";
                String str11 = str10 + "\"time\":\"" + this.powerUIChartItems.get(Integer.valueOf(i2 + 1)) + "\",";
                String str12 = str11 + "\"systemVersion\":\"" + str + "\"}";
                str3 = i2 != reasonChartItemCount3 + -2 ? str12 + "," : str12 + "]";
            }
            instance.setChartData(str3);
            this.powerUIChartItems.clear();
        }
        if (reasonChartItemCount4 != 0) {
            String str13 = "[";
            for (int i3 = 0; i3 < reasonChartItemCount4; i3++) {
                // Each stored log string is parsed back into a map. Records that parse to null are
                // skipped.
                Map map2 = (Map) gson.fromJson((String) this.logMaps.get(Integer.valueOf(i3)), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                if (map2 != null) {
                    if (map2.containsKey("BeginTimeAndPowerLevel")) {
                        String str14 = (String) map2.get("BeginTimeAndPowerLevel");
                        // The layout is 19 time characters, one separator, then the power level. A
                        // 22-character value yields a 19-character time and a 2-character level.
                        if (str14.length() > 20) {
                            String substring = str14.substring(0, 19);
                            map2.put("BeginPowerLevel", str14.substring(20, str14.length()));
                            map2.put("BeginTime", substring);
                            map2.remove("BeginTimeAndPowerLevel");
                        }
                    }
                    if (map2.containsKey("EndTimeAndPowerLevel")) {
                        String str15 = (String) map2.get("EndTimeAndPowerLevel");
                        if (str15.length() > 20) {
                            String substring2 = str15.substring(0, 19);
                            map2.put("EndPowerLevel", str15.substring(20, str15.length()));
                            map2.put("EndTime", substring2);
                            map2.remove("EndTimeAndPowerLevel");
                        }
                    }
                    String str16 = str13 + "{";
                    int i4 = 0;
                    for (Map.Entry entry2 : (Set<Map.Entry>) map2.entrySet()) {
                        int i5 = i4 + 1;
                        // Values are cast to String, so every field in the record JSON must be a
                        // string. Gson would give a Double for a number.
                        String str17 = str16 + "\"" + ((String) entry2.getKey()) + "\":\"" + ((String) entry2.getValue()) + "\"";
                        if (i5 != map2.size()) {
                            str17 = str17 + ",";
                        }
                        i4 = i5;
                        str16 = str17;
                    }
                    str13 = str16 + "}";
                    // The array closes after the last record index.
                    str13 = i3 != reasonChartItemCount4 + -1 ? str13 + "," : str13 + "]";
                }
            }
            // The raw record list is added to the diagnosis result's charts.
            addChart(diagnosisData.getCharts(), "03010102", str13);
            this.logMaps.clear();
        }
    }
}
