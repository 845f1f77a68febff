/*
 * Keeps one lazily created HandlerThread named "CheckTask" behind a singleton. Callers fetch the
 * Looper and start the thread, and quit tears both down. The Looper comes back null until start
 * has run, because HandlerThread returns no looper before its thread is alive.
 */
package com.oplus.postmanservice.realtimediagengine.taskmanager

import android.os.HandlerThread
import android.os.Looper

class CheckTask private constructor() {
    private var mHandlerThread: HandlerThread? = null

    init {
        initIfNeeded()
    }

    fun getCheckTaskLooper(): Looper? {
        initIfNeeded()
        return mHandlerThread!!.looper
    }

    fun start() {
        initIfNeeded()
        // A thread can be started only once, so the isAlive check stops a repeated start call from
        // throwing.
        if (!mHandlerThread!!.isAlive) {
            mHandlerThread!!.start()
        }
    }

    fun quit() {
        mHandlerThread?.quitSafely()
        mHandlerThread = null
        // Dropping the singleton makes the next singleInstance build a new CheckTask with a fresh
        // thread.
        clearInstance()
    }

    private fun initIfNeeded() {
        if (mHandlerThread == null) {
            mHandlerThread = HandlerThread("CheckTask")
        }
    }

    companion object {
        private var sCheckTask: CheckTask? = null

        @JvmStatic
        val singleInstance: CheckTask
            get() {
                if (sCheckTask == null) {
                    sCheckTask = CheckTask()
                }
                return sCheckTask!!
            }

        private fun clearInstance(): Unit {
            sCheckTask = null
        }
    }
}
