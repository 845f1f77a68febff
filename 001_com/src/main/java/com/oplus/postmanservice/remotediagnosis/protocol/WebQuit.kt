/*
 * Handles the web_quit command by clearing remote-diagnosis state when it is active, logging the
 * request and then asking DetectRepairManager to disconnect.
 */
package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.eventreport.EventReporter
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.detectrepair.host.DetectRepairManager
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.common.BaseProtocol

/**
 * web_quit command
 */
class WebQuit : BaseProtocol {

    companion object {
        const val COMMAND_WEB_QUIT = "web_quit"
    }




    /**
     * Logs the disconnect request with the remote-diagnosis ordinal as the type and this command's
     * key as the reason.
     */
    private fun reportRequestToDisconnect() {
        EventReporter.Builder("start_type", "request_disconnect")
            .setLogMap("detect_Type", DetectTypeEnum.REMOTE_DIAGNOSIS.ordinal.toString())
            .setLogMap("reason", protocolKey())
            .report()
    }

    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Idle status and detect type are reset only when remote diagnosis is the current
        // detection; otherwise they are left unchanged.
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.REMOTE_DIAGNOSIS) {
            DetectFilter.resetIdleStatus()
            DetectRepairManager.getInstance().resetDetectType()
        }
        reportRequestToDisconnect()
        // The type name is read after any reset above, so it reflects the state that the reset
        // left.
        DetectRepairManager.getInstance().disconnect(false, DetectFilter.getCurrentDetectType().name)
    }

    override fun protocolKey(): String {
        return COMMAND_WEB_QUIT
    }
}
