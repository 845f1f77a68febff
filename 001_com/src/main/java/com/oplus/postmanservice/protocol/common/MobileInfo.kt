/*
 * Handles the mobile_info command. It stores the peer's diagnostician_type in
 * UnifyResultStructure, builds a DeviceInfo from the device utilities, and asks
 * DetectRepairManager for the mobile_detect_remove_item list. When that request completes it sends
 * mobile_info_result with the data. Both the success and the error callback send the reply; on
 * error the removed-item list stays empty. One event report marks the incoming request and another
 * marks the reply after it is sent.
 */
package com.oplus.postmanservice.protocol.common

import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.CommonUtils
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.DeviceInfoUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.common.utils.fromJsonArray
import com.oplus.postmanservice.common.utils.toJsonObject
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.bean.DeviceInfo
import com.oplus.postmanservice.protocol.bean.Response
import com.oplus.postmanservice.protocol.utils.Features
import com.oplus.postmanservice.protocol.utils.UnifyResultStructure
import org.json.JSONObject

/**
 * Answers mobile_info with the device information; the items the engine can't detect on this
 * device are asked from the engine (request mobile_detect_remove_item).
 */
class MobileInfo : BaseProtocol {
    override fun protocolKey(): String = COMMAND_MOBILE_INFO

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        Reporter.reportRequestForMobileInfo()
        // The protocol text must be valid JSON. A missing diagnostician_type key yields an empty
        // string, which still overwrites the shared DETECT_TYPE.
        UnifyResultStructure.DETECT_TYPE = JSONObject(protocol).optString(KEY_DIAGNOSTICIAN_TYPE)
        // Built before the request, so both callbacks send the same object and differ only in
        // removeDetectNos.
        val deviceInfo = getDeviceInfo()
        // The request carries an empty payload, and a successful reply is parsed as a JSON array
        // into removeDetectNos.
        DetectRepairManager.getInstance().request(REQUEST_REMOVE_ITEM, "").subscribe({ result ->
            deviceInfo.removeDetectNos = result.fromJsonArray()
            send(deviceInfo, protocolVersion, dataHandler)
        }) { throwable ->
            Log.e(TAG, "query removed items error: $throwable")
            send(deviceInfo, protocolVersion, dataHandler)
        }
    }

    private fun send(deviceInfo: DeviceInfo, protocolVersion: String, dataHandler: DataHandler) {
        // The device info is nested as a JSON object under mobile_info_data; the reply is reported
        // only after sendWithPre returns.
        dataHandler.sendWithPre(
            Response(COMMAND_MOBILE_INFO_RESULT, protocolVersion, "1")
                .toJsonObject(KEY_MOBILE_INFO_DATA to deviceInfo.toJsonObject()), true
        )
        Reporter.reportReturnForMobileInfo()
    }

    object Reporter {
        fun reportRequestForMobileInfo() {
            EventReporter.Builder("start_type", "request_mobile_info").report()
        }

        fun reportReturnForMobileInfo() {
            EventReporter.Builder("start_type", "send_mobile_info").report()
        }
    }

    companion object {
        private const val TAG = "MobileInfo"
        private const val COMMAND_MOBILE_INFO = "mobile_info"
        private const val COMMAND_MOBILE_INFO_RESULT = "mobile_info_result"
        private const val KEY_MOBILE_INFO_DATA = "mobile_info_data"
        private const val KEY_DIAGNOSTICIAN_TYPE = "diagnostician_type"
        private const val REQUEST_REMOVE_ITEM = "mobile_detect_remove_item"

        /**
         * A tablet reports its serial number in place of the IMEI.
         */
        @JvmStatic
        fun getDeviceInfo(): DeviceInfo {
            val context = ContextUtils.getContext()
            // Read once and used twice: to pick the source of the imei field and as the deviceType
            // field itself.
            val deviceType = DeviceInfoUtils.getDeviceType()
            // removeDetectNos starts empty, and handle fills it from the engine's reply;
            // supportedFeatures is turned into a list.
            return DeviceInfo(
                imei = if (deviceType == DeviceInfoUtils.DEVICE_TYPE_TABLET) DeviceInfoUtils.getSn()
                else DeviceInfoUtils.getIMEI(context, 0),
                postmanVersion = CommonUtils.getVersionName(context),
                local = DeviceInfoUtils.getLocal(),
                model = DeviceInfoUtils.getModel(),
                releaseVersion = DeviceInfoUtils.getValbeRenVersion(),
                romVersion = CommonUtils.getColorOsVersion(),
                name = DeviceInfoUtils.getName(),
                otaVersion = CommonUtils.getOtaVersion(),
                hardware = DeviceInfoUtils.getHardware(),
                projectVersion = DeviceInfoUtils.getProjectName(),
                androidVersion = DeviceInfoUtils.getAndroidVersion(),
                platform = DeviceInfoUtils.getPlatform(),
                romSize = DeviceInfoUtils.getSdcardTotalSize(context),
                ramSize = DeviceInfoUtils.getRAMTotalSize(),
                brand = DeviceInfoUtils.getBrand(),
                deviceType = deviceType,
                serialNo = DeviceInfoUtils.getSerialNoSimple(),
                supportedFeatures = Features.getCurrentFeatures().toList(),
                removeDetectNos = emptyList()
            )
        }
    }
}
