/*
 * Parses the stability asset into configs keyed by diagnosisId, each listing the stamp items (name
 * and stamp id) it draws on. For each requested item number, startDetect runs a new
 * StabilityDetectHandler with the matching config. Parsing happens only in the constructor, so the
 * configs are fixed for the life of an instance. Results collect in one list field that
 * startDetect appends to and never clears, so a second call on the same instance also returns the
 * earlier entries.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.configdata.StabilityDiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.configdata.StampItemConfig;
import com.oplus.postmanservice.diagnosisengine.detect.StabilityDetectHandler;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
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

public class StabilityDetectManager {
    private static final String TAG = "StabilityDetectManager";
    /**
     * Fifteen days in milliseconds: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000; the L suffix on the
     * last factor makes the final multiplication use long.
     */
    public static final long DEFAULT_DETECTION_HISTORY_DURATION = 15 * 24 * 60 * 60 * 1000L;

    private static final String DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY =
            "stability_diagnosis_item_conf.xml";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM = "diagnosis-item";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ITEM = "stamp-item";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID = "diagnosisId";
    private static final String DIAGNOSIS_CONF_KEY_NAME = "name";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ID = "stampId";

    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList<>();

    private final Map<String, StabilityDiagnosisItemConfig> mDiagnosisItemConfList = new HashMap<>();

    @SuppressWarnings("PMD.UnnecessaryConstructor")
    public StabilityDetectManager() {
        initConfig();
    }

    /**
     * 启动检测
     *
     * @param diagnosisItemNoList 需要诊断的item
     * @return 诊断结果
     */
    public List<DiagnosisData> startDetect(List<String> diagnosisItemNoList) {
        // Gives one entry per requested number, in order, with a fresh handler for each. An
        // unknown number passes a null config to the handler, and the entry is added either way.
        for (String diagnosisItemNo : diagnosisItemNoList) {
            Log.d(TAG, "startDetect: " + diagnosisItemNo);
            StabilityDiagnosisItemConfig diagnosisConf = mDiagnosisItemConfList.get(diagnosisItemNo);
            DiagnosisData diagnosisData = new DiagnosisData();
            StabilityDetectHandler handler = new StabilityDetectHandler();
            handler.setDiagnosisItemConf(diagnosisConf);
            handler.detect(diagnosisData);
            mDiagnosisDataList.add(diagnosisData);
        }
        return mDiagnosisDataList;
    }

    /** 初始化配置文件 */
    private void initConfig() {
        // Errors while opening or parsing are logged and swallowed. The map keeps whatever items
        // were put before the failure, possibly none, so later lookups for the rest return null.
        InputStream in = null;
        try {
            in = PostmanApplication.getAppContext().getResources().getAssets()
                    .open(DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(in);
            Element elem = doc.getDocumentElement();
            NodeList stampDefineList = elem.getElementsByTagName(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM);
            for (int processNodeIndex = 0; processNodeIndex < stampDefineList.getLength();
                    processNodeIndex++) {
                Element processNodeItem = (Element) stampDefineList.item(processNodeIndex);
                StabilityDiagnosisItemConfig diagnosisItemConfig = new StabilityDiagnosisItemConfig();
                diagnosisItemConfig.setDiagnosisId(
                        processNodeItem.getAttribute(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID));
                List<StampItemConfig> buriedPointItemConfList = new ArrayList<>();
                // getElementsByTagName searches all descendants, so stamp-item elements at any
                // depth under this diagnosis-item are collected in document order.
                NodeList stampItemList = processNodeItem.getElementsByTagName(DIAGNOSIS_CONF_KEY_STAMP_ITEM);
                for (int stampItemIndex = 0; stampItemIndex < stampItemList.getLength();
                        stampItemIndex++) {
                    Element stampItem = (Element) stampItemList.item(stampItemIndex);
                    StampItemConfig stampItemConfig = new StampItemConfig();
                    stampItemConfig.setName(stampItem.getAttribute(DIAGNOSIS_CONF_KEY_NAME));
                    stampItemConfig.setStampId(stampItem.getAttribute(DIAGNOSIS_CONF_KEY_STAMP_ID));
                    buriedPointItemConfList.add(stampItemConfig);
                }
                diagnosisItemConfig.setBuriedPointItemConfList(buriedPointItemConfList);

                // A repeated diagnosisId replaces the earlier item, since HashMap keeps one value
                // per key.
                mDiagnosisItemConfList.put(diagnosisItemConfig.getDiagnosisId(), diagnosisItemConfig);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close conf file error: " + e);
                }
            }
        }
    }
}
