/*
 * Sends a repair result to the client's listener object over Binder in one synchronous
 * transaction. The parcel holds the interface token, then the result's own parcel form, with code
 * 1 for Success and 2 for Error.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import com.oplus.postmanservice.detectrepair.api.listener.RepairListener
import com.oplus.postmanservice.detectrepair.api.result.RepairResult

/**
 * @param remote 客户端调用此api的监听，以此来将结果返回到客户端
 */
class RemoteRepairListener(private var remote: IBinder): RepairListener {

    @Throws(RemoteException::class)
    override fun onResult(result: RepairResult) {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(RepairListener.DESCRIPTOR)
            result.writeToParcel(data, 0)
            val transactionCode = when (result) {
                is RepairResult.Success -> 1
                is RepairResult.Error -> 2
            }
            // Nothing here splits or synchronizes, so a large Success travels as a single parcel.
            remote.transact(transactionCode, data, reply, 0)
        } finally {
            reply.recycle()
            data.recycle()
        }

    }
}
