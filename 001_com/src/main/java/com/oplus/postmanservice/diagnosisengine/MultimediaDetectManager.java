/*
 * Runs the multimedia diagnosis checks for a list of diagnosis ids and collects one DiagnosisData
 * for each id it recognises. The constructor reads an XML asset once into a map from diagnosisId
 * to its config, including the stamp items listed under each entry. startDetect walks the
 * requested ids in order and builds a fresh handler for each known id from a fixed switch. It
 * hands that handler the matching config, lets it fill a new DiagnosisData, and appends the result
 * to a list the instance keeps.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.res.Resources;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.detectItem.AudioPlayDetectHandler;
import com.oplus.postmanservice.diagnosisengine.detectItem.AudioRecordDetectHandler;
import com.oplus.postmanservice.diagnosisengine.detectItem.DeviceDetectHandler;
import com.oplus.postmanservice.diagnosisengine.detectItem.RebootDetectHandler;
import com.oplus.postmanservice.diagnosisengine.detectItem.ScreenDetectHandler;
import com.oplus.postmanservice.diagnosisengine.detectItem.TripartiteDetectHandler;
import com.oplus.postmanservice.diagnosisengine.detectItem.VideoPlayDetectHandler;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.DiagnosisItemConf;
import com.oplus.postmanservice.diagnosisengine.multimediaconfigdata.StampItemConf;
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

public class MultimediaDetectManager {
    private static final String TAG = "MultimediaDetectManager";
    private static final String DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY =
            "multimedia_diagnosis_item_conf.xml";
    /** 配置文件 */
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM = "diagnosis-item";
    private static final String DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID = "diagnosisId";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ITEM = "stamp-item";
    private static final String DIAGNOSIS_CONF_KEY_STAMP_ID = "stampId";
    private static final String DIAGNOSIS_CONF_KEY_NAME = "name";
    /**
     * Keyed by the diagnosisId attribute; if two diagnosis-item entries share an id, the later one
     * replaces the earlier. It stays empty or partly filled when the asset cannot be read or
     * parsed.
     */
    private final Map<String, DiagnosisItemConf> mDiagnosisItemConfList = new HashMap<>();
    /**
     * This list lives as long as the instance, so a second startDetect call on the same manager
     * appends to and returns the same list as the first call.
     */
    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList<>();

    public MultimediaDetectManager() {
        initConfig();
    }

    /**
     * The id list must not be null. Results follow the input order, and an id with no handler adds
     * nothing.
     */
    public List<DiagnosisData> startDetect(List<String> diagnosisIdList) {
        for (String diagnosisId : diagnosisIdList) {
            Log.d(TAG, "startDetect: " + diagnosisId);
            MultimediaDetectHandler item = getDetectionHandler(diagnosisId);
            // This is null when the id had no diagnosis-item entry or the config failed to load,
            // and in that case the handler receives null.
            DiagnosisItemConf itemConf = mDiagnosisItemConfList.get(diagnosisId);
            // The data object is created before the handler check, so an id without a handler
            // still allocates one, which is then dropped.
            DiagnosisData data = new DiagnosisData();
            if (item == null) {
                continue;
            }
            item.setDiagnosisItemConf(itemConf);
            item.detect(data);
            mDiagnosisDataList.add(data);
        }
        return mDiagnosisDataList;
    }

    /**
     * Read and parse errors are logged rather than thrown, so construction still completes and ids
     * without config later get a null config.
     */
    private void initConfig() {
        InputStream inStream = null;
        try {
            Resources minager = PostmanApplication.getAppContext().getResources();
            inStream = minager.getAssets().open(DIAGNOSIS_CONF_DIAGNOSIS_ITEM_KEY);
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            Document document = builder.parse(inStream);
            Element docElement = document.getDocumentElement();
            NodeList diagnosisItemList =
                    docElement.getElementsByTagName(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ITEM);
            for (int i = 0; i < diagnosisItemList.getLength(); i++) {
                Element diagnosisItemElem = (Element) diagnosisItemList.item(i);
                DiagnosisItemConf diagnosisItemConf = new DiagnosisItemConf();
                diagnosisItemConf.setDiagnosisId(
                        diagnosisItemElem.getAttribute(DIAGNOSIS_CONF_KEY_DIAGNOSIS_ID));

                List<StampItemConf> stampItemConfList = new ArrayList<>();
                // getElementsByTagName searches all descendants, so stamp-item elements nested at
                // any depth below this diagnosis-item are collected, in document order.
                NodeList stampItemList =
                        diagnosisItemElem.getElementsByTagName(DIAGNOSIS_CONF_KEY_STAMP_ITEM);
                for (int j = 0; j < stampItemList.getLength(); j++) {
                    Element stampItemElem = (Element) stampItemList.item(j);
                    StampItemConf stampItemConf = new StampItemConf();
                    stampItemConf.setName(stampItemElem.getAttribute(DIAGNOSIS_CONF_KEY_NAME));
                    stampItemConf.setStampId(
                            stampItemElem.getAttribute(DIAGNOSIS_CONF_KEY_STAMP_ID));
                    stampItemConfList.add(stampItemConf);
                }
                diagnosisItemConf.setStampItemConfList(stampItemConfList);
                mDiagnosisItemConfList.put(diagnosisItemConf.getDiagnosisId(), diagnosisItemConf);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Log.e(TAG, "init config file error: " + e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close conf file error: " + e);
                }
            }
        }
    }

    /**
     * Returns a new handler on each call, or null for a null, empty or unlisted id, which
     * startDetect treats as a skip.
     */
    private MultimediaDetectHandler getDetectionHandler(String diagnosisId) {
        MultimediaDetectHandler multimediaDetectHandler = null;
        if ((diagnosisId == null) || (diagnosisId.isEmpty())) {
            Log.i(TAG, "diagnosisId is NULL");
            return null;
        }
        Log.i(TAG, "diagnosisId is: " + diagnosisId);
        switch (diagnosisId) {
            case "020131":
                multimediaDetectHandler = new AudioPlayDetectHandler();
                break;
            case "020132":
                multimediaDetectHandler = new AudioRecordDetectHandler();
                break;
            case "020133":
                multimediaDetectHandler = new VideoPlayDetectHandler();
                break;
            case "020211":
                multimediaDetectHandler = new TripartiteDetectHandler();
                break;
            case "080411":
                multimediaDetectHandler = new DeviceDetectHandler();
                break;
            case "090211":
                multimediaDetectHandler = new ScreenDetectHandler();
                break;
            case "090212":
                multimediaDetectHandler = new RebootDetectHandler();
                break;
        }
        return multimediaDetectHandler;
    }
}
