/*
 * Answers a mobile-info request with a snapshot of the device. handleCommand first reports a
 * request event. sendDeviceInfo then notifies DetectHistoryManager, fills a DeviceInfo from
 * DeviceInfoUtils and other helpers, serializes it with Gson and sends it in a "<command>_result"
 * reply under "mobile_info_data". The diagnostician type from the request is stored in
 * UnifyResultStructure before the reply is built. A second event is reported only after the ack
 * has been handed off.
 */
package com.oplus.postmanservice.protocol;

import com.google.gson.Gson;
import com.oplus.postmanservice.PostmanApplication;
import com.oplus.postmanservice.constants.Features;
import com.oplus.postmanservice.detectrepairengine.engineer.EngineerDetectManager;
import com.oplus.postmanservice.diagnosisengine.manager.DetectHistoryManager;
import com.oplus.postmanservice.entity.DeviceInfo;
import com.oplus.postmanservice.eventreport.EventReporter;
import com.oplus.postmanservice.utils.CommonUtils;
import com.oplus.postmanservice.utils.DeviceInfoUtils;
import com.oplus.postmanservice.common.utils.Log;
import com.oplus.postmanservice.utils.ThirdAppUtils;
import com.oplus.postmanservice.utils.UnifyResultStructure;
import com.oplus.postmanservice.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileInfo implements IBaseCmdHandler {

    private static final String TAG = "MobileInfo";

    @Override
    public void handleCommand(JSONObject jsonObject) {
        Reporter.reportRequestForMobileInfo();
        sendDeviceInfo(jsonObject);
    }

    private void sendDeviceInfo(JSONObject jsonObject) {
        DetectHistoryManager.getInstance().notifyGetIotInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setImei(DeviceInfoUtils.getIMEI(PostmanApplication.getAppContext()));
        // On a device whose type is "TABLET", the IMEI lookup above still runs, but its value is
        // replaced by the serial from getSn.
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
        deviceInfo.setSupportedFeatures(Features.getCurrentFeatures());
        deviceInfo.setmSupportDetectNos(getSupportItems());

        UnifyResultStructure.setDiagnosticianType(jsonObject.optString("diagnostician_type"));
        // Gson produces a string, which is parsed back into a JSONObject so it nests as an object
        // under mobile_info_data rather than as an escaped string.
        String deviceInfoJson = new Gson().toJson(deviceInfo);
        JSONObject responseToClient = new JSONObject();
        try {
            responseToClient.put("command", jsonObject.optString("command") + "_result");
            responseToClient.put("mobile_info_data", new JSONObject(deviceInfoJson));
            // If the parse or a put throws, the catch only logs. No reply is sent and the send
            // event is not reported.
            Utils.ackToClient(responseToClient, "1");
            Reporter.reportReturnForMobileInfo();
        } catch (JSONException e) {
            Log.e(TAG, "set result json error");
        }
    }

    /**
     * support detect items
     */
    public String[] getSupportItems(){
        // Third-party app item IDs come first, followed by the engineer item IDs. The array is
        // copied into a new ArrayList because Arrays.asList returns a fixed-size view that would
        // reject addAll. Duplicates across the two sources are kept.
        String [] thirdAppItems = ThirdAppUtils.getSupportDetectItem(PostmanApplication.getAppContext());
        List<String> list = new ArrayList<>(Arrays.asList(thirdAppItems));
        list.addAll(EngineerDetectManager.Companion.getInstance().getEngineerItemIds());
        return list.toArray(new String[]{});
    }

    /**
     * Holds the two analytics events that bracket a mobile-info request: one when it arrives, one
     * after the reply has been handed to the client.
     */
    private static class Reporter {

        static void reportRequestForMobileInfo() {
            new EventReporter.Builder("start_type", "request_mobile_info")
                    .report();
        }

        static void reportReturnForMobileInfo() {
            new EventReporter.Builder("start_type", "send_mobile_info")
                    .report();
        }

    }

}
