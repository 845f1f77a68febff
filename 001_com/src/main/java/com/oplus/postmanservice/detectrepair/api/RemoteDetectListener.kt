/*
 * Sends detection results across Binder to the client's listener object. onResult first runs
 * subsection, which passes Error, Cancel and small Success results through unchanged. A Success
 * whose UTF-16 size exceeds KB_900 is cut into pieces. Each piece records the original length in
 * total, sets isSubsection, and stores its zero-based position in flag so the receiver can rejoin
 * them. Each piece then goes out in its own transaction.
 */
package com.oplus.postmanservice.detectrepair.api

import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.util.Log
import com.oplus.postmanservice.detectrepair.api.listener.DetectListener
import com.oplus.postmanservice.detectrepair.api.result.DetectResult

/**
 * @param remote 客户端调用此api的监听，以此来将结果返回到客户端
 */
class RemoteDetectListener(private var remote: IBinder): DetectListener {

    companion object {
        private const val KB_900 = 900 * 1024
        private const val TAG = "RemoteDetectListener"
        private const val THRESHOLD = 100

        /**
         * Cuts srcStr into consecutive pieces of at most byteLimit UTF-8 bytes each, so joining
         * the list gives srcStr back. A window starts at byteLimit chars, since each char encodes
         * to at least one byte, and narrows in steps of THRESHOLD chars. For example, with
         * byteLimit 460800 and 1,000,000 ASCII chars, the pieces are 460800, 460800 and 78400
         * chars. An empty string gives one empty piece.
         */
        fun splitStringToListByByte(srcStr: String, byteLimit: Int): List<String> {
            val startTime = SystemClock.elapsedRealtime()
            val list = mutableListOf<String>()
            var lastIndex = 0
            var currentIndex = byteLimit
            var chunk: String
            val length = srcStr.length

            if (currentIndex > length) {
                currentIndex = length
            }
            chunk = srcStr.substring(lastIndex, currentIndex)
            while (currentIndex <= srcStr.length) {
                // shrink the chunk until its UTF-8 size fits the limit
                while (chunk.toByteArray().size > byteLimit) {
                    currentIndex -= THRESHOLD
                    chunk = srcStr.substring(lastIndex, currentIndex)
                }
                list.add(chunk)
                lastIndex = currentIndex
                currentIndex += byteLimit
                if (currentIndex > length) {
                    currentIndex = length
                }
                // Without this stop, currentIndex would stay clamped at length and the loop would
                // keep adding empty pieces.
                if (lastIndex == currentIndex) break
                chunk = srcStr.substring(lastIndex, currentIndex)
            }

            val sendTime = SystemClock.elapsedRealtime()
            Log.i(TAG,"time=${sendTime - startTime}")
            return list
        }
    }

    private fun subsection(detectResult: DetectResult): List<DetectResult>{
        val result = mutableListOf<DetectResult>()
        if (detectResult is DetectResult.Success){
            // The parcel stores the string as UTF-16, two bytes per char.
            val byteSize = detectResult.result.length * 2
            if (byteSize > KB_900){
                // Limiting UTF-8 bytes to 460800 also limits the char count to 460800, so each
                // piece's UTF-16 size stays within KB_900.
                val strList = splitStringToListByByte(detectResult.result, KB_900 / 2)
                Log.e(TAG,"subsection total=${detectResult.result.length},size=${strList.size}")
                strList.forEachIndexed { index, chunk->
                    val resultNew = DetectResult.Success(chunk, detectResult.completed)
                    resultNew.apply {
                        total = detectResult.result.length
                        isSubsection=true
                        flag = index
                    }
                    result.add(resultNew)
                }
            }else{
                result.add(detectResult)
            }
        }else if (detectResult is DetectResult.Error){
            result.add(detectResult)
        }else if (detectResult is DetectResult.Cancel){
            result.add(detectResult)
        }
        return result
    }

    /**
     * Synchronized so that one call's pieces go out back to back and never interleave with another
     * call on this listener.
     */
    @Throws(RemoteException::class)
    @Synchronized
    override fun onResult(result: DetectResult) {
        val results = subsection(result)
        results.forEach {
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken(DetectListener.DESCRIPTOR)
                it.writeToParcel(data, 0)
                // Codes 1, 2 and 3 must match what the client decodes for each subtype.
                val transactionCode = when (it) {
                    is DetectResult.Success -> 1
                    is DetectResult.Error -> 2
                    is DetectResult.Cancel -> 3
                }
                // Flag 0 makes this a blocking call. If it throws RemoteException, the remaining
                // pieces are not sent.
                remote.transact(transactionCode, data, reply, 0)
            } finally {
                reply.recycle()
                data.recycle()
            }

        }

    }
}
