/*
 * Parses the asset XML into item configs keyed by diagnosisId and a reason table keyed by type.
 * startDetect looks up each requested number in the first map, dispatches by diagnosisId to one of
 * seven detector singletons, and returns one entry per number in request order. Both maps and the
 * result list are instance fields that each run rewrites. Two static methods, which touch none of
 * that state, ask the OTA content provider whether a system update is available.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.diagnosisengine.configdata.DiagnosisItemConfig;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceBootUpDetect;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceLaunchDetect;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceLowMemDetect;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceResponseDetect;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceScreenJankDetect;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceScreenOnOffDetect;
import com.oplus.postmanservice.diagnosisengine.detect.PerformanceSkipFrameDetect;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.stampdata.StampEvent;
import com.oplus.postmanservice.diagnosisengine.utils.StampDbHelper;
import com.oplus.postmanservice.utils.DetectFilter;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads performance diagnosis items from the bundled asset, again for each detection. For each
 * requested item number, it runs the matching detector against stamp events from the last month.
 */
public class PerformanceDetectManager {
    /**
     * Method name sent through ContentProviderClient.call to the provider at CONTENT_URI; the DATA
     * string of the reply Bundle is parsed as JSON and its HAVE_UPDATE flag is read.
     */
    private static final String CALL_EXTERNAL_GET_OTA_INFO = "callExternalGetOtaInfo";
    private static final Uri CONTENT_URI = Uri.parse("content://com.oplus.ota/pkgList");
    private static final String DATA = "data";
    private static final String HAVE_UPDATE = "have_update";
    private static final String TAG = PerformanceDetectManager.class.getSimpleName();

    /**
     * startDetect returns this same object, so a result held from an earlier call is cleared and
     * refilled by the next one.
     */
    private final List<DiagnosisData> mDiagnosisDataList = new ArrayList<>();
    /**
     * Keyed by the diagnosisId attribute, which callers pass as the item number. It is never
     * cleared: a repeated id keeps the last item, and a failed parse leaves earlier entries in
     * place.
     */
    private final ArrayMap<String, DiagnosisItemConfig> mDiagnosisItemConfList = new ArrayMap<>();
    /**
     * Reason texts by type, gathered from every diagnosis-reason element and attached to every
     * item config; a repeated type keeps the last text read.
     */
    private final ArrayMap<String, String> mDiagnosisReasonConfList = new ArrayMap<>();

    /**
     * The instance is created when the JVM first initializes this holder, on the first getInstance
     * call. So construction happens once, without explicit locking.
     */
    private static class SingleInstance {
        private static PerformanceDetectManager singleInstance = new PerformanceDetectManager();
    }

    public static PerformanceDetectManager getInstance() {
        return SingleInstance.singleInstance;
    }

    public PerformanceDetectManager() {
        initConfig();
    }

    /**
     * The cutoff date is computed once, so every item in a run shares it. Each number yields one
     * entry even when it is unknown or fails: for three numbers with one unknown, three entries
     * come back, and the unknown one is a fresh DiagnosisData. A duplicated number is detected
     * twice.
     */
    public List<DiagnosisData> startDetect(List<String> diagnosisItemNoList) {
        String date = getOneMonthAgo();
        // Read again so that the result entries follow the detect type of this detection.
        initConfig();
        mDiagnosisDataList.clear();
        for (String diagnosisItemNo : diagnosisItemNoList) {
            DiagnosisItemConfig diagnosisConf = mDiagnosisItemConfList.get(diagnosisItemNo);
            DiagnosisData diagnosisData = new DiagnosisData();
            startDetectInner(diagnosisConf, diagnosisData, date);
            mDiagnosisDataList.add(diagnosisData);
        }
        return mDiagnosisDataList;
    }

    /**
     * getElementsByTagName searches all descendants, so every item element inside each
     * diagnosis-reason is recorded, with its text stored under its type.
     */
    private void initDiagnosisReason(NodeList diagnosisReasonList) {
        for (int i = 0; i < diagnosisReasonList.getLength(); i++) {
            Element diagnosisReason = (Element) diagnosisReasonList.item(i);
            NodeList reason = diagnosisReason.getElementsByTagName("item");
            for (int j = 0; j < reason.getLength(); j++) {
                Element element = (Element) reason.item(j);
                String diagnosisId = element.getAttribute("type");
                mDiagnosisReasonConfList.put(diagnosisId, element.getTextContent());
            }
        }
    }

