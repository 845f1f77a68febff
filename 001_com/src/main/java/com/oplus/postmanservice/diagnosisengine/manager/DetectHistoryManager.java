/*
 * Routes diagnosis requests to detection modules loaded by class name. The constructor reads an
 * asset XML once and maps each diagnosis id to a module name. startDetect and startSingleDetection
 * look ids up in that map, group them per module, create each module through DetectModuleFactory
 * and run it on its own thread. If a module throws, all of its ids are uploaded as failed. The
 * earphone methods drive one fixed module directly, and a separate list counts real-time items.
 * The listener must be set before a detect call if the modules created in that call are to receive
 * it.
 */
package com.oplus.postmanservice.diagnosisengine.manager;

import android.text.TextUtils;
import android.util.Xml;

import com.google.gson.Gson;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.connector.result.ResultUploader;
import com.oplus.postmanservice.diagnosisengine.BaseDetection;
import com.oplus.postmanservice.diagnosisengine.IDetectionTestListener;
import com.oplus.postmanservice.diagnosisengine.resultdata.DiagnosisData;
import com.oplus.postmanservice.diagnosisengine.resultdata.ErrorData;
import com.oplus.postmanservice.utils.FileUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.UnifyResultStructure;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DetectHistoryManager {
    private static final String TAG = "DetectManager";
    private static final String MODULE_APPENDIX = "Detection";
    private static final String SWITCHES_DETECTION = "Switches";
    private static final String MODULE_ERROR_NO = "t6";
    /**
     * Result code and error number written into each DiagnosisData when a module throws; see
     * sendErrorResult.
     */
    private static final String MODULE_DIAG_RESULT_T4 = "3";
    private static final String EARPHONE_MODULE = "EarphoneDetection";
    private static final String EARPHONE_TYPE = "4";

    private static final String DETECT_ITEM_CONFIG = "detect_item_config.xml";
    private static final String TAG_MODULE = "module";
    private static final String ATTR_DIAGNOSIS_ID = "diagnosis_id";
    private static final String ATTR_NAME = "name";
    private static DetectHistoryManager sInstance;
    /**
     * Keyed by diagnosis id, with the config "name" attribute plus "Detection" as the value. Only
     * the constructor fills it, and a repeated id keeps the module from the later tag.
     */
    private final Map<String, String> mDiagnosisIDMap = new HashMap<>();
    private final Set<String> mSwitchID = new HashSet<>();
    // save diagnosis items which can not get diagnosis results for now, like real-time diagnosis items
    private final List<String> mRealTimeDetections = new ArrayList<>();
    private IDetectionTestListener mIDetectionTestListener;

    public DetectHistoryManager() {
        initConfig();
    }

    /**
     * Walks the whole XML and handles each module start tag. A parse or read error is logged and
     * stops parsing, leaving whatever ids were mapped so far, and the stream is closed in every
     * case.
     */
    private void initConfig() {
        InputStream inputStream = null;
        try {
            inputStream = PostmanApplication.getAppContext().getResources().getAssets().open(DETECT_ITEM_CONFIG);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, null);
            int eventType = parser.getEventType();
            String tagName;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    if (TAG_MODULE.equals(tagName)) {
                        parseTag(parser);
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "parseLogConfig() error ", e);
        } finally {
            FileUtils.closeStream(inputStream);
        }
    }

    private void parseTag(XmlPullParser parser) {
        // For name="Switches" this yields "SwitchesDetection", the class name later passed to
        // DetectModuleFactory.
        String mName = parser.getAttributeValue(null, ATTR_NAME) + MODULE_APPENDIX;
        String moduleNames = parser.getAttributeValue(null, ATTR_DIAGNOSIS_ID);

        try {
            // Ids are comma-separated with no trimming, so "a, b" maps "a" and " b". An empty
            // attribute maps the empty id, which startDetect skips.
            String[] moduleNameArray = moduleNames.split(",");
            for (int position = 0; position < moduleNameArray.length; position++) {
                String diagnosisId = moduleNameArray[position];
                mDiagnosisIDMap.put(diagnosisId, mName);
                if (SWITCHES_DETECTION.equals(parser.getAttributeValue(null, ATTR_NAME))) {
                    mSwitchID.add(diagnosisId);
                }
            }
        } catch (PatternSyntaxException e) {
            Log.e(TAG, "parseTag " + e.toString());
        }
    }

    /**
     * Returns the internal set itself, so changes a caller makes show up in the manager.
     */
    public Set<String> getSwitchID() {
        return mSwitchID;
    }

    /**
     * Lazily creates the shared instance under the class lock. The constructor is public, so
     * separate instances are still possible, and each one parses the config again.
     */
    public static synchronized DetectHistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new DetectHistoryManager();
        }
        return sInstance;
    }

    /**
     * Stored for later calls; startDetect and startSingleDetection hand it to each module they
     * create.
     */
    public void setDetectionTestListener(IDetectionTestListener listener) {
        mIDetectionTestListener = listener;
    }

    public void startDetect(JSONArray diagnosisIDArray) {
        String diagnosisID;
        // Groups ids by module so each module runs once per request. For example, ["a","b","c"]
        // with a and c mapped to XDetection gives XDetection=[a, c]. A repeated id is added to its
        // list twice.
        Map<String, List<String>> detectItemMap = new HashMap<String, List<String>>();
        for (int index = 0; index < diagnosisIDArray.length(); index++) {
            try {
                // An unreadable element becomes empty and is skipped below, so one bad entry does
                // not stop the rest.
                diagnosisID = diagnosisIDArray.getString(index);
            } catch (JSONException e) {
                e.printStackTrace();
                diagnosisID = "";
            }
            if (diagnosisID.isEmpty()) {
                continue;
            }

            String className = mDiagnosisIDMap.get(diagnosisID);
            if (className != null) {
                if (detectItemMap.containsKey(className)) {
                    detectItemMap.get(className).add(diagnosisID);
                } else {
                    List<String> detectItemList = new ArrayList<String>();
                    detectItemList.add(diagnosisID);
                    detectItemMap.put(className, detectItemList);
                }
            } else {
                // Unknown ids are reported to the listener when one is set; otherwise they are
                // dropped without a log.
                if (mIDetectionTestListener != null) {
                    mIDetectionTestListener.detectionResult("Diagnosis item does not exist: " + diagnosisID);
                }
            }
        }

        // HashMap order decides the start order, and each module runs on its own thread, so
        // modules finish in no fixed order.
        for (Map.Entry<String, List<String>> entry : detectItemMap.entrySet()) {
            String className = entry.getKey();
            List<String> detectValueList = entry.getValue();

            BaseDetection detectModule = DetectModuleFactory.getDetectModule(className);
            if (detectModule != null) {
                if (mIDetectionTestListener != null) {
                    detectModule.setDetectionTestListener(mIDetectionTestListener);
                }
                startModuleDetect(detectModule, detectValueList);
            } else {
                Log.e(TAG, "startDetect detectModule not found");
            }
        }
    }

    private void startModuleDetect(BaseDetection detectModule, List<String> testItemList) {
        // Detection runs off the caller's thread. On any exception, the ids are first removed from
        // UnifyResultStructure's received items, then reported through the error result, and only
        // then is the finish flag sent.
        new Thread(() -> {
            try {
                detectModule.run(testItemList);
            } catch (Exception e) {
                Log.w(TAG, "startModuleDetect() error occurred in " + detectModule, e);
                UnifyResultStructure.removeReceiveItem(testItemList);
                sendErrorResult(testItemList);
                UnifyResultStructure.sendFinishFlag();
            }
        }).start();
    }

    /**
     * Runs one id by itself. Unlike startDetect, an unknown id is only logged and the listener is
     * not told.
     */
    public void startSingleDetection(String diagnosisId) {
        String className = mDiagnosisIDMap.get(diagnosisId);
        if (TextUtils.isEmpty(className)) {
            Log.e(TAG, "not found diagnosis： " + diagnosisId);
            return;
        }
        List<String> allItems = new ArrayList<>(1);
        allItems.add(diagnosisId);
        BaseDetection targetModule = DetectModuleFactory.getDetectModule(className);
        if (targetModule != null) {
            if (mIDetectionTestListener != null) {
                targetModule.setDetectionTestListener(mIDetectionTestListener);
            }
            startModuleDetect(targetModule, allItems);
        } else {
            Log.e(TAG, "start detection fail: " + className);
        }
    }

    /**
     * Builds one DiagnosisData per id with error number "t6" and result "3", wraps them in a
     * "mobile_detect_result" command, converts that through Gson into a JSONObject and uploads it.
     * A JSON conversion error is only logged, and nothing is uploaded.
     */
    private void sendErrorResult(List<String> detectItems) {
        List<DiagnosisData> diagDataList = new ArrayList<>();
        for (String item : detectItems) {
            DiagnosisData diagData = new DiagnosisData();
            diagData.setItemNo(item);

            ErrorData errorData = new ErrorData();
            errorData.setErrorNo(MODULE_ERROR_NO);
            diagData.addErrorData(errorData);
            diagData.setDiagnosisResult(MODULE_DIAG_RESULT_T4);
            diagDataList.add(diagData);
        }
        Gson gson = new Gson();
        BaseDetection.ResultData result = new BaseDetection.ResultData();
        result.setCommand("mobile_detect_result");
        result.setDiagData(diagDataList);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = new JSONObject(gson.toJson(result));
            Log.d(TAG, "sendErrorResult: " + jsonObject.toString());
            ResultUploader.upload(jsonObject, "1");
        } catch (JSONException e) {
            Log.e(TAG, "BaseDetection onDetectComplete json error" + e.toString());
        }
    }

    /**
     * Each earphone method asks the factory again, and the factory builds a new instance per call.
     * So start, getIotInfo, run and stopDetect land on different objects unless the module class
     * shares state itself.
     */
    public void startIotServices() {
        BaseDetection earPhoneDetection = DetectModuleFactory.getDetectModule(EARPHONE_MODULE);
        if (earPhoneDetection != null) {
            earPhoneDetection.start();
        } else {
            Log.e(TAG, "startIotServices detectModule not found");
        }
    }

    public void notifyGetIotInfo() {
        BaseDetection earPhoneDetection = DetectModuleFactory.getDetectModule(EARPHONE_MODULE);
        if (earPhoneDetection != null) {
            earPhoneDetection.getIotInfo();
        } else {
            Log.e(TAG, "notifyGetIotInfo detectModule not found");
        }
    }

    /**
     * Only type "4" is handled, and run executes on the caller's thread with its IOException
     * passed up; other types do nothing.
     */
    public void startIotDetect(String type, List<String> allItem) throws IOException {
        switch (type) {
            case EARPHONE_TYPE:
                BaseDetection earPhoneDetection = DetectModuleFactory.getDetectModule(EARPHONE_MODULE);
                if (earPhoneDetection != null) {
                    earPhoneDetection.run(allItem);
                } else {
                    Log.e(TAG, "startIotDetect detectModule not found");
                }
                break;
            default:
                break;
        }
    }

    public void stopIotDetect(String type) {
        switch (type) {
            case EARPHONE_TYPE:
                BaseDetection earPhoneDetection = DetectModuleFactory.getDetectModule(EARPHONE_MODULE);
                if (earPhoneDetection != null) {
                    earPhoneDetection.stopDetect();
                } else {
                    Log.e(TAG, "stopIotDetect detectModule not found");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Duplicates are kept, and removeRealTimeDetections drops one occurrence per call, so an id
     * added twice must be removed twice.
     */
    public void addRealTimeDetections(final String detectionId) {
        mRealTimeDetections.add(detectionId);
    }

    public void removeRealTimeDetections(final String detectionId) {
        mRealTimeDetections.remove(detectionId);
    }

    public void clearAllRealTimeDetections() {
        mRealTimeDetections.clear();
    }

    /**
     * Get the size of the list of ongoing real-time diagnostic items
     *
     * @return count of unfinished items
     */
    public int getUnfinishedRealTimeItemCount() {
        return mRealTimeDetections.size();
    }

}
