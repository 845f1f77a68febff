/*
 * Reads charge diagnosis configurations from an XML asset and runs each requested one through a
 * ChargeDetectHandler. Each diagnosis-item element becomes a DiagnosisItemConf keyed by its
 * diagnosisId attribute, holding one StampItemConf per stamp-item element with its name and
 * stampId. startDetect looks up each requested id, lets a new handler fill a DiagnosisData from
 * that configuration and collects the results. addErrorData is a separate helper that appends one
 * parameterized error to a caller's list.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.configdata.StampItemConf;
import com.oplus.postmanservice.diagnosisengine.detection.ChargeDetectHandler;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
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

public class ChargeDetectManager {
    private static final String DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY = "charge_diagnosis_item_conf.xml";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID = "diagnosisId";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM = "diagnosis-item";
    private static final String DIAGNOSIS_CONF_KEY_NAME = "name";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ID = "stampId";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ITEM = "stamp-item";
    private static final String TAG = "ChargeDetectManager";
    /**
     * Shared across startDetect calls on one instance, so results from earlier calls stay in the
     * returned list, which is this field itself.
     */
    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList();
    private final Map<String, DiagnosisItemConf> mDiagnosisItemConfList = new HashMap();

    public ChargeDetectManager() {
        initConfig();
    }

    /**
     * Builds one ErrorData with the event number and a single parameter made of x plus the stamp
     * count; for example, stampNum 3 gives params ["x3"].
     */
    public void addErrorData(List<ErrorData> list, String eventNo, int stampNum) {
        ErrorData errorData = new ErrorData();
        String[] param = {"x" + String.valueOf(stampNum)};
        errorData.setErrorNo(eventNo);
        errorData.setParams(param);
        list.add(errorData);
    }

    public List<DiagnosisData> startDetect(List<String> treeList) {
        for (String conf : treeList) {
            Log.d(TAG, "startDetect: " + conf);
            // Every requested id yields one DiagnosisData, including an id missing from the map,
            // in which case the handler receives a null configuration.
            DiagnosisItemConf diagnosisItemConf = this.mDiagnosisItemConfList.get(conf);
            DiagnosisData diagnosisData = new DiagnosisData();
            ChargeDetectHandler detectHandler = new ChargeDetectHandler();
            detectHandler.setDiagnosisItemConf(diagnosisItemConf);
            detectHandler.detect(diagnosisData);
            this.mDiagnosisDataList.add(diagnosisData);
        }
        return this.mDiagnosisDataList;
    }

    private void initConfig() {
        InputStream inputStream = null;
        try {
            // An I/O or parse failure is logged and leaves the map empty; the finally block closes
            // the stream if it was opened and logs a close failure instead of throwing.
            inputStream = PostmanApplication.getAppContext().getResources().getAssets().open(DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            Document document = documentBuilder.parse(inputStream);
            Element element = document.getDocumentElement();
            NodeList nodeList = element.getElementsByTagName(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM);
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element diagnosisItemNode = (Element) nodeList.item(i);
                DiagnosisItemConf diagnosisItemConf = new DiagnosisItemConf();
                diagnosisItemConf.setDiagnosisId(diagnosisItemNode.getAttribute("diagnosisId"));
                List<StampItemConf> buriedPointItemConfList = new ArrayList<>();
                // Collected with getElementsByTagName, so stamp-item elements at any depth under
                // this diagnosis item are included, in document order.
                NodeList buriedPointList = diagnosisItemNode.getElementsByTagName("stamp-item");
                for (int j = 0; j < buriedPointList.getLength(); j++) {
                    Element buriedPointNode = (Element) buriedPointList.item(j);
                    StampItemConf stampItemConf = new StampItemConf();
                    stampItemConf.setName(buriedPointNode.getAttribute("name"));
                    stampItemConf.setStampId(buriedPointNode.getAttribute("stampId"));
                    buriedPointItemConfList.add(stampItemConf);
                }
                diagnosisItemConf.setBuriedPointItemConfList(buriedPointItemConfList);
                // A repeated diagnosisId overwrites the earlier entry.
                this.mDiagnosisItemConfList.put(diagnosisItemConf.getDiagnosisId(), diagnosisItemConf);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "Close conf file error: " + ioe);
                }
            }
        }
    }
}
