/*
 * Handles mobile_masterclear. The base class's signed-protocol handling runs first, and then the
 * settings recovery-data screen is started in a new task.
 */
package com.oplus.postmanservice.protocol.common

import android.content.ActivityNotFoundException
import android.content.Intent
import com.oplus.postmanservice.common.utils.ContextUtils
import com.oplus.postmanservice.common.utils.Log
import com.oplus.postmanservice.protocol.DataHandler
import com.oplus.postmanservice.protocol.exception.HandleException

/**
 * Opens the settings screen that erases the phone; only a signed peer may ask for it.
 */
class MobileMasterclear : BaseSignProtocol() {
    override fun protocolKey(): String = COMMAND_MOBILE_MASTERCLEAR

    @Throws(HandleException::class)
    override fun handle(protocol: String, protocolVersion: String, dataHandler: DataHandler) {
        // Runs first; if it throws HandleException, the screen is not opened.
        super.handle(protocol, protocolVersion, dataHandler)
        Log.d(TAG, "startMasterClearActivity")
        val intent = Intent(ACTION_RECOVERY_DATA).setPackage(PACKAGE_SETTINGS)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            ContextUtils.getContext().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no settings activity handles the action, the failure is only logged and nothing
            // is sent back to the peer.
            Log.w(TAG, "startMasterClearActivity() $e")
        }
    }

    companion object {
        private const val TAG = "MobileMasterclear"
        private const val COMMAND_MOBILE_MASTERCLEAR = "mobile_masterclear"
        private const val ACTION_RECOVERY_DATA = "oplus.intent.action.settings.RECOVERY_DATA"
        private const val PACKAGE_SETTINGS = "com.android.settings"
    }
}
