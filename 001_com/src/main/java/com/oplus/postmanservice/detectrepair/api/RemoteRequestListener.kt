/*
 * Delivers a plain string result to the client's listener object over Binder as the interface
 * token followed by the string, under TRANSACTION_RESULT.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import com.oplus.postmanservice.detectrepair.api.listener.RequestListener

/**
 * @param remote 客户端调用此api的监听，以此来将结果返回到客户端
 */
class RemoteRequestListener(private var remote: IBinder) : RequestListener {

    @Throws(RemoteException::class)
    override fun onResult(result: String) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(RequestListener.DESCRIPTOR)
            data.writeString(result)
            // Both parcels are recycled in finally, even when this call throws.
            remote.transact(RequestListener.TRANSACTION_RESULT, data, reply, 0)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }
}
