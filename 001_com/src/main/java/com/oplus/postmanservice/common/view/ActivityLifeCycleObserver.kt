/*
 * Keeps one process-wide list of relaunch listeners. The observer object forwards each destroy or
 * relaunch event to every registered listener, in the order they were registered. Registering a
 * listener twice makes it run twice, and unregister removes only one entry.
 */
package com.oplus.postmanservice.common.view

import java.util.ArrayList

object ActivityLifeCycleObserver {
    private const val TAG = "LifeCycleObserver"
    private val activityRelaunchListeners: ArrayList<IActivityRelaunchListener> = ArrayList()

    fun register(callback: IActivityRelaunchListener) {
        activityRelaunchListeners.add(callback)
    }

    fun unregister(callback: IActivityRelaunchListener) {
        if (activityRelaunchListeners.contains(callback)) {
            activityRelaunchListeners.remove(callback)
        }
    }

    /**
     * Whoever receives activity lifecycle events calls this single object, which fans each event
     * out to the list.
     */
    val observer: IActivityRelaunchListener = object : IActivityRelaunchListener {
        override fun onActivityDestroy() {
            for (cb in activityRelaunchListeners) {
                cb.onActivityDestroy()
            }
        }

        override fun onActivityRelaunched() {
            for (cb in activityRelaunchListeners) {
                cb.onActivityRelaunched()
            }
        }
    }
}
