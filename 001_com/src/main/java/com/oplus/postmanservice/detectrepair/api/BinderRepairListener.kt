/*
 * Receives repair results from the remote side over Binder and forwards them to the local
 * RepairListener. Each transaction code is looked up in RESULT_MAP to build the result from the
 * incoming Parcel. The interface query returns the RepairListener descriptor, and any other code
 * is refused.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.Binder
import android.os.Parcel
import android.os.RemoteException
import com.oplus.postmanservice.detectrepair.api.listener.RepairListener
import com.oplus.postmanservice.detectrepair.api.result.RepairResult

class BinderRepairListener(var repairListener: RepairListener?) : Binder() {
    @Throws(RemoteException::class)
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            INTERFACE_TRANSACTION -> reply?.writeString(RepairListener.DESCRIPTOR)
            else -> {
                if (RESULT_MAP.containsKey(code)) {
                    data.enforceInterface(RepairListener.DESCRIPTOR)
                    repairListener?.onResult(RESULT_MAP[code]?.invoke(data))
                } else {
                    return false
                }
            }
        }
        return true
    }

    companion object {
        /**
         * Code 1 builds a Success and code 2 an Error; adding an entry here is enough for
         * onTransact to accept that code.
         */
        val RESULT_MAP = mapOf<Int, (Parcel) -> RepairResult>(
            1 to { RepairResult.Success(it) },
            2 to { RepairResult.Error(it) },
        )
    }
}
