/*
 * Ends a session: in field diagnosis it first resets the idle status, then either closes every
 * activity for remote diagnosis or finishes the procedure, and answers the listener once.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.oplus.postmanservice.common.utils.ActivityUtils
import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.common.utils.ProceduralUtils
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener

class Disconnect : IRequestHandler {

    override fun request(command: String, data: String, listener: RequestListener) {
        if (DetectFilter.getCurrentDetectType() == DetectTypeEnum.FIELD_DIAGNOSIS) {
            DetectFilter.resetIdleStatus()
        }
        // Only the exact text REMOTE_DIAGNOSIS takes this path, and the reply on it is always
        // false.
        if (data == "REMOTE_DIAGNOSIS") {
            ActivityUtils.finishAll()
            listener.onResult("false")
        } else {
            ProceduralUtils.finish()
            listener.onResult(ProceduralUtils.isFinishImmediately().toString())
        }
    }
}
