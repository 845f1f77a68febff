/*
 * Queries foreground status for self diagnosis and relays each onData string unchanged to the
 * listener.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.oplus.postmanservice.common.utils.DetectTypeEnum
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener
import com.oplus.postmanservice.detectrepairengine.ICommandCallback
import com.oplus.postmanservice.detectrepairengine.detect.DetectManager

class MobileDetectSelfSupportItem : IRequestHandler {

    override fun request(command: String, data: String, listener: RequestListener) {
        // The type goes over as the enum ordinal, so reordering the DetectTypeEnum constants
        // changes the number the manager receives.
        DetectManager.getInstance().queryForegroundStatus(DetectTypeEnum.SELF_DIAGNOSIS.ordinal,
            object : ICommandCallback {
                override fun onData(data: String) {
                    listener.onResult(data)
                }
            })
    }
}
