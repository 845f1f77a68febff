/*
 * Routes the base handler's send into sendCompleted and leaves completion, exception and progress
 * delivery to subclasses.
 */
package com.oplus.postmanservice.self

import com.oplus.postmanservice.protocol.DataHandler

abstract class SelfDetectDataHandler : DataHandler() {

    override fun send(data: String) {
        sendCompleted(data)
    }

    abstract fun sendCompleted(data: String)

    abstract fun sendException(data: String)

    abstract fun sendProcess(data: String)

}
