/*
 * Loads camera diagnosis items from an XML asset and runs them by reflection. The constructor
 * parses each diagnosis-item element into a DiagnosisItem keyed by its key attribute. For each
 * requested key, startDetect creates the class named in the item's name attribute, passing the
 * item to its constructor. It then calls that object's detect method on a fresh DiagnosisData and
 * collects the filled results.
 */
package com.oplus.postmanservice.diagnosisengine;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CameraDetectFactory {
    private static final String CAMERA_DIAGNOSIS_ITEM_CONF = "camera_diagnosis_item_conf.xml";
    private static final String TAG = "CameraDetectFactory";
    /**
     * Results accumulate across startDetect calls on one instance, and the returned list is this
     * field itself.
     */
    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList();
    /**
     * Keyed by the key attribute; a later item with the same key replaces an earlier one through
     * HashMap.put.
     */
    private final Map<String, DiagnosisItem> mDiagnosisItemList = new HashMap();

    public CameraDetectFactory() {
        initConfig();
    }

    private void initConfig() {
        InputStream inputStream = null;
        try {
            // An I/O or parse failure is logged and leaves the map empty; the finally block closes
            // the stream either way.
            try {
                inputStream = PostmanApplication.getAppContext().getResources().getAssets().open(CAMERA_DIAGNOSIS_ITEM_CONF);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = factory.newDocumentBuilder();
                Document document = documentBuilder.parse(inputStream);
                Element element = document.getDocumentElement();
                NodeList nodeList = element.getElementsByTagName("diagnosis-item");
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element diagnosisItemNode = (Element) nodeList.item(i);
                    DiagnosisItem diagnosisItem = new DiagnosisItem();
                    diagnosisItem.setName(diagnosisItemNode.getAttribute("name"));
                    diagnosisItem.setKey(diagnosisItemNode.getAttribute("key"));
                    diagnosisItem.setThresh(diagnosisItemNode.getAttribute("thresh"));
                    NodeList buriedPointItemNodes = diagnosisItemNode.getElementsByTagName("buried-point-item");
                    // Only items with exactly one buried-point-item are registered, and zero or
                    // several drop the item entirely. getElementsByTagName also counts nested
                    // descendants.
                    if (buriedPointItemNodes.getLength() == 1) {
                        Element buriedPointItemNode = (Element) buriedPointItemNodes.item(0);
                        BuriedPointItem buriedPointItem = new BuriedPointItem();
                        buriedPointItem.setKey(buriedPointItemNode.getAttribute("key"));
                        buriedPointItem.setErrNo(buriedPointItemNode.getAttribute("err"));
                        Node tag = buriedPointItemNode.getElementsByTagName("tag").item(0);
                        // The tag is the text of the first tag element; without one, or when that
                        // element has no child, the tag stays null.
                        if (tag != null && tag.getFirstChild() != null) {
                            buriedPointItem.setTag(tag.getFirstChild().getNodeValue());
                        }
                        diagnosisItem.setBuriedPointItem(buriedPointItem);
                        this.mDiagnosisItemList.put(diagnosisItem.getKey(), diagnosisItem);
                    }
                }
            } catch (IOException | ParserConfigurationException | SAXException e) {
                Log.e(TAG, "init config file error: " + e);
            }
        } finally {
            FileUtils.closeStream(inputStream);
        }
    }

    public List<DiagnosisData> startDetect(List<String> diagnosisItemKeyList) {
        for (String diagnosisItemKey : diagnosisItemKeyList) {
            DiagnosisItem diagnosisItem = this.mDiagnosisItemList.get(diagnosisItemKey);
            // Keys not in the config are skipped and add no result.
            if (diagnosisItem == null) {
                continue;
            }
            DiagnosisData diagnosisData = new DiagnosisData();
            try {
                Class diagnosisCls = Class.forName(diagnosisItem.getName());
                // The named class needs a public constructor taking DiagnosisItem and a public
                // detect(DiagnosisData) method. If any lookup, construction or call fails, the
                // stack trace is printed and that item adds no result.
                Object diagnosisInstance = diagnosisCls.getConstructor(DiagnosisItem.class).newInstance(diagnosisItem);
                Method method = diagnosisCls.getMethod("detect", DiagnosisData.class);
                method.invoke(diagnosisInstance, diagnosisData);
                this.mDiagnosisDataList.add(diagnosisData);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                e.printStackTrace();
            }
        }
        return this.mDiagnosisDataList;
    }
}
