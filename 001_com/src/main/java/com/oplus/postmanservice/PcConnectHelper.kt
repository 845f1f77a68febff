/*
 * Keeps one shared helper that starts or stops ConnectionService and relays connection events to
 * registered listeners. connect and disconnect only start or stop the service. Each callback this
 * helper receives is passed on to every registered listener, in the order they were added. Callers
 * reach the helper through instance, because the constructor is private.
 */
package com.oplus.postmanservice

import android.content.Context
import android.content.Intent
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class PcConnectHelper private constructor() : ConnectListener {
    private val mConnectListenerList: MutableList<ConnectListener> = arrayListOf()

    fun connect(context: Context) {
        val intent = Intent(context, ConnectionService::class.java)
        context.startService(intent)
    }

    fun disconnect(context: Context) {
        val intent = Intent(context, ConnectionService::class.java)
        context.stopService(intent)
    }

    /**
     * 添加监听
     * @param listener 监听者
     */
    fun addListener(listener: ConnectListener) {
        // Adding the same listener twice keeps a single entry, so it is notified only once per
        // event.
        if (mConnectListenerList.contains(listener)) return
        mConnectListenerList.add(listener)
    }

    override fun onConnectFail() {
        // Iterating over a copy lets a listener add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (listener in mConnectListenerList.toList()) {
            listener.onConnectFail()
        }
    }

    override fun onConnectSuccess() {
        for (listener in mConnectListenerList.toList()) {
            listener.onConnectSuccess()
        }
    }

    override fun onDisconnect() {
        for (listener in mConnectListenerList.toList()) {
            listener.onDisconnect()
        }
    }

    /**
     * 移除监听
     * @param listener 监听者
     */
    fun removeListener(listener: ConnectListener) {
        // Removing a listener that was never added leaves the list unchanged.
        mConnectListenerList.remove(listener)
    }

    companion object {

        @JvmStatic
        private val mInstance: PcConnectHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PcConnectHelper() }

        @JvmStatic
        val instance: PcConnectHelper
            get() = mInstance
    }
}
