package com.oplus.postmanservice.detectrepair.api

import android.os.Binder
import android.os.Parcel
import android.os.RemoteException
import android.util.Log
import com.oplus.postmanservice.detectrepair.api.listener.DetectListener
import com.oplus.postmanservice.detectrepair.api.result.DetectResult

/**
 * chunkTotal and chunkResult belong to each BinderDetectListener instance, so every instance has its
 * own reassembly buffer. Transactions on one instance are handled one at a time.
 */
class BinderDetectListener(var detectListener: DetectListener?) : Binder() {
    private var chunkTotal = 0
    private var chunkResult = ""

    @Synchronized
    @Throws(RemoteException::class)
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        when (code) {
            INTERFACE_TRANSACTION -> reply?.writeString(DetectListener.DESCRIPTOR)
            1 -> {
                data.enforceInterface(DetectListener.DESCRIPTOR)
                val detectResult = DetectResult.Success(data)
                // Chunks are appended until the joined length equals chunkTotal. For example, a total
                // of 10 sent as 4 + 6 characters delivers one 10-character result after the second
                // chunk.
                if (detectResult.isSubsection) {
                    if (detectResult.flag == 0) {
                        // 这是检测协议分片返回的第一条信息，此信息存有分片结果的总长度
                        chunkTotal = detectResult.total
                    }
                    // 拼接分片结果，注意：拼接后的结果为待检测数据，此条消息可能是全部数据的分片
                    chunkResult += detectResult.result
                    if (chunkResult.length == chunkTotal) {
                        Log.e(TAG, "receive total=${chunkResult.length}")
                        // 分片接收完毕，回调拼接后的完整结果
                        detectListener?.onResult(DetectResult.Success(chunkResult, detectResult.completed))
                        // The buffer is cleared only after delivery. chunkTotal changes only when the
                        // next chunk with flag 0 arrives.
                        chunkResult = ""
                    }
                } else {
                    detectListener?.onResult(detectResult)
                }
            }
            // Cancel carries no payload, so nothing is read after the interface token.
            3 -> {
                data.enforceInterface(DetectListener.DESCRIPTOR)
                detectListener?.onResult(DetectResult.Cancel())
            }
            2 -> {
                data.enforceInterface(DetectListener.DESCRIPTOR)
                detectListener?.onResult(DetectResult.Error(data))
            }
            else -> return false
        }
        return true
    }

    companion object {
        private const val TAG = "BinderDetectListener"
    }

}
