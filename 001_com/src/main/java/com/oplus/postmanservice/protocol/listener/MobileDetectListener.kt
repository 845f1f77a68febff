/*
 * Callbacks for a detect session: start with a command and an optional new command, progress text,
 * completion result, cancellation, or an error code and message.
 */
package com.oplus.postmanservice.protocol.listener

import com.oplus.postmanservice.detectrepair.api.requst.DetectCommand
import com.oplus.postmanservice.detectrepair.api.requst.NewDetectCommand

interface MobileDetectListener {
    fun onDetectCancel()

    fun onDetectCompleted(result: String)

    fun onDetectStart(command: DetectCommand, newDetectCommand: NewDetectCommand?)

    fun onProgress(successInfo: String)

    fun onDetectError(code: Int, msg: String)
}
