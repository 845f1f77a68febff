/*
 * Holds weak references to app-list check listeners and notifies each still-reachable one with a
 * result code and app list, then empties the list, so every registration is notified at most once.
 */
package com.oplus.postmanservice.notification.utils

import com.oplus.postmanservice.notification.detect.ItemAppListCheck
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 描述：app列表检测结果分发回调(AppCheckListContainer类的检测结果)
 */
object AppListCheckResultHelper {
     private val listeners = CopyOnWriteArrayList<WeakReference<ItemAppListCheck.OnCheckResultListener>>()

    fun addListener(listener: ItemAppListCheck.OnCheckResultListener) {
        listeners.add(WeakReference(listener))
    }

    fun notifyListeners(result: Int, appList: List<*>) {
        for (ref in listeners) {
            val listener = ref.get()
            // A listener that has already been garbage-collected yields null here and is skipped.
            listener?.onCheckResult(result, appList)
        }
        listeners.clear()
    }
}
