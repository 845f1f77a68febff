/*
 * Registers a fault tree update listener with the detect manager and reports each updated id to
 * the request listener.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.oplus.postmanservice.detectrepair.api.listener.RequestListener
import com.oplus.postmanservice.detectrepairengine.detect.DetectManager
import com.oplus.postmanservice.faulttree.FaultTreeUpdateListener

class RequestFaultTreeId : IRequestHandler {

    override fun request(command: String, data: String, listener: RequestListener) {
        DetectManager.getInstance().registerFaultTreeListener(object : FaultTreeUpdateListener {
            override fun onFaultTreeUpdated(id: Long) {
                // The id is sent as decimal text, e.g. 42 becomes "42".
                listener.onResult(id.toString())
            }
        })
    }
}
