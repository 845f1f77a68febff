/*
 * Shows dialogs through a bound UserOperateService, and hides system bars on dialog windows.
 * showDialog creates a one-count latch, binds the service and blocks until the connection callback
 * counts the latch down. It then forwards the request to whatever service instance the callback
 * stored. The service, the latch and the binding context live in the shared singleton, and each
 * showDialog call overwrites them. unbind releases the binding through the context that was stored
 * last.
 */
package com.oplus.postmanservice.common.utils

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.oplus.postmanservice.common.view.CustomDialogAction
import com.oplus.postmanservice.common.view.UserOperateService
import java.util.concurrent.CountDownLatch
import kotlin.LazyThreadSafetyMode

class DialogHelper {
    companion object {
        /**
         * The synchronized lazy creates a single instance even when several threads ask for it
         * first.
         */
        private val sInstance: DialogHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogHelper()
        }
        @JvmStatic
        fun getInstance(): DialogHelper {
            return sInstance
        }

        @JvmStatic
        fun hideDialogSystemBar(dialog: Dialog) {
            dialog.window?.let {
                // return@let exits only the let block, so a window without a controller gets no
                // listener.
                val windowInsetsController = WindowCompat.getInsetsController(it, it.decorView) ?: return@let
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                // Each inset dispatch that reports visible navigation bars hides the bars again,
                // and the insets are still passed on for default handling.
                ViewCompat.setOnApplyWindowInsetsListener(it.decorView) { view, insets ->
                    if (insets.isVisible(WindowInsetsCompat.Type.navigationBars())) {
                        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                    }
                    ViewCompat.onApplyWindowInsets(view, insets)
                }
            }
        }
    }

    private val TAG = "DialogHelper"
    private var mService: UserOperateService? = null
    /**
     * The latch is recreated for each showDialog, and both callbacks count it down, so the waiter
     * is released on connect or disconnect.
     */
    private var mLatch: CountDownLatch? = null
    private var mBindContext: Context? = null

    private fun bindService(context: Context) {
        mBindContext = context
        val intent = Intent(context, UserOperateService::class.java)
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)
    }

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast requires the returned binder to be a UserOperateService.RepairBinder.
            mService = (service as UserOperateService.RepairBinder).getService()
            mLatch?.countDown()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            mService = null
            // After a disconnect, mService stays null, so the safe call in showDialog does
            // nothing.
            mLatch?.countDown()
        }
    }

    fun showDialog(context: Context, style: Int, action: CustomDialogAction) {
        mLatch = CountDownLatch(1)
        bindService(context)
        try {
            // await has no timeout; if interrupted, the method logs and continues with whatever
            // mService holds.
            mLatch?.await()
        } catch (e: InterruptedException) {
            Log.e(TAG, "latch await InterruptedException")
        }
        mService?.showDialog(context, style, action)
    }

    fun unbind() {
        // If no binding has happened yet, mBindContext is null and this call does nothing.
        mBindContext?.unbindService(mConnection)
    }
}
