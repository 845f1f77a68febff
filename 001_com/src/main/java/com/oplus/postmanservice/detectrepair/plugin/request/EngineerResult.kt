/*
 * Parses an engineer test result from JSON and hands its test id, result and phenomenon to the
 * engineer detect manager.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.google.gson.Gson
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener
import com.oplus.postmanservice.detectrepair.api.requst.EngineerRequest
import com.oplus.postmanservice.detectrepairengine.engineer.EngineerDetectManager

class EngineerResult : IRequestHandler {

    override fun request(command: String, data: String, listener: RequestListener) {
        val engineerResult = Gson().fromJson(data, EngineerRequest::class.java)
        // The listener is never answered here, so the caller gets no reply for this command.
        EngineerDetectManager.instance.onDetectFinished(
            engineerResult.testID,
            engineerResult.res,
            engineerResult.phenomenon
        )
    }
}
