/*
 * Holds one shared HandlerThread named "CheckTask", reached through obtain(), which returns the
 * cached instance or creates and caches a new one. Callers start the thread with startThread()
 * before using its looper. quitThread() stops the thread and clears the cached instance, so the
 * next obtain() builds a fresh task.
 */
package com.oplus.postmanservice.detectrepairengine.detect.foreground.taskmanager

import android.os.HandlerThread
import android.os.Looper
import com.oplus.postmanservice.common.utils.Log

class CheckTask {

    private var thread: HandlerThread? = null

    init {
        ensureThread()
    }

    private fun ensureThread() {
        if (null == thread) {
            thread = HandlerThread("CheckTask")
        }
    }

    val looper: Looper
        get() {
            ensureThread()
            return thread!!.looper
        }


    fun quitThread() {
        Log.d(TAG, "quit thread")
        thread?.quitSafely()
        thread = null
        clearInstance()
    }

    fun startThread() {
        ensureThread()
        // A HandlerThread may be started only once.
        if (!thread!!.isAlive) {
            thread!!.start()
        }
    }

    companion object {
        private const val TAG: String = "CheckTask"

        private var instance: CheckTask? = null

        private fun clearInstance() {
            instance = null
        }

        @JvmStatic
        fun obtain(): CheckTask? {
            return instance ?: CheckTask().apply { instance = this }
        }
    }
}
