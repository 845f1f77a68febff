/*
 * Resets the detect filter's idle status unconditionally, ignoring command and data and never
 * answering the listener.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.oplus.postmanservice.common.utils.DetectFilter
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener

class ResetDetectType : IRequestHandler {

    override fun request(command: String, data: String, listener: RequestListener) {
        DetectFilter.resetIdleStatus()
    }
}
