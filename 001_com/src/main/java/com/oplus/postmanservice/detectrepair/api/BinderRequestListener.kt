/*
 * Receives the answer to a request call over Binder and hands its single string to the local
 * RequestListener.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.Binder
import android.os.Parcel
import android.os.RemoteException
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener

class BinderRequestListener(var requestListener: RequestListener?) : Binder() {
    @Throws(RemoteException::class)
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            // The token is the literal "RequestListener", so the sender must write exactly this
            // text.
            INTERFACE_TRANSACTION -> reply?.writeString("RequestListener")
            1 -> {
                data.enforceInterface("RequestListener")
                // A null string arrives as the text "null", because toString() is called on the
                // nullable result.
                requestListener?.onResult(data.readString().toString())
            }
            else -> return false
        }
        return true
    }
}
