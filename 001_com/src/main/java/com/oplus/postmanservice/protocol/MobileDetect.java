/*
 * Runs a detection request from the connected client. It first clears the shared result state in
 * UnifyResultStructure and the real-time list in DetectHistoryManager. Requests with a device_type
 * go to the IoT path; otherwise each item code is sorted by DiagnosisConfig into history and
 * on-site lists. Unknown items, and on-site items blocked while FieldStatus reports field mode,
 * are answered at once with their own result packets. History items go to DetectHistoryManager and
 * on-site items to EngineerDetectManager, whose OnsiteResultListener uploads the results. Flagged
 * items start a shared clock, and when neither list receives items the finish flag is sent
 * straight away.
 */
package com.oplus.postmanservice.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.packet.DataPacket;
import com.oplus.postmanservice.connector.packet.JsonPayload;
import com.oplus.postmanservice.connector.result.ResultUploader;
import com.oplus.postmanservice.detect.IDetectCompleteListener;
import com.oplus.postmanservice.detect.result.DiagnosisData;
import com.oplus.postmanservice.detectrepairengine.engineer.EngineerDetectManager;
import com.oplus.postmanservice.diagnosisengine.constants.DiagnosisResult;
import com.oplus.postmanservice.diagnosisengine.manager.DetectHistoryManager;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.observer.FieldStatus;
import com.oplus.postmanservice.resultdata.DiagData;
import com.oplus.postmanservice.resultdata.Errors;
import com.oplus.postmanservice.resultdata.ResultData;
import com.oplus.postmanservice.utils.DateUtils;
import com.oplus.postmanservice.utils.DiagnosisConfig;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.UnifyResultStructure;
import com.oplus.postmanservice.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileDetect implements IBaseCmdHandler {
    private static final String TAG = "MobileDetect";

    /**
     * Key of the item-code array, used both in the request and in the DetectCommand JSON built for
     * each route.
     */
    private static final String DETECTING_NUM = "detecting_num";
    private static final String COMMAND = "command";
    private static final String DEVICE_TYPE = "device_type";
    /**
     * On-site items that are answered with an interrupt result instead of being run while
     * FieldStatus reports field mode.
     */
    private static final String PA_LAUNCH_ITEM = "050501";
    private static final String WIFI_DIAGNOSIS_ITEM = "060204";
    /**
     * Passed to UnifyResultStructure.startClock when at least one item needs a timeout.
     */
    private static final int TIME_OUT_VALUE = 300000;

    /**
     * An item whose DiagnosisConfig.getNoTimeOut() value equals this string is added to the
     * timeout list.
     */
    private static final String NEED_TIME_OUT = "0";
    /**
     * Values of DiagnosisConfig.getItemType() that route an item to history or on-site detection.
     * Any other value, or none, marks the item unsupported.
     */
    private static final String HISTORY_TYPE = "1";
    private static final String ONSITE_TYPE = "2";
    private static final String PROTOCOL_VERSION = "protocol_version";

    @Override
    public void handleCommand(JSONObject dataJson) throws IOException {
        Log.d(TAG, "dataJson command: " + dataJson);
        Reporter.reportDiagnosisStarted();

        // Resets the shared result state before any item is registered, so expected items and
        // timeouts from an earlier request do not carry over. The steps below only add to these
        // sets.
        UnifyResultStructure.setSendFinishFlag(false);
        UnifyResultStructure.getDetectItemsNeedTimeOut().clear();
        UnifyResultStructure.getDetectItemsDeserve().clear();
        DetectHistoryManager.getInstance().clearAllRealTimeDetections();

        // judge diagnosis type by device_type
        if (dataJson.has(DEVICE_TYPE)) {
            // The IoT path returns early, so none of the classification, timeout or finish-flag
            // steps below run for it.
            handleIotCommand(dataJson);
            return;
        }

        List<String> detectHistory = new ArrayList<>();
        List<String> detectOnsite = new ArrayList<>();
        List<String> needTimeOut = new ArrayList<>();

        try {
            // A missing or non-array detecting_num throws and is caught below, leaving the lists
            // empty or partly filled. For example, a request without the array ends with only the
            // finish flag.
            JSONArray jsonArray = dataJson.getJSONArray(DETECTING_NUM);
            Reporter.reportRequestForDiagnosis(jsonArray.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                String detectingNum = jsonArray.getString(i);

                // Without a type map every item is skipped silently: no result packet and no
                // timeout, and the empty lists lead to the finish flag.
                if (DiagnosisConfig.getItemType() != null) {
                    if (HISTORY_TYPE.equals(DiagnosisConfig.getItemType().get(detectingNum))) {
                        detectHistory.add(detectingNum);
                    } else if (ONSITE_TYPE.equals(DiagnosisConfig.getItemType().get(detectingNum))) {
                        // On-site items 060204 and 050501 in field mode are answered by
                        // sendWithInterrupt inside these checks and left out of the dispatch list.
                        if (!hasWifiHandling(detectingNum) && !hasPALaunch(detectingNum)) {
                            detectOnsite.add(detectingNum);
                        }
                    } else {
                        // An item the type map does not know is answered right away with a "t2"
                        // result, which is both stored in the total result and written to the
                        // session.
                        Log.d(TAG, "Diagnosis item does not exist: " + detectingNum);
                        ResultData result = unsupportedCmd(detectingNum);
                        Gson gson = new Gson();
                        // If the conversion fails, the empty object is still wrapped and written.
                        JSONObject resultJson = new JSONObject();

                        try {
                            resultJson = new JSONObject(gson.toJson(result));
                            UnifyResultStructure.addToTotalResult(resultJson);
                        } catch (JSONException exception) {
                            Log.e(TAG, "resultData to json error! = " + exception.toString());
                        }

                        JsonPayload resultPayload = new JsonPayload();
                        resultPayload.setJson(resultJson);
                        DataPacket resultDataPacket = new DataPacket("data", 0, resultPayload);

                        // Without a session the result is kept only in the total result store.
                        if (ConnectionHolder.session != null) {
                            ConnectionHolder.session.write(resultDataPacket);
                        } else {
                            Log.d(TAG, "Send unsupported diagnostic result to PC error!!! ");
                        }
                    }

                    // Checked for every item once the type map exists, including unsupported and
                    // interrupted ones, so those can still land in the timeout list.
                    if (NEED_TIME_OUT.equals(DiagnosisConfig.getNoTimeOut().get(detectingNum))) {
                        needTimeOut.add(detectingNum);
                    }
                }
            }
        } catch (JSONException exception) {
            Log.e(TAG, "Distinguish Type Failed!!!", exception);
        }

        Log.d(TAG, "detectHistory: " + detectHistory);
        Log.d(TAG, "detectOnsite: " + detectOnsite);
        Log.d(TAG, "needTimeOut: " + needTimeOut);

        Reporter.reportDistributeDiagnosisItems();

        // Item 090102 is taken out of the on-site dispatch but still registered as expected and as
        // a real-time detection, and it is removed from the timeout list. For example, on-site
        // [090102, 010101] dispatches only 010101.
        if (!detectOnsite.isEmpty() && detectOnsite.contains("090102")) {
            detectOnsite.remove("090102");
            UnifyResultStructure.getDetectItemsDeserve().add("090102");
            DetectHistoryManager.getInstance().
                    addRealTimeDetections("090102");
            needTimeOut.remove("090102");
        }

        // start a timer for the diagnosis items that needing time out
        if (!needTimeOut.isEmpty()) {
            // One clock covers the whole batch; the item codes are added to the timeout set after
            // the clock is started.
            UnifyResultStructure.startClock(TIME_OUT_VALUE);
            UnifyResultStructure.getDetectItemsNeedTimeOut().addAll(needTimeOut);
        }

        // history detection
        if (!detectHistory.isEmpty()) {
            // History items are registered as expected results before detection starts.
            UnifyResultStructure.getDetectItemsDeserve().addAll(detectHistory);
            Gson gson = new Gson();
            JSONObject jsonHistory = new JSONObject();

            try {
                // Gson writes {"command":<request command>,"detecting_num":[...]} and omits the
                // unset protocol_version, since Gson skips null fields by default.
                DetectCommand detectCommand = new DetectCommand();
                detectCommand.setCommand(dataJson.getString(COMMAND));
                detectCommand.setDetectingNum(detectHistory);
                jsonHistory = new JSONObject(gson.toJson(detectCommand));
            } catch (JSONException exception) {
                // If the request has no readable command, the history JSON stays empty, and
                // startDetectionHistory sends its empty-list ack instead of starting detection.
                Log.e(TAG, "handleCommand() jsonHistory error" + exception.toString());
            }

            Log.d(TAG, "History jsonHistory: " + jsonHistory);
            Reporter.reportDiagnosisForHistoryItem(detectHistory.toString());
            startDetectionHistory(jsonHistory);
        }

        // onsite detection
        if (!detectOnsite.isEmpty()) {
            // On-site items are registered the same way. If their JSON build fails,
            // startDetectionOnsite finds no array and passes an empty list.
            UnifyResultStructure.getDetectItemsDeserve().addAll(detectOnsite);
            Gson gson = new Gson();
            JSONObject jsonOnsite = new JSONObject();

            try {
                DetectCommand detectCommand = new DetectCommand();
                detectCommand.setCommand(dataJson.getString(COMMAND));
                detectCommand.setDetectingNum(detectOnsite);
                jsonOnsite = new JSONObject(gson.toJson(detectCommand));
            } catch (JSONException exception) {
                Log.e(TAG, "handleCommand() jsonOnsite error" + exception.toString());
            }

            Log.d(TAG, "Onsite jsonOnsite: " + jsonOnsite);
            Reporter.reportDiagnosisForOnSiteItem(detectOnsite.toString());
            startDetectionOnsite(jsonOnsite);
        }

        // Reported for every request that is not an IoT request, whatever was dispatched.
        reportDetectInfo(dataJson, detectHistory, detectOnsite);

        // Nothing was dispatched, for example because every item was unsupported or interrupted,
        // so the finish flag is sent here.
        if (detectOnsite.isEmpty() && detectHistory.isEmpty()) {
            UnifyResultStructure.sendFinishFlag();
        }
    }

    /**
     * True only for item 060204 while FieldStatus reports field mode. In that case the interrupt
     * result is sent as a side effect.
     */
    public boolean hasWifiHandling(String detectingNum) {
        boolean needSend = WIFI_DIAGNOSIS_ITEM.equals(detectingNum) && FieldStatus.getInstance().isField();
        if (needSend) {
            sendWithInterrupt(detectingNum);
        }
        return needSend;
    }

    /**
     * Same check for item 050501. Because of the && short circuit, it is called only when
     * hasWifiHandling returned false.
     */
    public boolean hasPALaunch(String detectingNum) {
        boolean needSend = PA_LAUNCH_ITEM.equals(detectingNum) && FieldStatus.getInstance().isField();
        if (needSend) {
            sendWithInterrupt(detectingNum);
        }
        return needSend;
    }

    /**
     * Builds a mobile_detect_result with one entry: the item code, the INTERRUPT code and a single
     * "t1" error with no params. The error is added to the list before its fields are set, which
     * works because the list holds the same object.
     */
    private void sendWithInterrupt(String detectingNum) {
        Errors error = new Errors();
        DiagData data = new DiagData();

        data.getErrors().add(error);
        data.setItemNo(detectingNum);
        error.setErrorNo("t1");
        data.setDiagResult(DiagnosisResult.INTERRUPT.getCode());
        error.getParams().clear();

        ResultData result = new ResultData();
        result.setCommand("mobile_detect_result");
        result.getDiagData().add(data);

        // The item is removed from receive tracking before its result is stored and then written
        // to the session, if one exists.
        UnifyResultStructure.removeReceiveItem(detectingNum);
        Gson gson = new Gson();
        JSONObject resultJson = new JSONObject();

        try {
            resultJson = new JSONObject(gson.toJson(result));
            UnifyResultStructure.addToTotalResult(resultJson);
        } catch (JSONException exception) {
            Log.e(TAG, "sendResultToPCTools() " + exception.toString());
        }

        JsonPayload resultPayload = new JsonPayload();
        resultPayload.setJson(resultJson);
        DataPacket resultDataPacket = new DataPacket("data", 0, resultPayload);

        if (ConnectionHolder.session != null) {
            ConnectionHolder.session.write(resultDataPacket);
        }
    }

    private void startDetectionOnsite(JSONObject jsonOnsite) {
        // optString on an array returns its JSON text, so the status is "1" whenever detecting_num
        // is present and "2" when it is absent.
        String extractInfo = jsonOnsite.optString(DETECTING_NUM);
        String status = "2";
        if (!TextUtils.isEmpty(extractInfo)) {
            status = "1";
        }

        try {
            jsonOnsite.put("status", status);
        } catch (JSONException e) {
            Log.e(TAG, "startDetection() ", e);
        }

        List<String> onsiteItems = new ArrayList<>();
        // A missing array gives an empty item list rather than an error.
        JSONArray items = jsonOnsite.optJSONArray(DETECTING_NUM);
        for (int i = 0; items != null && i < items.length(); i++) {
            onsiteItems.add(items.optString(i));
        }
        EngineerDetectManager.Companion.getInstance().startDetection(onsiteItems, 0, new OnsiteResultListener());
    }

    /**
     * The on-site (engineer-mode) results, sent to the PC as mobile_detect_result.
     */
    private static class OnsiteResultListener implements IDetectCompleteListener<DiagnosisData> {
        /**
         * Serializes the whole result list with Gson into diag_data and uploads it as one
         * mobile_detect_result. onCancel and onFinish send nothing.
         */
        @Override
        public void onComplete(List<? extends DiagnosisData> result) {
            try {
                JSONObject json = new JSONObject();
                json.put(COMMAND, "mobile_detect_result");
                json.put("diag_data", new JSONArray(new Gson().toJson(result)));
                ResultUploader.send(json, "1");
            } catch (JSONException exception) {
                Log.e(TAG, "onsite result error " + exception);
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Sends a diagnosis_item_info event with the raw request and the two item lists as strings.
     */
    private void reportDetectInfo(JSONObject dataJson, List<String> detectHistory,
                                  List<String> detectOnsite) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("item_info", dataJson.toString());
        eventMap.put("history_items", detectHistory.toString());
        eventMap.put("onsite_items", detectOnsite.toString());
        EventReporter.report(PostmanApplication.getAppContext(), "diagnosis_item_info",
                eventMap);
    }

    /**
     * Reached from handleCommand, the array is missing only when building the JSON failed and left
     * the object empty. The client then gets an ack whose command is just "_result", sent with
     * "2"; otherwise the items go to DetectHistoryManager.
     */
    private void startDetectionHistory(JSONObject object) {
        JSONArray detectingNumArray = object.optJSONArray(DETECTING_NUM);
        if (detectingNumArray == null || detectingNumArray.length() < 1) {
            JSONObject jsonHistoryAck = new JSONObject();
            try {
                jsonHistoryAck.put(COMMAND, object.optString(COMMAND) + "_result");
            } catch (JSONException exception) {
                Log.e(TAG, "startDetection() " + exception.toString());
            }

            Utils.ackToClient(jsonHistoryAck, "2");
        } else {
            DetectHistoryManager.getInstance().startDetect(detectingNumArray);
        }
    }

    /**
     * Reads device_type and the item codes. A parse failure leaves the type empty or the list
     * partly filled, yet the items are still registered and startIotDetect is still called.
     */
    private void handleIotCommand(JSONObject dataJson) throws IOException {
        String deviceType = "";
        List<String> detectingNumList = new ArrayList<>();

        try {
            deviceType = dataJson.getString(DEVICE_TYPE);
            JSONArray jsonArray = dataJson.getJSONArray(DETECTING_NUM);
            for (int i = 0; i < jsonArray.length(); i++) {
                detectingNumList.add(jsonArray.getString(i));
            }
        } catch (JSONException exception) {
            Log.e(TAG, "handleIotCommand JSONException", exception);
        }

        // Items are registered as expected results before the IoT detection starts.
        UnifyResultStructure.getDetectItemsDeserve().addAll(detectingNumList);
        DetectHistoryManager.getInstance().startIotDetect(deviceType, detectingNumList);
    }

    /**
     * Result for an unknown item: status "1", diagnosis result "2" and a single "t2" error.
     */
    private ResultData unsupportedCmd(String detectingNum) {
        ResultData result = new ResultData();
        result.setCommand("mobile_detect_result");
        result.setStatus("1");

        String diagResult = "2";
        DiagData data = new DiagData();

        data.setItemNo(detectingNum);
        data.setDiagResult(diagResult);

        Errors error = new Errors();
        error.setErrorNo("t2");
        data.getErrors().add(error);
        result.getDiagData().add(data);

        return result;
    }

    /**
     * Records the stages of a request as events keyed diag_type; only the start event carries the
     * current time.
     */
    private static class Reporter {
        private static final String EV_KEY_DIAG_TYPE = "diag_type";
        private static final String EV_VALUE_START_DIAG = "start_diag";
        private static final String EV_VALUE_REQUEST_DIAG = "request_diag";
        private static final String EV_VALUE_DISTRIBUTE_DIAG = "distribute_diag";
        private static final String EV_VALUE_DIAG_HISTORY_ITEMS = "diag_history_items";
        private static final String EV_VALUE_DIAG_ONSITE_ITEMS = "diag_onsite_items";

        static void reportDiagnosisStarted() {
            new EventReporter.Builder(EV_KEY_DIAG_TYPE, EV_VALUE_START_DIAG)
                    .setLogMap("time", DateUtils.formatCurrentTime())
                    .report();
        }

        static void reportRequestForDiagnosis(String diagItems) {
            new EventReporter.Builder(EV_KEY_DIAG_TYPE, EV_VALUE_REQUEST_DIAG)
                    .setLogMap("item_info", diagItems)
                    .report();
        }

        static void reportDistributeDiagnosisItems() {
            new EventReporter.Builder(EV_KEY_DIAG_TYPE, EV_VALUE_DISTRIBUTE_DIAG)
                    .report();
        }

        static void reportDiagnosisForHistoryItem(String diagItems) {
            new EventReporter.Builder(EV_KEY_DIAG_TYPE, EV_VALUE_DIAG_HISTORY_ITEMS)
                    .setLogMap("item_info", diagItems)
                    .report();

        }

        static void reportDiagnosisForOnSiteItem(String diagItems) {
            new EventReporter.Builder(EV_KEY_DIAG_TYPE, EV_VALUE_DIAG_ONSITE_ITEMS)
                    .setLogMap("item_info", diagItems)
                    .report();
        }
    }

    /**
     * Gson model for the command sent to the history and on-site paths. The annotation value names
     * are written, and the alternates are only accepted when parsing.
     */
    public static class DetectCommand implements Serializable {
        @SerializedName(value = "command", alternate = {"Command"})
        private String mCommand;
        @SerializedName(value = "protocol_version", alternate = {"ProtocolVersion"})
        private String mProtocolVersion;
        @SerializedName(value = "detecting_num", alternate = {"DetectingNum"})
        private List<String> mDetectingNum = new ArrayList<>();

        public DetectCommand() {
        }

        public String getCommand() {
            return mCommand;
        }

        public List<String> getDetectingNum() {
            return mDetectingNum;
        }

        public String getProtocolVersion() {
            return mProtocolVersion;
        }

        public void setCommand(String command) {
            this.mCommand = command;
        }

        /**
         * Stores the given list itself, so later changes to the caller's list show up here.
         */
        public void setDetectingNum(List<String> DetectingNum) {
            this.mDetectingNum = DetectingNum;
        }

        public void setProtocolVersion(String ProtocolVersion) {
            this.mProtocolVersion = ProtocolVersion;
        }
    }
}
