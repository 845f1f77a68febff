/*
 * Binds to the log core service in package com.oplus.olc and forwards execute requests to it over
 * Binder. connectService must run first to start the bind, and the connection callbacks then set
 * the interface and connected flag and release a latch. execute waits at most two seconds on that
 * latch, then either calls the remote service or logs and returns without invoking the callback.
 */
package com.oplus.postmanservice.logcapture

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.oplus.olc.coreservice.ILogCallBack
import com.oplus.olc.coreservice.ILogCoreService
import com.oplus.postmanservice.common.utils.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object OlcManager {
    private const val TAG = "OlcManager"

    // OLC service
    private const val PACKAGE_LOG_CORE = "com.oplus.olc"
    private const val ACTION_LOG_CORE_SERVICE = "com.oplus.olc.action.LOG_CORE_SERVICE"

    private const val TIMEOUT_CONNECT = 2

    private var mLogCoreService: ILogCoreService? = null

    /**
     * Released once by the first connection callback or by execute itself and never replaced, so
     * only calls before that moment wait, and later awaits return at once.
     */
    private var mCountDownLatch: CountDownLatch? = CountDownLatch(1)

    /**
     * Volatile because the connection callbacks write it while the threads calling execute read
     * it.
     */
    @Volatile
    private var mIsConnected = false

    fun isConnected(): Boolean {
        return mIsConnected
    }

    private val mLogCoreConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            Log.d(TAG, "onServiceConnected: ")
            mLogCoreService = ILogCoreService.Stub.asInterface(binder)
            mIsConnected = true
            mCountDownLatch?.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d(TAG, "onServiceDisconnected: ")
            // Clearing both fields makes later execute calls return early until onServiceConnected
            // runs again.
            mLogCoreService = null
            mIsConnected = false
            mCountDownLatch?.countDown()
        }

        override fun onNullBinding(name: ComponentName?) {
            super.onNullBinding(name)
            Log.w(TAG, "onNullBinding $name")
        }

        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            Log.w(TAG, "onBindingDied $name")
        }
    }

    private fun bindService(context: Context): Boolean {
        val intent = Intent()
        intent.setPackage(PACKAGE_LOG_CORE)
        intent.action = ACTION_LOG_CORE_SERVICE
        // A false result means no matching service was found or the bind was refused; no
        // connection callback will then arrive.
        return context.bindService(intent, mLogCoreConnection, Context.BIND_AUTO_CREATE)
    }

    @JvmStatic
    fun connectService(context: Context) {
        val bind = bindService(context)
        if (!bind) Log.e(TAG, "bind service fail")
    }

    fun execute(action: String?, params: String?, requestCode: Int, callback: ILogCallBack?) {
        try {
            mCountDownLatch?.await(TIMEOUT_CONNECT.toLong(), TimeUnit.SECONDS)
            // Opens the latch even after a timeout, so no later call waits for the connection
            // again.
            mCountDownLatch?.countDown()
        } catch (e: InterruptedException) {
            Log.e(TAG, "connectService RemoteException")
        }
        // In this case the callback is never invoked, so the caller is left to reach its own
        // timeout.
        if (!mIsConnected || mLogCoreService == null) {
            Log.e(TAG, "service not connected")
            return
        }
        try {
            mLogCoreService?.execute(action, params, requestCode, callback)
        } catch (e: RemoteException) {
            Log.e(TAG, "execute RemoteException")
        }
    }
}
