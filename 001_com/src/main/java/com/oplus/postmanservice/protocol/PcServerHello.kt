/*
 * Reports busy to a PC hello when DetectFilter refuses to set the FIELD_DIAGNOSIS detect status;
 * each check tries to set it.
 */
package com.oplus.postmanservice.protocol

import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.protocol.common.ServerHello

class PcServerHello : ServerHello() {
    override fun isBusy(): Boolean {
        return !DetectFilter.setDetectStatus(DetectTypeEnum.FIELD_DIAGNOSIS)
    }
}
