/*
 * Contract for request handlers: command and data in, replies through the listener.
 */
package com.oplus.postmanservice.detectrepair.plugin.request

import com.oplus.postmanservice.detectrepair.api.listener.RequestListener

interface IRequestHandler {
    fun request(command: String, data: String, listener: RequestListener)
}
