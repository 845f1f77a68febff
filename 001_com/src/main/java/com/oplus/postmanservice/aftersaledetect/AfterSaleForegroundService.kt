/*
 * Service controlled through static helpers that start or stop it with an explicit intent. Callers
 * need only a Context and never build the intent themselves.
 */
package com.oplus.postmanservice.aftersaledetect

import android.content.Context
import android.content.Intent
import com.oplus.postmanservice.BaseService
import kotlin.jvm.JvmStatic

class AfterSaleForegroundService : BaseService() {

    companion object {
        @JvmStatic
        fun startForegroundService(context: Context) {
            val intent = Intent(context, AfterSaleForegroundService::class.java)
            // This is a plain startService call, not startForegroundService.
            context.startService(intent)
        }

        @JvmStatic
        fun stopForegroundService(context: Context) {
            val intent = Intent(context, AfterSaleForegroundService::class.java)
            context.stopService(intent)
        }
    }
}
