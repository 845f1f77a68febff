package com.oplus.postmanservice.remotediagnosis.protocol

import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.protocol.common.ServerHello

/**
 * message from the server to a new client about server status
 */
class RemoteServerHello : ServerHello() {
    /**
     * Reports busy when setDetectStatus rejects REMOTE_DIAGNOSIS. The call is made on every check,
     * not just read.
     */
    override fun isBusy(): Boolean {
        return !DetectFilter.setDetectStatus(DetectTypeEnum.REMOTE_DIAGNOSIS)
    }

}
