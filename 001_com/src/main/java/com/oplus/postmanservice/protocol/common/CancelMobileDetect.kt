/*
 * Stops a running mobile detection at the peer's request. After the base signature check passes,
 * the request JSON is read into a DeviceCommand and handed to DetectRepairManager's cancel call.
 */
package com.oplus.postmanservice.protocol.common

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.detectrepair.api.requst.DeviceCommand
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.exception.HandleException

/**
 * Handle mobile detect stopping.
 */
class CancelMobileDetect : BaseSignProtocol() {
    @SuppressLint("CheckResult")
    @Throws(HandleException::class)
    override fun handle(
        protocol: String, protocolVersion: String,
        dataHandler: DataHandler
    ) {
        // Must run first: on a failed signature check it throws, so nothing is parsed or
        // cancelled.
        super.handle(protocol, protocolVersion, dataHandler)
        val deviceCommand = Gson().fromJson(
            protocol,
            DeviceCommand::class.java
        )
        // The success callback is empty and only errors are logged; the returned subscription is
        // not kept.
        DetectRepairManager.getInstance().cancelDetect(deviceCommand).subscribe({
        }) { throwable: Throwable ->
            Log.e(TAG, "handle e:$throwable")
        }
    }

    override fun protocolKey(): String {
        return COMMAND_CANCEL_MOBILE_DETECT
    }

    companion object {
        private const val TAG = "CancelMobileDetect"
        const val COMMAND_CANCEL_MOBILE_DETECT = "cancel_mobile_detect"
    }
}
