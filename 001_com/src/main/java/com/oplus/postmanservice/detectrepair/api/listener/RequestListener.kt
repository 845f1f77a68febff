/*
 * Declares the string-result callback, with the token and single transaction code that senders
 * write.
 */
package com.oplus.postmanservice.detectrepair.api.listener

import android.os.IBinder
import android.os.RemoteException

interface RequestListener {
    companion object {
        const val DESCRIPTOR = "RequestListener"
        const val TRANSACTION_RESULT = IBinder.FIRST_CALL_TRANSACTION
    }

    @Throws(RemoteException::class)
    fun onResult(result: String)
}
