/*
 * Routes a single-item detection result to the listener registered under its code; registering the
 * same code again replaces the earlier listener.
 */
package com.oplus.postmanservice.notification.utils

import com.oplus.postmanservice.notification.appadapter.AppItemDetectAdapter
import java.util.concurrent.ConcurrentHashMap

/**
 * 描述：单项App检测结果分发回调
 */
object AppItemCheckResultHelper {

    private val listeners = ConcurrentHashMap<String, AppItemDetectAdapter.OnDetectListener>()

    fun registerListener(code: String, listener: AppItemDetectAdapter.OnDetectListener){
        listeners[code] = listener
    }

    fun dispatchResult(code: String, result: String?) {
        listeners.forEach {
            if (it.key == code) {
                it.value.onDetectResult(code, result)
                // Removing the entry makes delivery one-shot, so a second dispatch for the same
                // code finds no listener.
                listeners.remove(it.key)
            }
        }
    }
}
