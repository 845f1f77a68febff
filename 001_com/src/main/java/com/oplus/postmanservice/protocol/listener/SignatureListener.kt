/*
 * Callbacks for the start, success and failure of a signature step.
 */
package com.oplus.postmanservice.protocol.listener

interface SignatureListener {
    fun signatureStart()
    fun signatureSuccess()
    fun signatureFail()
}
