/*
 * Gathers detect results into a JSON array, tracks item numbers still awaiting a result, and sends
 * each result plus a closing FINISH or REBOOT message to the client over ConnectionHolder.session.
 * Callers add item numbers to the live sets from getDetectItemsDeserve and
 * getDetectItemsNeedTimeOut and drop them with removeReceiveItem as results arrive. They then call
 * sendFinishFlag, which only acts once the first set is empty and no finish has been sent.
 * startClock arms a timeout that fails the remaining timeout items with error "t5" and then tries
 * to finish. In field status 1 the finish also carries getDetectDetail's device info and gathered
 * results.
 */
package com.oplus.postmanservice.utils;

import com.oplus.postmanservice.common.utils.Log;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.res.ResourceIds;
import com.oplus.postmanservice.connector.ConnectionHolder;
import com.oplus.postmanservice.connector.packet.DataPacket;
import com.oplus.postmanservice.connector.packet.JsonPayload;
import com.oplus.postmanservice.constants.DetectTypeEnum;
import com.oplus.postmanservice.entity.DeviceInfo;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.observer.FieldStatus;
import com.oplus.postmanservice.resultdata.DiagData;
import com.oplus.postmanservice.resultdata.Errors;
import com.oplus.postmanservice.resultdata.ResultData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.text.StringEscapeUtils;
import org.apache.mina.util.ConcurrentHashSet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifyResultStructure {

    private static final String TAG = "UnifyResultStructure";

    /**
     * Item numbers the timeout task will report as failed if they are still here when it fires.
     */
    private static final ConcurrentHashSet<String> DETECT_ITEMS_NEED_TIME_OUT = new ConcurrentHashSet<>();

    /**
     * Item numbers still awaited; sendFinishFlag returns without sending while this is non-empty.
     */
    private static final ConcurrentHashSet<String> DETECT_ITEMS_DESERVE = new ConcurrentHashSet<>();
    /**
     * Every message that passes through a sendResultToClient overload is appended here;
     * clearTotalResult swaps in a new array rather than emptying this one.
     */
    private static volatile JSONArray uploadResult = new JSONArray();
    private static final String DEVICE_INFO = "device_info";
    private static final String DETECT_RESULT = "detect_result";
    private static final String FINISH_COMMAND = "command";
    private static final String FINISH_STATUS = "status";
    private static final String DIAGNOSIS_TIME = "diagnosis_time";
    private static final String DIAGNOSTICIAN_TYPE = "diagnostician_type";

    /**
     * Shared timer for startClock. A timeout that fires with items pending cancels it and sets it
     * to null, and the next startClock call makes a new one.
     */
    private static Timer timerClock = new Timer();

    private static String sDiagnosticianType;

    /**
     * Set on the first finish so later calls return early, until setSendFinishFlag(false) resets
     * it.
     */
    private static boolean sendFinishFlag;
    private static boolean needReboot = false;
    /**
     * Set to true by the first showRebootDialog call, which makes later calls return at once.
     */
    private static boolean isRebootDialogShow = false;
    private static final int MSG_REBOOT_DEVICE = 1001;

    /**
     * Runs on the main looper; it shows the reboot dialog and handles the delayed auto-reboot
     * message.
     */
    private static Handler mHandler = new Handler(PostmanApplication.getAppContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REBOOT_DEVICE:
                    rebootDevice();
                    break;
                default:
                    break;
            }
        }
    };

    private static final String RESULT_FAILED = "3";
    private static final String TIME_OUT = "t5";
    private static final String MOBILE_RECORD_RESULT = "mobile_record_result";
    private static final String COMMAND_FINISH = "FINISH";
    private static final String COMMAND_REBOOT = "REBOOT";

    /**
     * Serialized by Gson with keys command, diag_data and status; diag_data is a plain string, so
     * getDetectDetail's JSON travels inside it as an escaped string value.
     */
    @SuppressWarnings("unused")
    private static class ResultDataInner implements Serializable {
        @SerializedName("command")
        private String mCommand;
        @SerializedName("diag_data")
        private String mDiagData = "";
        @SerializedName("status")
        private String mStatus = "";

        public void setCommand(String command) {
            mCommand = command;
        }

        public void setStatus(String status) {
            this.mStatus = status;
        }

        public void setDiagData(String diagData) {
            mDiagData = diagData;
        }
    }

    /**
     * Finish events go out only for the FIELD_DIAGNOSIS or REMOTE_DIAGNOSIS detect type, upload
     * events only for FIELD_DIAGNOSIS, and timeout events for any type.
     */
    private static class Reporter {
        static void reportDiagnosisFinished() {
            if (isCurrentDiagnosisForPc() || isCurrentDiagnosisForWeb()) {
                new EventReporter.Builder("diag_type", "stop_diag")
                        .setLogMap("time", DateUtils.formatCurrentTime())
                        .report();
            }
        }

        static void reportUploadDiagnosisResultToPc() {
            if (isCurrentDiagnosisForPc()) {
                new EventReporter.Builder("diag_type", "return_diag_result")
                        .report();
                new EventReporter.Builder("upload_type", "upload_diag_result_pc")
                        .report();
            }
        }

        static void reportDiagnosisTimeout(String itemInfo) {
            new EventReporter.Builder("diag_type", "diag_timeout")
                    .setLogMap("item_info", itemInfo)
                    .report();
        }

        private static boolean isCurrentDiagnosisForPc() {
            return DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS;
        }

        private static boolean isCurrentDiagnosisForWeb() {
            return DetectFilter.getInstance().getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS;
        }
    }

    public static synchronized void addToTotalResult(JSONObject data) {
        uploadResult.put(data);
    }

    /**
     * Replaces the array instead of emptying it, so a reference taken earlier keeps its entries.
     */
    public static synchronized void clearTotalResult() {
        uploadResult = new JSONArray();
    }

    public static synchronized void sendFinishFlag() {
        Set<String> deserve = UnifyResultStructure.getDetectItemsDeserve();
        Log.d(TAG, "sendFinishFlag is calling, item numbers still in sDetectItemsDeserve are: " + deserve);
        // Returns while any item is still awaited or a finish has already gone out.
        if (!deserve.isEmpty() || sendFinishFlag) {
            return;
        }
        // Set before anything is sent, so every later call, including one from the timeout task,
        // returns at the early check.
        setSendFinishFlag(true);
        ResultDataInner resultData = new ResultDataInner();
        resultData.setCommand("mobile_detect_result");
        resultData.setStatus(COMMAND_FINISH);
        // Only status 1 sends device info and gathered results; other statuses send a bare finish
        // and keep uploadResult as it is.
        if (FieldStatus.getInstance().getStatus() == 1) {
            Reporter.reportUploadDiagnosisResultToPc();
            Log.d(TAG, "needReboot: " + needReboot);
            if (needReboot) {
                resultData.setStatus(COMMAND_REBOOT);
            }
            // getDetectDetail runs before this finish message is recorded, so the detail holds
            // every earlier result but not the finish; the array is cleared right after sending.
            resultData.setDiagData(getDetectDetail());
            sendResultToClient(resultData);
            clearTotalResult();
        } else {
            sendResultToClient(resultData);
        }
        deserve.clear();
        DETECT_ITEMS_NEED_TIME_OUT.clear();
        Reporter.reportDiagnosisFinished();
    }

    public static synchronized void setSendFinishFlag(boolean status) {
        sendFinishFlag = status;
    }

    public static void setNeedReboot(boolean isNeedReboot) {
        needReboot = isNeedReboot;
    }

    public static boolean isNeedReboot() {
        return needReboot;
    }

    public static void setDiagnosticianType(String diagnosticianType) {
        sDiagnosticianType = diagnosticianType;
    }

    /**
     * Drops the key from both pending sets; an absent key is ignored.
     */
    public static synchronized void removeReceiveItem(String key) {
        getDetectItemsDeserve().remove(key);
        getDetectItemsNeedTimeOut().remove(key);
    }

    public static synchronized void removeReceiveItem(List<String> keys) {
        Set<String> deserve = getDetectItemsDeserve();
        keys.forEach(deserve::remove);
        Set<String> needTimeOut = getDetectItemsNeedTimeOut();
        keys.forEach(needTimeOut::remove);
    }

    /**
     * Returns the live set, not a copy, and callers add to it directly.
     */
    public static synchronized Set<String> getDetectItemsDeserve() {
        return DETECT_ITEMS_DESERVE;
    }

    public static Set<String> getDetectItemsNeedTimeOut() {
        return DETECT_ITEMS_NEED_TIME_OUT;
    }

    /**
     * Records the message in uploadResult, with finish and reboot stored as a ResultData with
     * empty diag_data. Sends the message in any state except 3 with an open session. Nothing is
     * recorded or sent if the JSON can't be built.
     */
    private static void sendResultToClient(ResultDataInner dataToSend) {
        Log.d(TAG, "send result to client");
        JSONObject jsonObject;
        Gson gson = new Gson();
        try {
            // Round-trips through Gson so the SerializedName keys become a JSONObject.
            jsonObject = new JSONObject(gson.toJson(dataToSend));
            if (!COMMAND_FINISH.equals(jsonObject.getString(FINISH_STATUS)) &&
                    !COMMAND_REBOOT.equals(jsonObject.getString(FINISH_STATUS))) {
                addToTotalResult(jsonObject);
            } else {
                // The payload below still uses the original jsonObject, so the client receives the
                // diag_data string while the recorded copy has an empty diag_data list.
                ResultData result = new ResultData();
                result.setCommand(jsonObject.getString(FINISH_COMMAND));
                result.setDiagData(Collections.emptyList());
                result.setStatus(jsonObject.getString(FINISH_STATUS));
                addToTotalResult(new JSONObject(gson.toJson(result)));
            }
        } catch (JSONException jsonException) {
            Log.e(TAG, "sendResultToPCTools() " + jsonException);
            return;
        }
        JsonPayload payload = new JsonPayload();
        payload.setData(jsonObject);
        if (FieldStatus.getInstance().getStatus() != 3) {
            DataPacket packet = new DataPacket("data", 0, payload);
            if (ConnectionHolder.session != null) {
                ConnectionHolder.session.write(packet);
            }
        }
    }

    private static void rebootDevice() {
        // PowerManager.reboot needs the system REBOOT permission; the reason passed is empty.
        PowerManager mPowerManager = ((PowerManager) PostmanApplication.getAppContext().getSystemService(Context.POWER_SERVICE));
        mPowerManager.reboot("");
    }

    public static void showRebootDialog() {
        if (isRebootDialogShow) {
            return;
        }
        final Context context = COUIAlertDialogBuilder.a(
                PostmanApplication.getAppContext(),
                ResourceIds.StyleIds.Theme_COUI_Main,
                ResourceIds.StyleIds.AlertDialogBuildStyle_Center);
        com.garberex.appcompat.theme.a_2.a().a(context);
        AlertDialog.Builder rebootAlertDialog = new COUIAlertDialogBuilder(context)
                .a(ResourceIds.StringResources.reboot_device_dialog_title)
                .b(ResourceIds.StringResources.reboot_device_dialog_content)
                .b(ResourceIds.StringResources.reboot_device_dialog_button,
                        (dialog, which) -> {
                            // Removes the pending auto-reboot message first, so only one reboot
                            // request is made.
                            mHandler.removeMessages(MSG_REBOOT_DEVICE);
                            rebootDevice();
                        })
                .c(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                .setCancelable(false);
        // Posted so the dialog is created on the main thread whatever thread calls this method;
        // the flag below is set before the post has run.
        mHandler.post(rebootAlertDialog::show);
        isRebootDialogShow = true;
        // Reboot automatically if the user does not press the button within 5 seconds
        mHandler.sendEmptyMessageDelayed(MSG_REBOOT_DEVICE, 5000);
    }

    /**
     * Each call adds another task to the shared timer, delayed by timerOutValue milliseconds, so
     * startClock(30000) fires after 30 s. When any task finds items pending it cancels the whole
     * timer, dropping tasks queued by earlier calls.
     */
    public static synchronized void startClock(int timerOutValue) {
        Log.d(TAG, "set timeout: " + timerOutValue);
        if (timerClock == null) {
            timerClock = new Timer();
        }
        timerClock.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "item number will removed due to time out!!! " + DETECT_ITEMS_NEED_TIME_OUT);
                // With no items pending the task does nothing and the timer stays usable for later
                // calls.
                if (!DETECT_ITEMS_NEED_TIME_OUT.isEmpty()) {
                    Reporter.reportDiagnosisTimeout(DETECT_ITEMS_NEED_TIME_OUT.toString());
                    ResultData data = new ResultData();
                    data.setCommand("mobile_detect_result");
                    // Each remaining item becomes one DiagData with result "3" and a single error
                    // "t5", all in one mobile_detect_result message.
                    for (String itemNo : DETECT_ITEMS_NEED_TIME_OUT) {
                        DiagData diagData = new DiagData();
                        Errors errors = new Errors();
                        errors.setErrorNo(TIME_OUT);
                        diagData.getErrors().add(errors);
                        diagData.setItemNo(itemNo);
                        diagData.setDiagResult(RESULT_FAILED);
                        data.getDiagData().add(diagData);
                    }
                    sendResultToClient(data);
                    // Copied into a list so the removal walks a snapshot while the set shrinks;
                    // the removal also drops the items from the awaited set.
                    removeReceiveItem(new ArrayList<>(DETECT_ITEMS_NEED_TIME_OUT));
                    // Finishes only if the awaited set is now empty; items awaited but not under
                    // timeout still hold the finish back.
                    sendFinishFlag();
                    Log.d(TAG, "Time out: " + data);
                    // Same lock as the synchronized static methods, so startClock never schedules
                    // on a timer while it is being cancelled and nulled.
                    synchronized (UnifyResultStructure.class) {
                        timerClock.cancel();
                        timerClock = null;
                    }
                }
            }
        }, timerOutValue);
    }

    /**
     * Unlike the other overload, a JSON failure still sends a packet, holding the empty JSONObject
     * created first, and nothing is recorded.
     */
    private static void sendResultToClient(ResultData result) {
        Log.d(TAG, "sendMsg is called ");
        JSONObject jsonObject = new JSONObject();
        Gson gson = new Gson();
        try {
            jsonObject = new JSONObject(gson.toJson(result));
            addToTotalResult(jsonObject);
        } catch (JSONException jsonException) {
            Log.e(TAG, "sendResultToPCTools() " + jsonException.toString());
        }
        JsonPayload payload = new JsonPayload();
        payload.setData(jsonObject);
        if (FieldStatus.getInstance().getStatus() != 3) {
            DataPacket packet = new DataPacket("data", 0, payload);
            if (ConnectionHolder.session != null) {
                ConnectionHolder.session.write(packet);
            }
        }
    }

    /**
     * Builds an object with detect_result, device_info, diagnosis_time and diagnostician_type.
     * detect_result wraps all of uploadResult under command mobile_record_result with status 1,
     * and diagnosis_time is the epoch millisecond count as a string. Returns an empty string if
     * the JSON cannot be built.
     */
    public static synchronized String getDetectDetail() {
        JSONObject object = new JSONObject();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(DeviceInfoUtils.getIMEI(PostmanApplication.getAppContext()));
        // On tablets the imei field is overwritten with the value from getSn.
        if (DeviceInfoUtils.getDeviceType().equals("TABLET")) {
            deviceInfo.setImei(DeviceInfoUtils.getSn());
        }
        deviceInfo.setHardware(DeviceInfoUtils.getHardware());
        deviceInfo.setLocal(DeviceInfoUtils.getLocal());
        deviceInfo.setModel(DeviceInfoUtils.getModel());
        deviceInfo.setName(DeviceInfoUtils.getName());

        deviceInfo.setPostmanVersion(CommonUtils.getVersionName(PostmanApplication.getAppContext()));

        deviceInfo.setOtaVersion(DeviceInfoUtils.getOtaVersion());
        deviceInfo.setRomVersion(DeviceInfoUtils.getRomVersion());
        deviceInfo.setReleaseVersion(DeviceInfoUtils.getValbeRenVersion());
        deviceInfo.setAndroidVersion(DeviceInfoUtils.getAndroidVersion());
        deviceInfo.setPlatform(DeviceInfoUtils.getPlatform());
        deviceInfo.setProjectVersion(DeviceInfoUtils.getProjectName());
        deviceInfo.setRamSize(DeviceInfoUtils.getRAMTotalSize());
        deviceInfo.setRomSize(DeviceInfoUtils.getSdcardTotalSize(PostmanApplication.getAppContext()));
        deviceInfo.setSerialNo(DeviceInfoUtils.getSerialNoSimple());
        deviceInfo.setDeviceType(DeviceInfoUtils.getDeviceType());
        Gson gson = new Gson();
        try {
            JSONObject result = new JSONObject();
            result.put("command", MOBILE_RECORD_RESULT);
            result.put("diag_data", uploadResult);
            result.put("status", 1);
            object.put(DETECT_RESULT, result);
            object.put(DEVICE_INFO, new JSONObject(gson.toJson(deviceInfo)));
            object.put(DIAGNOSIS_TIME, String.valueOf(System.currentTimeMillis()));
            // org.json drops the key when the value is null, so no diagnostician_type appears
            // until a non-null type is set.
            object.put(DIAGNOSTICIAN_TYPE, sDiagnosticianType);
        } catch (JSONException jsonException) {
            Log.e(TAG, "json Error: " + jsonException);
            return "";
        }
        // Removes the "\/" escapes that JSONObject.toString adds.
        return object.toString().replace("\\/", "/");
    }
}
