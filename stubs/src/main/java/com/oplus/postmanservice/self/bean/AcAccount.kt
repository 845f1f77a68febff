/*
 * Stand-in for the user's account with the vendor's sign-in service, which the online customer
 * service needs. This host has no sign-in service, so the account answers "not signed in" and the
 * online customer service does not open.
 */
package com.oplus.postmanservice.self.bean

import android.app.Activity
import android.content.Context
import com.oplus.postmanservice.common.utils.Log

object AcAccount {
    private const val TAG = "AcAccount"

    /** Whether a user is signed in: never, on this host. */
    @JvmStatic
    fun isSignedIn(): Boolean = false

    @JvmStatic
    fun initAccount(context: Context) {
        Log.i(TAG, "initAccount: signed in = ${isSignedIn()}")
    }

    /** Opens the online customer service with the check's data once a user is signed in. */
    @JvmStatic
    fun startOnlineService(activity: Activity, detectData: List<DetectTypeBean>?) {
        if (!isSignedIn()) {
            Log.w(TAG, "startOnlineService: not signed in, ${detectData?.size ?: 0} items not sent")
        }
    }
}
