package com.cloud.sdk.cloudstorage.utils

import android.util.Log
import com.cloud.sdk.cloudstorage.upload.CloudStorageManager

/**
 * Stand-in (cloud storage SDK): the SDK's log; lines go to the options' log callback, else to
 * android.util.Log. The message is built only when it is written.
 */
internal object OcsLog {
    fun v(tag: String, msg: () -> String) = write('v', tag, msg)

    fun d(tag: String, msg: () -> String) = write('d', tag, msg)

    fun i(tag: String, msg: () -> String) = write('i', tag, msg)

    fun w(tag: String, msg: () -> String) = write('w', tag, msg)

    fun e(tag: String, msg: () -> String) = write('e', tag, msg)

    private fun write(level: Char, tag: String, msg: () -> String) {
        val callback = CloudStorageManager.optionsOrNull()?.logCallback
        val text = msg()
        when (level) {
            'v' -> callback?.v(tag, text) ?: Log.v(tag, text)
            'd' -> callback?.d(tag, text) ?: Log.d(tag, text)
            'i' -> callback?.i(tag, text) ?: Log.i(tag, text)
            'w' -> callback?.w(tag, text) ?: Log.w(tag, text)
            else -> callback?.e(tag, text) ?: Log.e(tag, text)
        }
    }
}
