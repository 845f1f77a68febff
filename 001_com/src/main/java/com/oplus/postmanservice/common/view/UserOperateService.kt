/*
 * A service whose binder hands back the service itself, so a bound client can call showDialog.
 * That method builds a dialog from a caller-supplied CustomDialogAction and shows it on the main
 * thread.
 */
package com.oplus.postmanservice.common.view

import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.support.appcompat.R
import com.tencent.shadow.core.runtime.ShadowService

class UserOperateService : ShadowService() {
    private val mBinder = RepairBinder()

    companion object {
        private const val TAG = "UserOperateService"
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Posting to the main looper lets callers use any thread. The action receives the builder
     * before create, so everything it sets applies to the dialog.
     */
    fun showDialog(context: Context, themeId: Int, action: CustomDialogAction) {
        Handler(mainLooper).post {
            val builder = COUIAlertDialogBuilder(
                COUIAlertDialogBuilder.e0(context, R.style.Theme_COUI_Main, themeId)
            )
            action.init(builder)
            val alertDialog = builder.create()
            // system window type so the dialog can show from a service
            alertDialog.window?.setType(2039)
            alertDialog.show()
        }
    }

    inner class RepairBinder : Binder() {
        fun getService(): UserOperateService {
            return this@UserOperateService
        }
    }
}
