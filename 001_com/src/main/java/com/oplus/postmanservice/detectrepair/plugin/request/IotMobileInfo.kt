/*
 * Answers a request with IoT info from the detect manager, passing each string given to onData
 * straight to the listener.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.oplus.postmanservice.detectrepair.api.listener.RequestListener
import com.oplus.postmanservice.detectrepairengine.ICommandCallback
import com.oplus.postmanservice.detectrepairengine.detect.DetectManager

class IotMobileInfo: IRequestHandler {

    override fun request(command: String, data: String, listener: RequestListener) {
        // onStatus and onCancel keep their empty defaults, so they send nothing back.
        DetectManager.getInstance().queryIotInfo(object :
            ICommandCallback {
            override fun onData(data: String) {
                listener.onResult(data)
            }
        })
    }
}
