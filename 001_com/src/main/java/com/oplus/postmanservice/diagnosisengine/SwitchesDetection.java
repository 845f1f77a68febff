/*
 * Builds a lookup from diagnosis id to detector class name by reading an XML asset once in the
 * constructor, then runs the detectors for a requested list of ids in parallel. run() turns each
 * id into a detector through DetectSwitchesFactory and submits it to a five-thread pool wrapped in
 * a completion service. It hands each finished DiagnosisData to onDetectComplete as soon as it
 * arrives. The map is filled at construction and only read afterwards.
 */
package com.oplus.postmanservice.diagnosisengine;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Xml;

import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.diagnosisengine.encryption.CheckPrivacyPwdActivity;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SwitchesDetection extends BaseDetection {
    private static final String TAG = "SwitchesDetection";
    /**
     * Caps how many switch detections run at once; further tasks wait in the pool's queue.
     */
    private final int THREAD_NUMBER = 5;
    private static final String SWITCH_ITEM_CONFIG = "switch_item_config.xml";
    private static final String TAG_CLASSIFICATION = "classification";
    private static final String ATTR_CLASS_NAME = "class_name";
    private static final String ATTR_DIAGNOSIS_ID = "diagnosis_id";
    /**
     * Keyed by the diagnosis_id attribute with class_name as value; if an id appears twice, the
     * class name from the last classification tag read wins.
     */
    private final Map<String, String> mDiagnosisIDMap = new HashMap<String, String>();

    public SwitchesDetection() {
        initSwitchConfig();
    }

    /**
     * init switch config info
     */
    private void initSwitchConfig() {
        // Declared outside the try so the finally block can close whatever stream was opened, also
        // when parsing fails midway.
        InputStream inputStream = null;
        try {
            Resources res = PostmanApplication.getAppContext().getResources();
            AssetManager am = res.getAssets();
            inputStream = am.open(SWITCH_ITEM_CONFIG);
            XmlPullParser xmlPullParser = Xml.newPullParser();
            // A null encoding lets the parser work out the encoding from the document itself.
            xmlPullParser.setInput(inputStream, null);
            int eventType = xmlPullParser.getEventType();
            String tagName = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = xmlPullParser.getName();
                    if (TAG_CLASSIFICATION.equals(tagName)) {
                        parseTag(xmlPullParser);
                    }
                }

                // Every start tag in the document is checked, so a classification element is
                // picked up at any nesting depth.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // On a malformed file or missing asset the map keeps the entries parsed before the
            // failure, and ids with no entry reach the factory as null.
            Log.e(TAG, "parseLogConfig() error ", e);
        } finally {
            FileUtils.closeStream(inputStream);
        }
    }

    /**
     * Parse Switch Xml,put (diagnosisId, className) to Map, Parse one
     * classification tag per call
     *
     * @param xmlPullParser xml parser
     */
    private void parseTag(XmlPullParser xmlPullParser) {
        String className = xmlPullParser.getAttributeValue(null, ATTR_CLASS_NAME);
        String diagnosisId = xmlPullParser.getAttributeValue(null, ATTR_DIAGNOSIS_ID);
        // A missing attribute yields null from getAttributeValue, and HashMap accepts a null key
        // or value, so such a tag is stored rather than rejected.
        mDiagnosisIDMap.put(diagnosisId, className);
    }

    @Override
    public void run(List<String> switchList) {
        android.util.Log.d(TAG, "Switches detect: " + switchList);

        ExecutorService pool = Executors.newFixedThreadPool(THREAD_NUMBER);
        // Futures come back in finishing order, not submission order, so onDetectComplete sees
        // results in the order the detectors finish.
        CompletionService<DiagnosisData> completionService = new ExecutorCompletionService<>(pool);
        int submitted = 0;
        for (int i = 0; i < switchList.size(); i++) {
            String diagnosisId = switchList.get(i);
            ISwitchDetection switchDetection =
                    DetectSwitchesFactory.getDetectClass(mDiagnosisIDMap.get(diagnosisId));
            // Ids the factory cannot resolve are skipped and produce no result; for example, three
            // ids with one unresolved give two tasks and two take() calls below.
            if (switchDetection != null) {
                completionService.submit(new SwitchDetectThread(switchDetection, diagnosisId));
                submitted++;
            }
        }

        // only wait for as many results as tasks were submitted
        int total = submitted;
        for (int i = 0; i < total; i++) {
            android.util.Log.d(TAG, "switch detection total is " + total + " , now receiving NO "
                    + i);
            try {
                Future<DiagnosisData> future = completionService.take();
                DiagnosisData diagnosisData = future.get();

                List<DiagnosisData> resultsList = new ArrayList<>();
                resultsList.add(diagnosisData);

                // Each result is delivered alone in a fresh one-element list rather than batched
                // with the others.
                onDetectComplete(resultsList);
            } catch (Exception e) {
                android.util.Log.e(TAG, "Error happen when getting results! ", e);
            } finally {
                // shutdown() stops new submissions but lets tasks already queued finish, so later
                // iterations still receive their results; repeated calls have no further effect.
                pool.shutdown();
            }

        }
        CheckPrivacyPwdActivity.resetCheckStatus(); // reset the status of if check the privacy
        // password or not
    }



    @Override
    public String getVersionName() {
        return "1.0.0";
    }
}
