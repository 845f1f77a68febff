/*
 * Builds the charge diagnosis configuration from a bundled XML asset and runs diagnosis items
 * against it. The constructor parses the asset into a map from diagnosis id to its stamp items.
 * runDetection then looks up each requested id, runs a ChargeDetectHandler with a new
 * DiagnosisData and collects the results. One id bypasses the configuration and goes straight to
 * DetectBatteryCapacity.
 */
package com.oplus.postmanservice.charge;

import android.content.Context;

import com.oplus.postmanservice.charge.battery.configdata.DiagnosisItemConf;
import com.oplus.postmanservice.charge.battery.configdata.StampItemConf;
import com.oplus.postmanservice.charge.battery.detect.DetectBatteryCapacity;
import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChargeDetectManager {
    /**
     * Keyed by the diagnosisId attribute; a repeated id keeps the last element parsed.
     */
    public final Map<String, DiagnosisItemConf> diagnosisItemConfs = new HashMap<>();
    /**
     * Accumulates across calls, so running detection twice on one manager returns both runs in the
     * same list object.
     */
    public final List<DiagnosisData> diagnosisResults = new ArrayList<>();

    public ChargeDetectManager() {
        loadDiagnosisConfig();
    }

    /**
     * Initialize the detection item configuration file.
     */
    public final void loadDiagnosisConfig() {
        InputStream is = null;
        try {
            Context context = ContextUtils.getContext();
            is = context.getResources().getAssets().open("charge_diagnosis_item_conf.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            Document document = factory.newDocumentBuilder().parse(is);
            Element root = document.getDocumentElement();
            // The document is fully parsed before this loop, so a malformed or missing asset is
            // logged and leaves the map empty rather than partly filled.
            NodeList diagnosisItems = root.getElementsByTagName("diagnosis-item");
            for (int i = 0; i < diagnosisItems.getLength(); i++) {
                Element element = (Element) diagnosisItems.item(i);
                DiagnosisItemConf conf = new DiagnosisItemConf();
                // An absent attribute reads as an empty string under DOM rules, which gives an
                // entry keyed by the empty string.
                conf.setId(element.getAttribute("diagnosisId"));
                List<StampItemConf> items = new ArrayList<>();
                // getElementsByTagName searches all descendants, so stamp items nested at any
                // depth under this element are included.
                NodeList stampItems = element.getElementsByTagName("stamp-item");
                for (int j = 0; j < stampItems.getLength(); j++) {
                    Element stampItem = (Element) stampItems.item(j);
                    StampItemConf item = new StampItemConf();
                    // The name attribute becomes the detector class name that ChargeDetectHandler
                    // loads, and stampId becomes the key it matches against stamp events.
                    item.setKey(stampItem.getAttribute("name"));
                    item.setValue(stampItem.getAttribute("stampId"));
                    items.add(item);
                }
                conf.setItems(items);
                diagnosisItemConfs.put(conf.getId(), conf);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e("ChargeDetectManager", "init config file error: " + e);
        } finally {
            // Closed in finally so the stream is released on both success and failure.
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("ChargeDetectManager", "Close conf file error: " + e);
                }
            }
        }
    }

    /**
     * Run the diagnosis for each item id and return the collected results.
     */
    public List runDetection(List itemIDs) {
        for (Object i : itemIDs) {
            // Each element is cast to String, so a list holding any other type throws
            // ClassCastException.
            String itemID = (String) i;
            Log.d("ChargeDetectManager", "startDetect: " + itemID);
            // This id is handled without a configuration lookup, so it runs even if the asset does
            // not list it.
            if (Objects.equals(itemID, "030103")) {
                diagnosisResults.add(DetectBatteryCapacity.detectCapacity(itemID));
                continue;
            }
            DiagnosisItemConf conf = diagnosisItemConfs.get(itemID);
            // Ids missing from the configuration add no entry, so the result list can be shorter
            // than the input.
            if (conf == null) {
                Log.e("ChargeDetectManager", "no config for item: " + itemID);
                continue;
            }
            ChargeDetectHandler handler = new ChargeDetectHandler();
            handler.setDiagnosisItemConf(conf);
            DiagnosisData diagnosisData = new DiagnosisData();
            // The data object is added to the results once runDiagnosis returns.
            handler.runDiagnosis(itemID, diagnosisData);
            diagnosisResults.add(diagnosisData);
        }
        return diagnosisResults;
    }
}