    /**
     * Reasons are read before the items because each item gets the reason table only when that
     * table is non-empty. IO and XML errors are logged and swallowed, which leaves the maps as
     * they were, so startDetect then finds no config for numbers that are missing.
     */
    private void initConfig() {
        InputStream in = null;
        try {
            in = PostmanApplication.getAppContext().getResources().getAssets()
                    .open("performance_diagnosis_item_conf.xml");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = factory.newDocumentBuilder();
            Document doc = db.parse(in);
            Element elem = doc.getDocumentElement();
            NodeList stampDefineList = elem.getElementsByTagName("diagnosis-item");
            NodeList diagnosisReasonList = elem.getElementsByTagName("diagnosis-reason");
            initDiagnosisReason(diagnosisReasonList);
            for (int processNodeIndex = 0; processNodeIndex < stampDefineList.getLength();
                    processNodeIndex++) {
                Element processNodeItem = (Element) stampDefineList.item(processNodeIndex);
                DiagnosisItemConfig diagnosisItemConfig = new DiagnosisItemConfig();
                diagnosisItemConfig.setDetectTargetClass(
                        processNodeItem.getAttribute("name"));
                diagnosisItemConfig.setDiagnosisId(
                        processNodeItem.getAttribute("diagnosisId"));
                diagnosisItemConfig.setStampId(
                        processNodeItem.getAttribute("stampId"));
                diagnosisItemConfig.setThresholdPerDay(
                        processNodeItem.getAttribute("thresholdPerDay"));
                NodeList diagnosisResultList =
                        processNodeItem.getElementsByTagName("diagnosis-result");
                // Each diagnosis-result element builds its own map and calls setDiagnosisResult,
                // so when there are several elements the last one's map is set last.
                for (int descriptionNodeIndex = 0;
                        descriptionNodeIndex < diagnosisResultList.getLength();
                        descriptionNodeIndex++) {
                    Element diagnoseResult = (Element) diagnosisResultList.item(descriptionNodeIndex);
                    NodeList result = diagnoseResult.getElementsByTagName("item");
                    ArrayMap<String, String> resultMap = new ArrayMap<>();
                    for (int i = 0; i < result.getLength(); i++) {
                        Element element = (Element) result.item(i);
                        String type = element.getAttribute("type");
                        // Self diagnosis leaves out the DamageApp and ZoomGesture results.
                        if (DetectFilter.getInstance().getCurrentDetectType()
                                == DetectTypeEnum.SELF_DIAGNOSIS
                                && ("DamageApp".equals(type) || "ZoomGesture".equals(type))) {
                            continue;
                        }
                        resultMap.put(type, element.getTextContent());
                    }
                    diagnosisItemConfig.setDiagnosisResult(resultMap);

                    // When the table is empty the setter is skipped, and the config keeps its
                    // default reason.
                    if (!mDiagnosisReasonConfList.isEmpty()) {
                        diagnosisItemConfig.setDiagnosisReason(mDiagnosisReasonConfList);
                    }
                }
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

    /**
     * Returns the date one month before today in the system default zone, as eight digits in
     * yyyyMMdd form; this is the date passed to getStamps. minusMonths clamps to a valid day: from
     * the 31st of a month that follows a 30-day month, it gives the 30th.
     */
    private static String getOneMonthAgo() {
        LocalDate now = LocalDate.now();
        LocalDate oneMonthsAgo = now.minusMonths(1);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        return oneMonthsAgo.format(formatter);
    }

    /**
     * The item number is set before the stamp query, so an entry whose query throws or returns no
     * map still carries it; the exception is dropped without a log.
     */
    private void startDetectInner(DiagnosisItemConfig diagnosisItemConfig,
            DiagnosisData diagnosisData, String date) {
        if (diagnosisItemConfig == null) {
            return;
        }
        diagnosisData.setItemNo(diagnosisItemConfig.getDiagnosisId());
        Map<String, List<StampEvent>> eventMap;
        try {
            eventMap =
                    StampDbHelper.getStamps(Collections.singletonList(diagnosisItemConfig.getStampId()), date);
        } catch (Exception exception) {
            return;
        }

        if (null == eventMap) {
            return;
        }
        // Only events under this item's own stamp id count; when there are none, no detector runs
        // and the entry holds just its number.
        List<StampEvent> eventList = eventMap.get(diagnosisItemConfig.getStampId());
        if (eventList != null && eventList.size() > 0) {
            // The diagnosisId must equal one of these literals exactly. An asset id without a case
            // here gets only its number, so adding a detector needs both an asset entry and a
            // case.
            switch (diagnosisItemConfig.getDiagnosisId()) {
                case "020101":
                    PerformanceSkipFrameDetect.getInstance()
                            .detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                case "020102":
                    PerformanceLowMemDetect.getInstance()
                            .detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                case "020103":
                    PerformanceLaunchDetect.getInstance()
                            .detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                case "020106":
                    PerformanceScreenJankDetect.getInstance()
                            .detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                case "020108":
                    PerformanceResponseDetect.getInstance()
                            .detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                case "020110":
                    PerformanceScreenOnOffDetect.getInstance()
                            .detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                case "020111":
                    PerformanceBootUpDetect.getInstance().detect(eventList, diagnosisData, diagnosisItemConfig);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 是否有系统更新
     *
     * @param context context
     * @return 是否有系统更新
     */
    public static boolean isOtaHasUpdate(Context context) {
        // Every failure yields false: no provider reply, a missing or empty DATA string, or JSON
        // that does not parse; optBoolean also gives false when HAVE_UPDATE is absent.
        boolean haveUpdate = false;
        Bundle result = getOTAInfo(context);
        if (result == null) {
            return false;
        }
        String otaInfo = result.getString(DATA);
        if (otaInfo == null || otaInfo.length() == 0) {
            return false;
        }
        JSONObject json;
        try {
            json = new JSONObject(otaInfo);
            haveUpdate = json.optBoolean(HAVE_UPDATE);
        } catch (Exception e) {
            Log.d(TAG, "Format ota json error: " + e.getMessage());
        }
        return haveUpdate;
    }

    /**
     * 获取Ota信息
     *
     * @param context context
     * @return Ota信息
     */
    private static Bundle getOTAInfo(Context context) {
        ContentProviderClient client = null;
        try {
            // With an unstable client, the provider process dying becomes an exception caught
            // below rather than ending this process; null means no provider answers for the URI.
            client =
                    context.getContentResolver().acquireUnstableContentProviderClient(CONTENT_URI);
            if (client == null) {
                return null;
            }
            Bundle bundle = new Bundle();
            // The finally block closes the client only after call has produced the Bundle being
            // returned.
            return client.call(CALL_EXTERNAL_GET_OTA_INFO, "", bundle);

        } catch (Exception e) {
            Log.d(TAG, "Get ota info error: " + e.getMessage());
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
    }
}
