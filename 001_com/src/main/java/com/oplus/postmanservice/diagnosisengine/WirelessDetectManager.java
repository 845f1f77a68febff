/*
 * Loads wireless diagnosis definitions when constructed, from the wireless_diagnosis_item_conf.xml
 * asset, into a map keyed by diagnosisId. Each entry holds the stamp items listed under its
 * diagnosis-item. startDetect looks up each requested id, runs a new WirelessDetectHandler with
 * that configuration and collects one DiagnosisData per known id. Ids with no configuration are
 * skipped, so the result can be shorter than the request.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.wirelessconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.wirelessconfigdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.wirelessdetection.WirelessDetectHandler;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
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

public class WirelessDetectManager {
    private static final String TAG = "WirelessDetectManager";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM = "diagnosis-item";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ITEM = "stamp-item";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID = "diagnosisId";
    private static final String DIAGNOSIS_CONF_KEY_NAME = "name";
    private static final String DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY = "wireless_diagnosis_item_conf.xml";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ID = "stampId";
    /**
     * Keyed by the diagnosisId attribute; a later diagnosis-item with the same id replaces an
     * earlier one through put.
     */
    private final Map<String, DiagnosisItemConf> mDiagnosisItemConfList = new HashMap<>();
    /**
     * Results are appended here and this same list is returned, so entries from earlier
     * startDetect calls on the same manager remain in it.
     */
    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList<>();

    /**
     * Reads the config synchronously on the thread that creates the manager; load failures are
     * only logged, and startDetect then finds no ids.
     */
    public WirelessDetectManager() {
        initConfig();
    }

    /**
     * Start to execute wireless detection with given detection id list.
     * @param list the detection id list
     */
    public List<DiagnosisData> startDetect(List<String> list) {
        for (String diagnosisId : list) {
            Log.d(TAG, "startDetect: " + diagnosisId);
            // An unknown id yields no DiagnosisData at all, not an empty placeholder.
            DiagnosisItemConf diagnosisItemConf = mDiagnosisItemConfList.get(diagnosisId);
            if (diagnosisItemConf == null) {
                continue;
            }
            DiagnosisData diagnosisData = new DiagnosisData();
            // Each id gets its own handler and DiagnosisData; detect receives the DiagnosisData
            // that is then added to the results.
            WirelessDetectHandler wirelessDetectHandler = new WirelessDetectHandler();
            wirelessDetectHandler.setDiagnosisItemConf(diagnosisItemConf);
            wirelessDetectHandler.detect(diagnosisData);
            mDiagnosisDataList.add(diagnosisData);
        }
        return mDiagnosisDataList;
    }

    private void initConfig() {
        InputStream confInput = null;
        try {
            confInput = PostmanApplication.getAppContext().getResources().getAssets()
                    .open(DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The whole document is parsed before any item is stored, so a parse failure leaves
            // the map with no entries.
            Document document = builder.parse(confInput);
            Element element = document.getDocumentElement();
            NodeList diagnosisItemList = element.getElementsByTagName(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM);
            for (int i = 0; i < diagnosisItemList.getLength(); i++) {
                Element diagnosiElement = ((Element) diagnosisItemList.item(i));
                DiagnosisItemConf diagnosisItemConf = new DiagnosisItemConf();
                diagnosisItemConf.setDiagnosisId(
                        diagnosiElement.getAttribute(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID));
                List<StampItemConf> buriedPointItemConfList = new ArrayList<>();
                // getElementsByTagName matches all stamp-item descendants of this diagnosis-item
                // in document order, not only its direct children.
                NodeList buriedPointItemList = diagnosiElement.
                        getElementsByTagName(DIAGNOSIS_CONF_KEY_STAMP_ITEM);
                for (int j = 0; j < buriedPointItemList.getLength(); j++) {
                    Element stampIdElement = ((Element) buriedPointItemList.item(j));
                    StampItemConf stampItemConf = new StampItemConf();
                    stampItemConf.setName(stampIdElement.getAttribute(DIAGNOSIS_CONF_KEY_NAME));
                    stampItemConf.setStampId(stampIdElement.getAttribute(DIAGNOSIS_CONF_KEY_STAMP_ID));
                    buriedPointItemConfList.add(stampItemConf);
                }
                diagnosisItemConf.setBuriedPointItemConfList(buriedPointItemConfList);
                mDiagnosisItemConfList.put(diagnosisItemConf.getDiagnosisId(), diagnosisItemConf);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            if (confInput != null) {
                try {
                    confInput.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close conf file error: " + e);
                }
            }
        }
    }
}
