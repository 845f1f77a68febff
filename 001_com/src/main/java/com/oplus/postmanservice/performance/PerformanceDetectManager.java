/*
 * Runs performance diagnoses for a list of diagnosis ids and answers the callbacks of the
 * fault-tree engine. A lazily created singleton loads per-id item configs and shared reason texts
 * from an XML asset. diagnose reloads them, runs four ids through local detectors, and passes the
 * remaining ids to FaultTreeEngine with this object as listener. During that run the engine calls
 * onGetDiagnosisData, onGetStampEvents and onLocalDetect, which look configs up by id and hand off
 * to a detector chosen by createDetector. A static helper also asks the OTA content provider
 * whether an update is available.
 */
package com.oplus.postmanservice.performance;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;

import com.oplus.postmanservice.common.utils.ContextUtils;
import com.oplus.postmanservice.common.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.DetectTypeEnum;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detect.result.DiagnosisDataUtils;
import com.oplus.postmanservice.detect.result.DiagnosisResult;
import com.oplus.postmanservice.faulttree.FaultTreeEngine;
import com.oplus.postmanservice.faulttree.FaultTreeListener;
import com.oplus.postmanservice.faulttree.bean.FaultTreeInfo;
import com.oplus.postmanservice.performance.software.detect.DetectAbnormalMem;
import com.oplus.postmanservice.performance.software.detect.DetectAvailableMem;
import com.oplus.postmanservice.performance.software.detect.DetectLowMem;
import com.oplus.postmanservice.performance.software.detect.DetectLowStorage;
import com.oplus.postmanservice.performance.software.detect.DetectPerformanceBase;
import com.oplus.postmanservice.performance.software.detect.DetectSelfStart;
import com.oplus.postmanservice.performance.software.detect.configdata.DiagnosisItemConfig;
import com.tencent.shadow.core.runtime.UriConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PerformanceDetectManager implements FaultTreeListener {
    private static final String OTA_KEY_HAVE_UPDATE = "have_update";
    private static final String TAG = "PerformanceDetectManager";
    private static final String URI_CALL_GET_OTA_INFO = "callExternalGetOtaInfo";
    public static final Uri otaPkgListUri = UriConverter.parse("content://com.oplus.ota/pkgList");
    /**
     * Ids in this list are detected on the device by detectLocally; every other id goes to the
     * fault-tree engine.
     */
    public static final List<String> normalDiagnosisIds = Arrays.asList("020104", "020105", "020107", "020112");
    /**
     * Keyed by diagnosisId. Neither map is cleared before a reload, so each load overwrites
     * entries by key and keeps any others.
     */
    public final ArrayMap<String, DiagnosisItemConfig> diagnosisConfigs = new ArrayMap<>();
    /**
     * Reason text keyed by its type attribute; this one map instance is handed to every config, so
     * all configs share the same set of reasons.
     */
    public final ArrayMap<String, String> diagnosisReasons = new ArrayMap<>();

    /**
     * The holder creates the instance when it is first used, at the first getInstance call.
     */
    public static class SingleInstance {
        public static final PerformanceDetectManager instance = new PerformanceDetectManager();

        public static PerformanceDetectManager getInstance() {
            return instance;
        }
    }

    public PerformanceDetectManager() {
        // Loading happens during construction, so the first getInstance call does the asset I/O
        // and XML parsing.
        loadDiagnosisConfig();
    }

    public static PerformanceDetectManager getInstance() {
        // JVM class initialization of the holder runs once, so concurrent first calls still share
        // one instance.
        return SingleInstance.getInstance();
    }

    public static boolean hasOtaUpdate(Context context) {
        String data;
        Bundle bundle = queryOtaInfo(context);
        // Returns true only when the provider answers with a non-empty "data" string of JSON whose
        // have_update field is true; no provider, no bundle, missing data, bad JSON or a missing
        // field all give false.
        if (bundle == null || (data = bundle.getString("data")) == null || data.length() == 0) {
            return false;
        }
        try {
            return new JSONObject(data).optBoolean(OTA_KEY_HAVE_UPDATE);
        } catch (Exception e) {
            Log.d(TAG, "Format ota json error: " + e.getMessage());
            return false;
        }
    }

    public final DetectPerformanceBase createDetector(String diagnosisId) {
        // Only "020102" gets the DetectLowMem subclass; every other id, unknown ones included,
        // uses the base detector. A new detector is built on each call.
        return "020102".equals(diagnosisId) ? new DetectLowMem() : new DetectPerformanceBase();
    }

    public final void loadDiagnosisConfig() {
        InputStream stream = null;
        try {
            stream = ContextUtils.getContext().getResources().getAssets().open("performance_diagnosis_item_conf.xml");
            Element documentElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
                    .getDocumentElement();
            // getElementsByTagName matches all descendants in document order, not only direct
            // children.
            NodeList itemNodes = documentElement.getElementsByTagName("diagnosis-item");
            // Reasons are loaded before the items so that each config built below can receive the
            // filled reason map.
            loadDiagnosisReasons(documentElement.getElementsByTagName("diagnosis-reason"));
            for (int i = 0; i < itemNodes.getLength(); i++) {
                Element itemElement = (Element) itemNodes.item(i);
                DiagnosisItemConfig config = new DiagnosisItemConfig();
                config.setTargetClass(itemElement.getAttribute("name"));
                config.setDiagnosisId(itemElement.getAttribute("diagnosisId"));
                config.setStampId(itemElement.getAttribute("stampId"));
                // The thresholdPerDay attribute is stored as the config's priority.
                config.setPriority(itemElement.getAttribute("thresholdPerDay"));
                NodeList resultNodes = itemElement.getElementsByTagName("diagnosis-result");
                // Each diagnosis-result element builds a new map that replaces the previous one on
                // the config, so with several such elements only the last one's entries remain.
                for (int j = 0; j < resultNodes.getLength(); j++) {
                    NodeList resultItems = ((Element) resultNodes.item(j)).getElementsByTagName("item");
                    ArrayMap<String, String> resultMap = new ArrayMap<>();
                    for (int k = 0; k < resultItems.getLength(); k++) {
                        Element resultElement = (Element) resultItems.item(k);
                        String attribute = resultElement.getAttribute("type");
                        // Self diagnosis leaves out the DamageApp and ZoomGesture results
                        if (DetectFilter.getCurrentDetectType() != DetectTypeEnum.SELF_DIAGNOSIS
                                || !"DamageApp".equals(attribute) && !"ZoomGesture".equals(attribute)) {
                            // A type repeated within one result element keeps the text of its last
                            // occurrence.
                            resultMap.put(attribute, resultElement.getTextContent());
                        }
                    }
                    config.setDiagnosisResult(resultMap);
                    // Reasons are attached only inside this loop, so an item without a
                    // diagnosis-result element gets no reason map.
                    if (!this.diagnosisReasons.isEmpty()) {
                        config.setDiagnosisReason(this.diagnosisReasons);
                    }
                }
                // A later item with the same diagnosisId replaces the earlier one.
                this.diagnosisConfigs.put(config.getDiagnosisId(), config);
            }
        } catch (IOException | ParserConfigurationException | SAXException e) {
            // A read or parse failure is only logged; configs stored before the failure stay in
            // place and the manager goes on working with them.
            Log.e(TAG, "init config file error: " + e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Close conf file error: " + e);
                }
            }
        }
    }

    public final void loadDiagnosisReasons(NodeList nodeList) {
        for (int i = 0; i < nodeList.getLength(); i++) {
            NodeList items = ((Element) nodeList.item(i)).getElementsByTagName("item");
            for (int j = 0; j < items.getLength(); j++) {
                Element element = (Element) items.item(j);
                String type = element.getAttribute("type");
                this.diagnosisReasons.put(type, element.getTextContent());
            }
        }
    }

    public static Bundle queryOtaInfo(Context context) {
        ContentProviderClient client = null;
        try {
            // An unstable client is used so that a crash of the provider process surfaces as an
            // exception, caught below, rather than ending this process.
            client = context.getContentResolver().acquireUnstableContentProviderClient(otaPkgListUri);
            if (client == null) {
                // Null means no provider answered for the URI; hasOtaUpdate treats that as no
                // update.
                return null;
            }
            return client.call(URI_CALL_GET_OTA_INFO, "", new Bundle());
        } catch (Exception e) {
            Log.d(TAG, "Get ota info error: " + e.getMessage());
            return null;
        } finally {
            // Closing in finally releases the provider connection on both the success path and the
            // error path.
            if (client != null) {
                client.close();
            }
        }
    }

    public List<DiagnosisData> diagnose(List<String> list) {
        // Read again so that the result entries follow the detect type of this detection.
        loadDiagnosisConfig();
        List<DiagnosisData> dataList = new ArrayList<>();
        List<String> faultTreeIds = new ArrayList<>();
        for (String diagnosisId : list) {
            // A locally detected id starts with the NORMAL result code, so that is the value left
            // unless its detector replaces it.
            if (normalDiagnosisIds.contains(diagnosisId)) {
                DiagnosisData diagnosisData = new DiagnosisData();
                diagnosisData.setDiagnosisResult(DiagnosisResult.NORMAL.getCode());
                detectLocally(diagnosisId, diagnosisData);
                dataList.add(diagnosisData);
            } else {
                faultTreeIds.add(diagnosisId);
            }
        }
        // The engine is called once with all remaining ids, and while it runs it calls the
        // listener methods below. Local results always come first in the output whatever the input
        // order: for input [A, "020104"] the 020104 data precedes A's.
        if (!faultTreeIds.isEmpty()) {
            List<DiagnosisData> faultTreeData = FaultTreeEngine.obtain().detectAll(faultTreeIds, this);
            if (!faultTreeData.isEmpty()) {
                dataList.addAll(faultTreeData);
            }
        }
        return dataList;
    }

    public final void detectLocally(String diagnosisId, DiagnosisData data) {
        switch (diagnosisId) {
            case "020104":
                DetectAvailableMem.getInstance().diagnoseAvailableMem(diagnosisId, data);
                break;
            case "020105":
                DetectLowStorage.getInstance().diagnoseLowStorage(diagnosisId, data);
                break;
            case "020107":
                DetectSelfStart.getInstance().runCheck(diagnosisId, data);
                break;
            case "020112":
                DetectAbnormalMem.getInstance().diagnoseAbnormalMem(diagnosisId, data);
                break;
            // Reached only when this method is called with an id outside normalDiagnosisIds, since
            // diagnose filters by that list; no data is filled in then.
            default:
                Log.e(TAG, "UNKNOWN diagnosisId: " + diagnosisId);
                break;
        }
    }

    @Override
    public void onGetDiagnosisData(DiagnosisData diagnosisData, FaultTreeInfo faultTreeInfo) {
        DiagnosisItemConfig diagnosisItemConfig = this.diagnosisConfigs.get(faultTreeInfo.getDiagnosisId());
        // Ids with no entry in the loaded config are ignored, leaving diagnosisData as the engine
        // supplied it.
        if (diagnosisItemConfig == null) {
            return;
        }
        createDetector(faultTreeInfo.getDiagnosisId()).assembleDiagnosis(diagnosisData, diagnosisItemConfig, faultTreeInfo);
    }

    @Override
    public void onGetStampEvents(String diagnosisId, HashMap mapStampEvents) {
        DiagnosisItemConfig config = this.diagnosisConfigs.get(diagnosisId);
        if (config == null) {
            return;
        }
        // The stamp events map is keyed by stamp id, not diagnosis id, so the config translates
        // one to the other; the list found there, or null when absent, goes to the detector's
        // removeAppStuckEvents.
        createDetector(diagnosisId).removeAppStuckEvents(diagnosisId, (List) mapStampEvents.get(config.getStampId()));
    }

    @Override
    public DiagnosisData onLocalDetect(String diagnosisId) {
        // Creation of the engine's local result is handed to DiagnosisDataUtils for the given id.
        return DiagnosisDataUtils.createDiagnosisData(diagnosisId);
    }
}
